/*
 * Clears one conversation's history locally, then asks the server to clear it on a background
 * thread and posts the outcome to the handler. The local delete runs first. The request is then
 * recorded in ChatDao before the network call, and that record is removed only when the server
 * answers error 0, so a failed call leaves it stored. The handler message carries the error code
 * as arg1, 1 as arg2 and the server's msg text as obj.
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

public class ClearChatMessagesTask extends Thread {
    private Handler handler;
    int messageWhat;
	int type;
	int targetId;
	int subType;

    public ClearChatMessagesTask(int type, int targetId, int subType, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
		this.type = type;
		this.targetId = targetId;
		this.subType = subType;
    }

    @Override
    public void run() {

		if (type == 4) {
			ChatDao.clearLoginNotify();// 登录信息
		} else if (type == 1 || type == 2 || type == 3) {
			ChatDao.deleteCrowdChat(targetId, subType);// 删除群聊天记录
		} else if (type == 5) {
			ChatDao.deleteCustomerChat(targetId, subType);// 删除在线客服聊天记录
		} else {
			// Any type other than 1 to 5, such as 0, falls through to this friend-chat delete.
			ChatDao.deleteFriendChat(targetId, subType);// 删除好友聊天记录
		}
		
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("s_g", type);
		params.putInt("gfid", targetId);
		// Saved before the request goes out, keyed by "type,targetId" (type 0, target 12 gives
		// "0,12"), with the s_g/gfid query string as its value.
		ChatDao.saveJsonData(AppState.userId, 
				"Clear_im_message", type + "," + targetId, params.getQueryString().toString());
		
        JSONObject result = ApiRequester.requestJson(ApiUrls.getGfimUrl("Clear_im_message"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The default passed here is 1, so only an explicit error of 0 counts as success.
        int code = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        String info = JsonBeanUtil.getString(result, "msg");
        if(code == 0){
        	//已经提交成功，可以删除记录中的数据
        	ChatDao.deleteJsonData(AppState.userId, 
    				"Clear_im_message", type + "," + targetId);
        }
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(messageWhat, code, 1, info));
    }
}
