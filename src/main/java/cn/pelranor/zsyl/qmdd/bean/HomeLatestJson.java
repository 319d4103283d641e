package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.live.bean.LiveItemBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;

import java.util.HashMap;

/**
 * 首页-最新数据动态json数据
 */
public class HomeLatestJson {
    public String program_id; // 节目id
    public String program_name; // 节目名称
    public String video_notice;            // 视频前置通知
    public String no_source_notice;        // 没有视频源通知
    public String stop_living_notice;    // 停播通知

    public String live_downtime;            // 下播时间
    public String no_program_now;            // 现在没有节目单

    public String activity_time;         //竞技时间
    public String activity_time_end;   //竞技结束时间
    public String game_time;          //比赛时间
    public String game_time_end;    //比赛结束时间
    public String train_start;          //  培训开始时间
    public String train_end;            //   培训结束时间
    public String signup_date;       //  开始报名
    public String signup_date_end;   //  截止报名
    public String gf_price;           //  原价
    public String member_price;       //  会员价
    public int pay;     //  是否支付  1 是 0否

    /**
     * Being long, this makes getVideoDuration's minutes-to-milliseconds product run in long.
     */
    public long t_duration;    // 试看时长，单位分钟
    public int cut_type;       // 裁剪类型  0 无处理   1 按时长处理
    public int watch_duration;    //  观看时长,单位分钟
    public String watch_notify;     //  观看提醒

    // 熊猫云字段
    public int is_clips = 0;                 // 熊猫云是否支持裁切，0 否 ，1是
    public int is_ceshi;                    // 是否为测试直播， 0 否  1是
    public String ceshi_name;               // 直播视频名称
    public String video_series_id;          // 视频分组id
    public int is_rtmp;                     // 是否为rtmp直播， 0不是 1是

    /**
     * getVideo picks flv for type 1 only when live_source_flv_h is non-null.
     */
    public int push_stream_type;             // push_stream_type  1 flv,  2 hls

    public int video_duration;              // 视频时长
    public int live_style;                  // 是否视频直播， 1为视频直播 2 音频直播
    public String video_type_name;          // 视频直播间名称
    public int is_online;                   // 是否在线
    public String playback_url;              // 回放地址
    public String live_source_flv_h;          // 当前视频地址flv格式
    public String live_source_hls_h;         // 当前视频地址hls格式
    public int user_watch_live_time;         // 用户观看直播时长点数  当用户观看直播时创建点数
    public int user_watch_last_time;        // 用户观看直播之前时长点数  当用户再次进入直播后进行进行积分记录，如果有记录值，将之前点数累加上
    public int is_member;                   // 是否是名企会员，1是，0不是
    public String comment_close;            // 禁止评论提示
    public int open_comments;               //  是否开启评论，赛马可以直接进入，0开启  1不开启

    /**
     * Holds the last getLiveState result, and a change from true to not started sets live_reload
     * on the bean.
     */
    public boolean show_live = false;       // 是否正在直播-用于获取上次状态
    public boolean count_change=false;
    public boolean watch = false;

    /**
     * Paid content (pay == 1) never shows the notice. Otherwise watch_notify is returned as is,
     * possibly null.
     */
    public String getWatch_notify() {
        if (pay == 1) {
            return "";
        } else {
            return watch_notify;
        }

    }
    public int line_show;                   // 是否直接播放平台地址 0 正常视频播放 1 平台视频播放
    /**
     * Keyed by program start time. getLiveState removes the live_start key and then looks for a
     * later key starting with today's date.
     */
    public HashMap<String, LiveItemBean> live_program;  // 直播节目单
    public LiveWatermark watermark;
    public String live_start;           // 直播开始时间
    public String live_end;             // 直播结束时间
}
