/*
 * Reports a click or statistics event for one item to the public API on a worker thread. The two
 * single-argument constructors send Qmdd_click with sector 6 for a video or a video work and
 * ignore the reply. The four-argument form sends a HomeLatestBean, copies the returned counters
 * back into that bean and notifies the Handler. run checks work, then video, then latest, so only
 * the first non-null one is reported.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

public class NewsClickTask extends Thread{

    public NewsClickTask(VideoBean video){
        this.video = video;
        action = "Qmdd_click";
    }

    public NewsClickTask(VideoWorkBean work){
        this.work = work;
        action = "Qmdd_click";
    }

    VideoBean video;
    VideoWorkBean work;
    String action;
    HomeLatestBean latest;
    Handler handler;
    int what;
    /**
     * isClick chooses the action: true sends Qmdd_click and false sends Qmdd_statistics. handler
     * must be non-null whenever latest is, because run uses it without a check.
     */
    public NewsClickTask(boolean isClick,HomeLatestBean latest,Handler handler,int what){
        this.latest = latest;
        this.handler = handler;
        this.what = what;
        action = isClick?"Qmdd_click":"Qmdd_statistics";
    }

    @Override
    public void run() {
        if (work!=null){
            SecureRequestParams ps = new SecureRequestParams();
            ps.putString("sector_id", "6");
            ps.putString("news_id", work.id);
            ApiRequester.requestJson(ApiUrls.getPublicUrl(action), ps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            return;
        }
        if (video!=null){
            SecureRequestParams ps = new SecureRequestParams();
            ps.putString("sector_id", "6");
            ps.putString("news_id", video.id);
            ApiRequester.requestJson(ApiUrls.getPublicUrl(action), ps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            return;
        }
        if (latest==null)return;
        // arg1 starts at 1, so a null reply reaches the Handler as a failure; arg2 is 0 and obj
        // stays unset.
        Message msg = handler.obtainMessage(what, 1,0);
        SecureRequestParams p = new SecureRequestParams();
        p.putString("sector_id",latest.data_type_id);//栏目
        p.putString("news_id",latest.data_id);
        p.putString("data_code",latest.data_code);
        // Only sector 6 items forward a series id, and only when it is non-empty; data_type_id and
        // data_json must be non-null here.
        if (latest.data_type_id.equals("6")){//视频
            if (latest.data_json.video_series_id.length()>0){
                p.putString("video_series_id",latest.data_json.video_series_id);//系列视频
            }
        }
        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getPublicUrl(action), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jobj!=null){
            // error defaults to 1 when absent, so only an explicit 0 counts as success and
            // triggers the counter copy.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj, "error", 1);
            if (msg.arg1==0){
                // Each counter keeps its current value when the reply lacks that field. The bean
                // is changed on this worker thread before the Handler is told.
                latest.clicked_num = JsonBeanUtil.getIntOrDefault(jobj, "clicked_num", latest.clicked_num);
                latest.bf_num = JsonBeanUtil.getIntOrDefault(jobj, "bf_num", latest.bf_num);
                latest.download_num = JsonBeanUtil.getIntOrDefault(jobj, "download_num", latest.download_num);
                latest.liked_num = JsonBeanUtil.getIntOrDefault(jobj, "liked_num", latest.liked_num);
                latest.subscribe_num = JsonBeanUtil.getIntOrDefault(jobj, "subscribe_num", latest.subscribe_num);
                latest.comment_num = JsonBeanUtil.getIntOrDefault(jobj, "comment_num", latest.comment_num);
                latest.shared_num = JsonBeanUtil.getIntOrDefault(jobj, "shared_num", latest.shared_num);
                latest.is_liked = JsonBeanUtil.getIntOrDefault(jobj, "is_liked", latest.is_liked);
                latest.is_subscribe = JsonBeanUtil.getIntOrDefault(jobj, "is_subscribe", latest.is_subscribe);
                latest.setMenuNum();
            }
        }
        handler.sendMessage(msg);
    }
}
