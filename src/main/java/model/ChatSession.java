/*
 * Holds one chat session's identity, display date, message history and pending prompt, and turns
 * them into a Base64 request payload. buildPromptJson walks the messages, keeps the entries whose
 * tag is a real role, and appends the prompt under role. getDisplayDate formats timeSource once
 * and caches it.
 */
package model;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSession {

    public String sessionId;
    public String name;
    public String timeSource;
    public String displayDate;
    public int type;
    public ArrayList messages = new ArrayList();  // chat message history

    public String role = "user";   // 会话角色
    public String prompt = null;

    public MenuEntry primaryMessage;
    public MenuEntry secondaryMessage;
    public boolean active = true;
    public boolean loading = false;



    /**
     * Drops only the two pinned entries and leaves the messages list as it is.
     */
    public void clearMessages() {
        primaryMessage = null;
        secondaryMessage = null;
    }

    // Builds a role/content JSON array from the history plus the pending prompt, encoded by TextHelper
    public String buildPromptJson() {
        // A null list or an empty prompt yields an empty string instead of a payload.
        if (messages == null || prompt == null || prompt.length() == 0) {
            return "";
        }

        JSONArray promptMessages = new JSONArray();
        int size = messages.size();
        for (int idx = 0; idx < size; ++idx) {
            MenuEntry m = (MenuEntry) messages.get(idx);
            // Tags that are null, empty or the literal text "null" are skipped; each kept entry
            // becomes a role/content pair of tag and subtitle.
            if (m.tag == null || m.tag.equals("null") || m.tag.length() == 0) {
                continue;
            }
            JSONObject removed = new JSONObject();
            JsonBeanUtil.putString(removed, "role", m.tag);
            JsonBeanUtil.putString(removed, "content", m.subtitle);
            promptMessages.put(removed);
        }
        JSONObject promptMessage = new JSONObject();
        JsonBeanUtil.putString(promptMessage, "role", role);
        JsonBeanUtil.putString(promptMessage, "content", prompt);
        promptMessages.put(promptMessage);
        return TextHelper.encodeBase64String(promptMessages.toString());
    }

    /**
     * Leaves role, prompt, primaryMessage and the flags unchanged.
     */
    public void reset() {
        type = 0;
        sessionId = null;
        name = null;
        secondaryMessage = null;
        messages.clear();
        timeSource = null;
        displayDate = null;
    }
    public String getDisplayDate() {
        String d = displayDate;
        // Formats with the date_ymd and date_md pattern resources; the result is cached, so later
        // calls skip formatting until reset clears it.
        if (d == null) {
            d = DateUtil.formatSmartTimeToday(timeSource, QmddApplication.context.getString(R.string.date_ymd), QmddApplication.context.getString(R.string.date_md), true);
        }
        displayDate = d;
        return d;
    }

}
