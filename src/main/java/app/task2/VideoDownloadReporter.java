/*
 * Reports a video download to add_video_download on a background thread, and skips the report
 * entirely when the video or its id is null.
 */
package app.task2;

import app.api.ApiUrls;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

/** 异步上报视频下载 */
public class VideoDownloadReporter extends Thread {
    DownloadVideoBean video;

    public VideoDownloadReporter(DownloadVideoBean video) {
        this.video = video;
    }

    @Override
    public void run() {
        if (video != null && video.getVideo_id() != null) {
            SecureRequestParams req = new SecureRequestParams();
            // Type 0 is sent as video_type 365, with the id as video_id and the live id as
            // video_series_id. Every other type is sent as 366, with the id as live_program_id.
            if (video.getType() == 0) {
                req.putInt("video_type", 365);
                req.putString("video_id", video.getVideo_id());
                req.putString("video_series_id", video.getLive_id());
            } else {
                req.putInt("video_type", 366);
                req.putString("live_program_id", video.getVideo_id());
            }
            req.putString("video_url", video.getUrl());

            String url = ApiUrls.getLiveUrl("add_video_download");
            ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        }
    }


}
