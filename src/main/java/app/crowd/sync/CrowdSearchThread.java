/*
 * Runs a crowd search off the calling thread and reports back through a single Handler message
 * whose what is messageWhat. In local mode it queries ChatDao for the current user. In remote mode
 * it posts the keyword and paging values to the search_crowd endpoint with the login credentials,
 * then turns each returned item into a Crowd_List. The message is sent after either branch, so the
 * caller gets one reply per run.
 */
package app.crowd.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdSearchThread extends Thread {
    private String keyword;
    int messageWhat;
    private int page;
    int perPage;
    boolean localSearch;
    private Handler handler;

    public CrowdSearchThread(boolean localSearch, String keyword, int page, int perPage, Handler handler, int messageWhat) {
        this.localSearch = localSearch;
        this.keyword = keyword;
        this.page = page;
        this.handler = handler;
        this.perPage = perPage;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        // The message starts with arg1 = 1 and arg2 = 1, so a null remote response reaches the
        // handler as a failure with no obj.
        Message obtainMessage = this.handler.obtainMessage(this.messageWhat, 1, 1);
        if (this.localSearch) {
            // A local search is always marked as success; obj is whatever ChatDao returns, which
            // may be an empty result.
            obtainMessage.arg1 = 0;
            obtainMessage.obj = ChatDao.searchCrowds(QmddApplication.context, AppState.userId, this.keyword);
        } else {
            SecureRequestParams httpSendMsg = new SecureRequestParams();
            httpSendMsg.putString("keyword", this.keyword);
            httpSendMsg.putInt("page", this.page);
            httpSendMsg.putInt("per_page", this.perPage);
            JSONObject request = ApiRequester.requestJson(ApiUrls.getGfimUrl("search_crowd"),
                    httpSendMsg.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (request != null) {
                JSONArray jsonArray = JsonBeanUtil.getJsonArray(request, "datas");
                Bundle bundle = new Bundle();
                // The total and the server text travel in the Bundle because obj is kept for the
                // list of crowds.
                bundle.putInt("total", JsonBeanUtil.getInt(request, "total_count"));
                bundle.putString("msg", JsonBeanUtil.getString(request, "msg"));
                obtainMessage.setData(bundle);
                // A response without an error key defaults to 1 and counts as failure; 0 means
                // success.
                obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(request, "error", 1);
                // arg2 echoes the requested page, so a receiver paging through results can tell
                // which page arrived.
                obtainMessage.arg2 = this.page;
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
                    Crowd_List crowd_List = new Crowd_List();
                    crowd_List.setId(JsonBeanUtil.getInt(jsonObject, "crowd_id"));
                    crowd_List.setName(JsonBeanUtil.getString(jsonObject, "crowd_name"));
                    crowd_List.setNum(JsonBeanUtil.getInt(jsonObject, "member_num"));
                    crowd_List.setBASE_IMG(JsonBeanUtil.getString(jsonObject, "crowd_icon"));
                    arrayList.add(crowd_List);
                }
                obtainMessage.obj = arrayList;
            }
        }
        // Sent from the worker thread; the Handler delivers it on its own looper.
        this.handler.sendMessage(obtainMessage);
    }
}
