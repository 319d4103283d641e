package app.im.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Clears local chats on a background thread, then asks the server to do the same.
 */
public class ClearAllMessagesTask extends Thread {
    private Handler handler;
    int messageWhat;

    public ClearAllMessagesTask(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        String deletedMsgIDs = ChatDao.clearDeletedChats();
        // The pending request is stored before the call and removed only on error 0, so a failed
        // call leaves it recorded; ImServerApi.syncAllMessages replays a record whose value is set.
        ChatDao.saveJsonData(AppState.userId, "Clear_all_im_message", deletedMsgIDs, deletedMsgIDs);
        SecureRequestParams params = new SecureRequestParams();
        JSONObject result = ApiRequester.requestJson(ApiUrls.getGfimUrl("Clear_all_im_message"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Defaults to 1, so an absent error field counts as failure.
        int code = JsonBeanUtil.getIntOrDefault(result, "error", 1);
        String info = JsonBeanUtil.getString(result, "msg");
        if(code == 0)
            ChatDao.deleteJsonData(AppState.userId, "Clear_all_im_message", deletedMsgIDs);
        if(handler != null)
            handler.sendMessage(handler.obtainMessage(messageWhat, code, 1, info));
    }
}
