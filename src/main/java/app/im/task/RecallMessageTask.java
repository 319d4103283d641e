/*
 * Recalls a sent message on a background thread. It posts action recall_im_msg to the info URL
 * with the server-side message id, sender type and receiver. On error 0 it marks the local message
 * recalled through ChatDao. The error code goes to the handler as arg1 and msg as obj.
 */
package app.im.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class RecallMessageTask extends Thread {

    private Handler handler;
    int messageWhat;
    String messageId;
    int senderId;
    int receiverId;

    public RecallMessageTask(String messageId, int senderId, int receiverId, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.messageId = messageId;
        this.senderId = senderId;
        this.receiverId = receiverId;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "recall_im_msg");
        // The local message id is mapped to its server-side id through ChatDao, keyed by the same
        // value sent as s_g.
        params.putString("message_id", ChatDao.getDataMsgIds(senderId, messageId));
        params.putInt("s_g", senderId);
        params.putInt("s_gfid", AppState.userId);
        params.putInt("r_gfid", receiverId);
        JSONObject result = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int error = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        String msg = JsonBeanUtil.getString(result, "msg");
        if (error == 0) {
            ChatDao.recallChatById(senderId, messageId);
        }

		// arg2 carries the local message id parsed as an int, so "57" becomes 57 for the handler
		// to find the row.
		handler.sendMessage(handler.obtainMessage(messageWhat, error,
				FormatUtils.parseInt(messageId), msg));
    }
}
