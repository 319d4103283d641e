/*
 * Submits a customer service evaluation on a worker thread. The constructor reads the score and
 * cs_id from the given JSON and marks a copy of it with commit 1. run posts the cs_id, the score
 * and a fixed is_solve of 649, and on success writes the committed JSON back to the chat record
 * named by requestKey. The handler message carries the caller's arg1, the error code in arg2 and
 * requestKey as obj.
 */
package customerservice;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationSubmitThread extends Thread {
    String csId;
    Handler handler;
    String json;
    String requestKey;
    int setScore;
    int what;
    int arg1;

    public EvaluationSubmitThread(String requestKey, String jsonText, int arg1, Handler handler, int what) {
        JSONObject jsonObject;
        // A missing set_score defaults to 5. The text stored later in json is the input with
        // commit set to 1.
        jsonObject = JsonBeanUtil.parseJsonObject(jsonText);
        int score = JsonBeanUtil.getIntOrDefault(jsonObject, "set_score", 5);
        try {
            jsonObject.put("commit", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        csId = JsonBeanUtil.getString(jsonObject, "cs_id");
        setScore = score;
        this.handler = handler;
        this.what = what;
        this.requestKey = requestKey;
        json = jsonObject.toString();
        this.arg1 = arg1;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("action", "evaluation_consultation_service");
        secureRequestParams.putInt("gfid", AppState.userId);
        secureRequestParams.putString("cs_id", csId);
        secureRequestParams.putInt("achievemen_mark", setScore);
        secureRequestParams.putInt("is_solve", 649);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getCustomerServiceInfoUrl(), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // arg2 stays 1 when there is no response, and is replaced by the error code otherwise.
        Message message = handler.obtainMessage(what, arg1, 1, requestKey);
        // only a successful submission stores the committed evaluation locally
        if (response != null && (message.arg2 = JsonBeanUtil.getIntOrDefault(response, "error", 1)) == 0) {
            ChatDao.updateChatText(requestKey, json);
        }
        handler.sendMessage(message);
    }
}
