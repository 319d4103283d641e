/*
 * Deletes one mood by its xq id on the server and, once the server reports error 0, deletes the
 * locally cached copy too. The Handler receives arg1 as the error code (1 when there is no
 * response) and obj as text: the timeout string by default, or the server msg once a response
 * arrives.
 */
package app.xq;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;

import org.json.JSONObject;

public class DelMoodThread extends Thread {

    Handler handler;
    int what;
    int xqId;

    public DelMoodThread(int xqId, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        this.xqId = xqId;
    }

    @Override
    public void run(){
        // 加入消息
        Message hm = handler.obtainMessage(what, 1, 1, QmddApplication.context.getString(R.string.link_outtime2));

        // 构造Post参数
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("xq_id", xqId);

        // 发起post请求
        String url = ApiUrls.getGfimUrl("DelMyMood");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 处理请求结果
        if(jObj!=null){
            // 获取错误码
            hm.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            hm.obj = JsonBeanUtil.getString(jObj, "msg");
            // The local delete waits for server confirmation, so a failed request leaves the
            // cached mood in place.
            if(hm.arg1 == 0){
                // 删除数据库中缓存的心情
                XqDatabase.deleteMood(xqId);
            }
        }
        handler.sendMessage(hm);
    }
}
