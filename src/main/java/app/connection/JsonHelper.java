/*
 * Null-tolerant helpers around org.json. They read int and string fields with fallback defaults,
 * cut a JSON object out of surrounding text, and put values while skipping null arguments. getInt
 * and getString delegate to their OrDefault variants with 0 and "" as the defaults.
 */
package app.connection;

import org.json.JSONException;
import org.json.JSONObject;

// JSON 辅助工具类。
public abstract class JsonHelper {

    // 统一返回非空字符串，避免调用方重复判空。
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    // 安全读取 int 字段。
    public static int getInt(JSONObject object, String key) {
        return getIntOrDefault(object, key, 0);
    }

    // 安全读取 int 字段，并允许调用方指定默认值。
    public static int getIntOrDefault(JSONObject object, String key, int defaultValue) {
        try {
            // isNull is true for a missing key as well as for an explicit JSON null, so both give
            // the default.
            if (object == null || object.isNull(key)) {
                return defaultValue;
            }
            return object.getInt(key);
        } catch (JSONException ignored) {
            // JSON 字段缺失或类型异常时，回退到默认值。
            return defaultValue;
        }
    }

    // 从一段字符串里尽量截取出有效的 JSON 对象。
    public static JSONObject parseJsonObject(String text) {
        String safeText = nullToEmpty(text);
        try {
            // The text is cut from the first "{" to the last "}". For example, "ok:{\"a\":1} end"
            // parses {"a":1}, while "{...}x{...}" spans both pieces and usually fails to parse,
            // returning null.
            int firstIndex = safeText.indexOf("{");
            int lastIndex = safeText.lastIndexOf("}");
            // Text with no braces, or with the last "}" before the first "{", returns null.
            if (firstIndex == -1 || lastIndex == -1 || lastIndex <= firstIndex) {
                return null;
            }
            return new JSONObject(safeText.substring(firstIndex, lastIndex + 1));
        } catch (JSONException e) {
            return null;
        }
    }

    // 安全读取字符串字段。
    public static String getString(JSONObject object, String key) {
        return getStringOrDefault(object, key, "");
    }

    // 安全读取字符串字段，并允许调用方指定默认值。
    public static String getStringOrDefault(JSONObject object, String key, String defaultValue) {
        try {
            if (object == null || object.isNull(key)) {
                return defaultValue;
            }
            return nullToEmpty(object.getString(key));
        } catch (JSONException ignored) {
            // JSON 字段缺失或类型异常时，回退到默认值。
            return defaultValue;
        }
    }

    // 参数为空时不写入，写入异常只打印堆栈。
    public static void putSafe(JSONObject object, String key, Object value) {
        // A null value is skipped, so an existing entry for the key stays as it was.
        if (object == null || key == null || value == null) {
            return;
        }
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
