/*
 * Deletes one chat message on a background thread. It looks up the server-side message id through
 * ChatDao. When one exists, it sends Delete_im_message and removes the local row only on error 0.
 * When none exists, it removes the local row without contacting the server. The handler gets the
 * code in arg1, 1 in arg2 and the msg text as obj, plus a Bundle with the list position, the
 * hasMore flag and the local message id under "pos", "more" and "id".
 */
package app.im.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class DeleteMessageTask extends Thread {

    private Handler handler;
    int messageWhat;
    String messageId;
    int senderType;
    int receiverId;
    int position;
	int hasMore;

    public DeleteMessageTask(String messageId, int position, int hasMore, int senderType, int receiverId, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.messageId = messageId;
        this.senderType = senderType;
        this.receiverId = receiverId;
        this.position = position;
		this.hasMore = hasMore;
    }

    @Override
    public void run() {
		// Stays 0 when no server id is found, so a local-only delete reaches the handler as
		// success with null info.
		int code = 0;
        String info = null;

		String msgid = ChatDao.getDataMsgIds(senderType, messageId);

		if (msgid != null) {
            SecureRequestParams params = new SecureRequestParams();
            params.putInt("s_g", senderType);
            params.putInt("s_gfid", AppState.userId);
            params.putInt("r_gfid", receiverId);
            params.putString("msg_id", msgid);
            JSONObject result = ApiRequester.requestJson(ApiUrls.getGfimUrl("Delete_im_message"),
                    params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

            code = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            info = JsonBeanUtil.getString(result, "msg");

			// A failed server delete leaves the local row in place, so the message stays in the
			// list.
			if (code == 0) {
				ChatDao.deleteChatByType(messageId, senderType, receiverId);// 更新列表
			}
		} else {
			ChatDao.deleteChatByType(messageId, senderType, receiverId);// 更新列表
		}
		
		Message message = handler.obtainMessage(messageWhat, code, 1, info);
		Bundle bundle = new Bundle();
		bundle.putInt("pos", position);
		bundle.putInt("more", hasMore);
		bundle.putString("id", messageId);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
