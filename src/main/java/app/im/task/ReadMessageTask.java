/*
 * Marks a conversation as read. run() first zeroes the local unread count for the conversation's
 * type, then calls reportRead. reportRead sends Readed_im_message and posts the code and msg to
 * the handler. reportRead is static and does its network call on whichever thread calls it.
 */
package app.im.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class ReadMessageTask extends Thread {

    private Handler handler;
    int messageWhat;
	int type;
	int targetId;

    public ReadMessageTask(int type, int targetId, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
		this.type = type;
		this.targetId = targetId;
    }

	public static void reportRead(int type, long targetId, Handler handler,
			int messageWhat) {
		// With no logged-in user (userId 0), no request is sent and the handler receives code 1
		// with no text.
		if (AppState.userId == 0) {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(messageWhat, 1, 1));
			}
			return;
		}
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("s_g", type);
		params.putLong("gfid", targetId);

		JSONObject result = ApiRequester
				.requestJson(ApiUrls.getGfimUrl("Readed_im_message"),
						params.withCredentials(AppState.loginSignId,
								AppState.loginSignKey));

		String info = null;
		// Starts at 1 so a null response is reported as failure.
		int code = 1;
		if (result != null) {
			code = JsonBeanUtil.getIntOrDefault(result, "error", 1);
			info = JsonBeanUtil.getString(result, "msg");
		}
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(messageWhat, code, 1,
					info));
	}

    @Override
    public void run() {
		if (type == 4) {
			ChatDao.markNotifyRead();// 通知标记为已读
		} else {
			// Type 0 is a friend chat and 5 is customer service; any other type except 4, such as
			// 1 to 3, resets the crowd count.
			if (type == 0) {
				ChatDao.updateFriendNum(targetId, 0, 0);// 好友聊天列表“未读数量”修改为0
			} else if (type == 5) {
				ChatDao.updateCustomerServiceNum(targetId, 0, 0, "");// 在线客服聊天列表“未读数量”修改为0
			} else {
				ChatDao.updateCrowdNum(targetId, 0, 0);// 群组聊天列表“未读数量”修改为0
			}
		}
		// The server is told only after the local update, so the local count is already zero even
		// if this report fails.
		reportRead(type, targetId, handler, messageWhat);
    }
}
