/*
 * Runs one AI chat request on a background thread for a single ChatSession. It first stores the
 * user's prompt row and an empty reply row through AiChatDao, then posts a signed form request and
 * reads the streamed response line by line. Each parsed JSON chunk is merged into the session's
 * secondary message (text, reasoning text, role, audio bytes written to a file), saved, and
 * announced through the Handler with arg1 and arg2 of 3. A final message carrying the session goes
 * out after the stream ends. Its arg1 stays 1 unless the request set it to 0 for an accepted chunk
 * or end marker, or -100 for a failure. The audio file stream is opened lazily during chunk
 * handling and closed by run once the request returns.
 */
package app.deepseek;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.AiChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.ui2.Md5Util;
import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.SecureRequestParams;

import app.dateutil.DateUtil;

import model.AiConfig;
import model.MenuEntry;
import model.ChatSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every Handler message from an instance uses the same what code and tells its stages apart by
 * arg1 and arg2: 2 for a newly created reply row, 3 for each chunk, and the session-carrying final
 * message.
 */
public class DeepSeekThread extends Thread {
    final boolean active = true;
    Handler handler;
    int what = 0;
    /**
     * Set at the start of run and used as the timestamp for both rows created by prepareSession.
     */
    String createdTime;
    AiConfig params;
    ChatSession session;
    /**
     * Both stay null until the first audio data chunk arrives; run closes the stream and clears it
     * after the request.
     */
    File audioFile = null;
    FileOutputStream audioStream = null;

    /**
     * Only stores its arguments; nothing is read or sent until the thread runs.
     */
    public DeepSeekThread(AiConfig _p, ChatSession _s, Handler _h, int _what) {
        params = _p;
        session = _s;
        handler = _h;
        what = _what;
    }

    @Override
    public void run() {
        // Must be set before prepareSession, which copies it into the session and the new rows.
        createdTime = DateUtil.formatNow(QmddApplication.context);

        // Must run before the request because every chunk handler writes into
        // session.secondaryMessage, which this call creates.
        prepareSession();
        SecureRequestParams encryptor = new SecureRequestParams();
        encryptor.putString("stream", "true");
        encryptor.putString("model", session.sessionId);
        boolean web_search = false;
        // Search is turned on only when the session is active and modelSearch maps this session's
        // id to 1; a missing key leaves it off.
        if (session.active && params.modelSearch.containsKey(session.sessionId) && (int)params.modelSearch.get(session.sessionId) == 1)
        {
            web_search = true;
        }
        encryptor.putString("enable_search", web_search ? "true" : "false");
        encryptor.putString("messages", session.buildPromptJson());
        String query_string = encryptor.getQueryString();
        // The hash covers the salt, the query string of the parameters added so far and the
        // current millis, so the md5 field itself is not part of its own input.
        String md5 = Md5Util.md5(AppState.md5Salt + query_string + System.currentTimeMillis());
        encryptor.putString("md5", md5);

        // Starts with arg1 of 1. postRequest overwrites arg1 as chunks arrive or fail, and the
        // message is only sent after the request returns.
        Message msg = handler.obtainMessage(what, 1, 1, session);
        postRequest(msg, ApiUrls.getMenuUrl("DeepSeek"), encryptor.getEncodedParams());
        // Closing here completes the audio file written chunk by chunk. Resetting to null means a
        // later audio write would open a new file.
        if (audioStream != null)
        {
            try {
                audioStream.close();
            } catch (IOException e) {
            }
            audioStream = null;
        }
        if (session.secondaryMessage != null) session.secondaryMessage.visible = true;
        handler.sendMessage(msg);
    }

    /**
     * Creates the rows the response is written into and notifies the Handler with arg1 and arg2 of
     * 2.
     */
    private void prepareSession() {
        // For a type 0 session, the session's name and time are taken from the prompt and this
        // run's timestamp.
        if (session.type == 0) {
            session.name = session.prompt;
            session.timeSource = this.createdTime;
        }

        // The user row is inserted only when none exists, so a session that already has a primary
        // message reuses it.
        if (session.primaryMessage == null) {
            MenuEntry bean = new MenuEntry();
            bean.enabled = true;
            bean.tag = session.role;
            bean.subtitle = session.prompt;
            bean.labelResId = this.createdTime;
            AiChatDao.insertAiData(session, bean);
            session.primaryMessage = bean;
        }

        // A fresh reply row is inserted on every run, disabled and with empty text, sharing the
        // primary row's position value. The empty strings let later chunks append with +=.
        MenuEntry bean = new MenuEntry();
        bean.enabled = false;
        bean.position = session.primaryMessage.position;
        bean.subtitle = "";
        bean.summary = "";
        bean.labelResId = "";
        AiChatDao.insertAiData(session, bean);
        session.secondaryMessage = bean;
        handler.sendMessage(handler.obtainMessage(this.what, 2, 2));

    }

    /**
     * Joins the form fields as key=value pairs separated by &, in HashMap iteration order; for
     * example a=1 and b=2 give a=1&b=2. It streams the reply into chunk handlers and records
     * success or failure in msg.arg1. It returns a JSON error string when no request was made or
     * it failed; otherwise it returns the joined error lines or the last value read.
     */
    private String postRequest(Message msg, String url, HashMap<String, String> formParams) {
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> entry : formParams.entrySet()) {
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            buffer.append(entry.getKey()).append("=").append(entry.getValue());
        }
        String paramsStr = buffer.toString();

        String result = "{\"error\":\"-100\",\"msg\":\"网络请求失败，请稍后重试\"}";

        // A null or empty URL fails immediately with -100 and no network access.
        if (FormatUtils.nullToEmpty(url).length() == 0) {
            msg.arg1 = -100;
            return result;
        }

        // Tags sockets opened by this thread with its id so traffic statistics attribute them to
        // it.
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader reader = null;
        InputStream inputStream = null;

        try {
            conn = HttpConnections.openConnection(url, "POST");
            if (conn == null) {
                msg.arg1 = -100;
                return result;
            }

            conn.setDoOutput(true);
            conn.setDoInput(true);
            // The read timeout applies between reads, so a stream that stalls for more than ten
            // seconds throws and ends in the catch with -100.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "UTF-8");
            // The length is taken from the same default-charset bytes written below, so the header
            // matches the body.
            conn.setRequestProperty("Content-Length", String.valueOf(paramsStr.getBytes().length));
            conn.connect();

            out = conn.getOutputStream();
            out.write(paramsStr.getBytes());
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            // On a non-200 status the error stream is read instead and arg1 becomes -100. Its
            // lines are still parsed, and a later accepted chunk can reset arg1 to 0.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                Log.e("DeepSeekThread", " ResponseCode " + responseCode);
                inputStream = conn.getErrorStream();
                msg.arg1 = -100;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer errorBuffer = new StringBuffer();
            // Collects a JSON chunk that was split across several lines
            StringBuffer StringTemp = null;
            String temp = "";

            // Reading stops when the thread is interrupted or the stream ends; blank lines are
            // skipped.
            while (!Thread.currentThread().isInterrupted() && (temp = reader.readLine()) != null) {
                if (temp.trim().length() == 0)
                    continue;
                // Once a data line failed to parse, every later non-blank line is appended until
                // the joined text parses. The buffer is dropped once the joined text parses.
                if (StringTemp != null) {
                    StringTemp.append(temp);
                    JSONObject jsonObject = JsonChunkParser.parse(StringTemp.toString());
                    if (jsonObject != null) {
                        StringTemp = null;
                        Message message = handler.obtainMessage(what, 3, 3);
                        if (handleResponseChunk(message, jsonObject, session.secondaryMessage, true)) {
                            msg.arg1 = 0;
                        }
                    }
                } else if (temp.startsWith(params.streamSText)) {
                    // The end marker is only checked inside the prefixed branch, so streamEndText
                    // is recognized only when it also begins with streamSText.
                    if (temp.startsWith(params.streamEndText)) {
                        msg.arg1 = 0;
                    } else {
                        JSONObject jsonObject = JsonChunkParser.parse(temp);
                        if (jsonObject != null) {
                            Message message = handler.obtainMessage(what, 3, 3);
                            if (handleResponseChunk(message, jsonObject, session.secondaryMessage, true)) {
                                msg.arg1 = 0;
                            }
                        } else {
                            if (StringTemp == null) StringTemp = new StringBuffer();
                            StringTemp.append(temp);
                        }
                    }
                } else {
                    // Lines without the stream prefix, such as a plain JSON body, are parsed
                    // directly. On a non-200 status they are also collected as the error text.
                    JSONObject jsonObject = JsonChunkParser.parse(temp);
                    if (jsonObject != null) {
                        Message message = handler.obtainMessage(what, 3, 3);
                        if (handleResponseChunk(message, jsonObject, session.secondaryMessage, true)) {
                            msg.arg1 = 0;
                        }
                    }
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        errorBuffer.append(temp);
                    }
                }
            }
            // On a 200 status, result is whatever temp held when the loop stopped; that is null
            // when readLine reached the end of the stream.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                result = errorBuffer.toString();
            } else {
                result = temp;
            }
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            msg.arg1 = -100;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Merges one chunk into the reply row and saves it. It returns false for chunks without
     * choices, empty audio data or audio that fails to decode; those are neither sent nor saved.
     * All calls here pass true for is_completed, so chunk messages carry arg1 and arg2 of 3.
     */
    private boolean handleResponseChunk(Message msg, JSONObject jsonObject, MenuEntry bean, boolean is_completed) {
        if (jsonObject.isNull("choices")) {
            // An error object's message is copied into this chunk message's obj, but the message
            // is not sent on this path.
            JSONObject objError = JsonBeanUtil.getJsonObject(jsonObject, "error");
            if (objError != null && !objError.isNull("message"))
                msg.obj = JsonBeanUtil.getString(objError, "message");
            return false;
        }

        if (is_completed) {
            msg.arg1 = 3;
            msg.arg2 = 3;
        } else msg.arg1 = 0;

        // Only the first chunk with choices fills model, id and creation time. A 10-digit seconds
        // value such as 1700000000 becomes 1700000000000 millis, longer values are used as given,
        // and an empty value falls back to the current time.
        if (bean.target == null || bean.target.length() == 0) {
            bean.kind = JsonBeanUtil.getString(jsonObject, "model");
            bean.target = JsonBeanUtil.getString(jsonObject, "id");
            String created = JsonBeanUtil.getString(jsonObject, "created");
            bean.labelResId = created.length() == 0 ? DateUtil.formatNow(QmddApplication.context) : DateUtil.
                    formatMillis(FormatUtils.parseLong(created.length() == 10 ? created + "000" : created), QmddApplication.context.getString(R.string.date_ymdhms));
        }

        JSONArray choices = JsonBeanUtil.getJsonArray(jsonObject, "choices");
        // Only the first choice is used.
        if (choices.length() > 0) {
            JSONObject choice = JsonBeanUtil.getJsonObjectAt(choices, 0);
            bean.selectedIndex = JsonBeanUtil.getIntOrDefault(choice, "index", -1);
            bean.action = JsonBeanUtil.getString(choice, "finish_reason");
            // A full message object replaces the row's text; a delta is appended to it instead.
            if (!choice.isNull("message")) {
                JSONObject message = JsonBeanUtil.getJsonObject(choice, "message");
                bean.subtitle = JsonBeanUtil.getString(message, "content");
                bean.summary = JsonBeanUtil.getString(message, "reasoning_content");
                bean.tag = JsonBeanUtil.getString(message, "role");
            } else if (!choice.isNull("delta")) {
                JSONObject delta = JsonBeanUtil.getJsonObject(choice, "delta");
                if (!delta.isNull("audio"))
                {
                    JSONObject audio = JsonBeanUtil.getJsonObject(delta, "audio");
                    // The transcript is appended to the reply text, while decoded audio bytes are
                    // appended to a file named after the response id.
                    if (!audio.isNull("transcript")) bean.subtitle += JsonBeanUtil.getString(audio, "transcript");
                    if (!audio.isNull("data"))
                    {
                        String stringSystem = JsonBeanUtil.getString(audio, "data");
                        if (stringSystem.length() == 0) return false;
                        Log.e("post_", stringSystem.length() + " audio ds_cjs " + (audio.isNull("data") ? "null" : "data"));
                        byte[] audioBytes = null;
                        try {
                            audioBytes = Base64.decode(stringSystem, Base64.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (audioBytes == null) return false;
                        try {
                            if (audioStream == null)
                            {
                                // The path is stored on the row so the saved audio can be found
                                // later; the file is opened only once per run.
                                bean.iconUrl = StoragePaths.getFilesSubPath("ai/audio/") + bean.target + ".audio";
                                audioFile = new File(bean.iconUrl);
                                audioFile.createNewFile();
                                audioStream =  new FileOutputStream(audioFile);
                            }
                            audioStream.write(audioBytes, 0, audioBytes.length);
                            audioStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    bean.subtitle += JsonBeanUtil.getString(delta, "content");
                    // Guards summary against null, since null += text would yield a string
                    // starting with null.
                    if (bean.summary == null) bean.summary = "";
                    bean.summary += JsonBeanUtil.getString(delta, "reasoning_content");
                    String role = JsonBeanUtil.getString(delta, "role");
                    if (role.length() > 0) bean.tag = role;

                    // A delta that leaves both text and reasoning empty, such as a role-only first
                    // chunk, returns true without sending or saving, so the final message still
                    // counts as success.
                    if (bean.subtitle.isEmpty() && bean.summary.isEmpty()) return true;
                    // checked marks that the reply contains reasoning text.
                    if (bean.summary.length() > 0) bean.checked = true;
                }
                // Sent for both message and delta chunks; a choice with neither field is saved
                // without a notification.
                handler.sendMessage(msg);
            }

            // A summary that is null or the literal text null is stored as empty.
            if (bean.summary == null || bean.summary.equals("null")) bean.summary = "";
        }

        // Every accepted chunk triggers a database update of the whole reply row.
        AiChatDao.updateAiData(bean);
        return true;
    }
}
