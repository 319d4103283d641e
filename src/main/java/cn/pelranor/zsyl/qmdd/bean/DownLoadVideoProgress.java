/*
 * Groups a download URL with the widgets that show its progress and state (ring bar, bar, icon,
 * labels, overlay) and the player, so callers can reach all of them for one download through a
 * single object.
 */
package cn.pelranor.zsyl.qmdd.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;

/**
 * 下载视频的基本信息
 */
public class DownLoadVideoProgress {
    public String url;
    public CirclePgBar pg_bar;
    public ImageView state_img;
    public TextView state_name,video_size,percent;
    public LinearLayout progress_view,state_view;
    public View disavled;
    public ProgressBar progress;
    public QmddPlayer player_control_view;
}
