package app.deepseek;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one chunk of the streamed AI reply: a line such as {@code data: {...}} or a bare JSON
 * object. Returns null while the text is not a whole JSON object yet.
 */
public abstract class JsonChunkParser {

    public static JSONObject parse(String text) {
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end < start) {
            return null;
        }
        try {
            return new JSONObject(text.substring(start, end + 1));
        } catch (JSONException e) {
            return null;
        }
    }
}
