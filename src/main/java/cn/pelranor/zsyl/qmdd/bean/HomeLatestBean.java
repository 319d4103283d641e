/*
 * Holds one home feed entry as public fields and derives display values from it and its data_json.
 * getContent fills a "state" placeholder with a phase label picked by ordered date tests.
 * getLiveState classifies a live entry and can write the next programme back into data_json.
 * getVideo uses that result to choose a stream or playback address, and setMenuNum copies the
 * counters into bottom_menu items by id. getLiveState changes data_json and live_reload, so each
 * call through it or through getVideo can change the result of the next one.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveItemBean;
import cn.pelranor.zsyl.qmdd.live.view.VideoCacheManager;
import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallBean;

import java.util.ArrayList;

import app.text.TextHelper;

import app.dateutil.DateUtil;

/**
 * 首页-最新数据
 */
public class HomeLatestBean {
    public String report_type;           // 举报类型，1为视频举报，2为视频未举报，3为评论举报，4为评论未举报
    public int id;
    public String data_logo;
    public String data_video;
    public String data_scroll_pics;
    public String club_id;
    public String club_logo;
    public String club_name;
    public String data_title;
    public String date_start;                  // 开始日期
    public String date_end;                  // 截止日期
    public String show_to;                     // 显示对象
    public String show_content;
    public String state_time;
    public String show_hb;                     //是否答题，答题红包，签到红包
    public int video_duration;                 // 熊猫云的视频类型的时长展示，单位秒
    public int show_data_type_id;              // 活动内容显示类型  1,长图  2,视频   3,其它
    /**
     * Used by getVideoDuration only when the entry is unpaid and data_json.watch_duration is not
     * positive.
     */
    public int trial_duration = 10;            // 试看时间，分钟， 默认10分钟

    public int comment_type;                    // 用来做控制，0原样显示，1只显示五行，2显示全部
    public int titleLine = 0;                   // 当前文字行数
    public int showAll = 0;                     // 点击全文是否改变状态
    public int lines = -1;

    // 首页点赞数据
    public int liked_num;
    public int shared_num;
    public int subscribe_num;
    public int clicked_num;
    public int comment_num;
    public int bf_num;
    public int download_num;
    public String gf_icon;
    public int gfid;
    public String gf_name;
    public String data_type;                  // 数据类型， 同映射表data_type字段
    public String data_type_id;                  // 数据类型id，活动为1/2/3  论剑为71/72  课堂为8 拓扑图为9
    public String share_content;                  // 微信分享内容
    public int is_liked;                         //  是否喜欢，0否，1是
    public String data_id;              //   分享的时候，展示数据id，例如活动为活动id
    public String data_code;                      // 代码
    public String share_type;                // 分享类型
    public int is_subscribe;                //  0未订阅  1订阅过
    public String show_type;                // 点赞百分比方式
    public HomeLatestJson data_json;
    public ArrayList<StatisticsBean> bottom_menu = null;
    public DetailMallBean mall = null;
    public boolean close = false;
    /**
     * Set true only by getLiveState and never cleared in this class.
     */
    public boolean live_reload = false;        // 直播是否重新加载数据

    public String getContent() {
        String a = "";
        // data_type_id must be non-null here; types 9 and 8 return show_content run through
        // TextHelper.decodeBase64 and skip the placeholder step.
        if (data_type_id.equals("9")) {
            a = TextHelper.decodeBase64(this.show_content);
        } else if (data_type_id.equals("8")) {
            a = TextHelper.decodeBase64(this.show_content);
        } else {
            a = this.show_content;
            // show_content must be non-null. A "state" found anywhere, including index 0, is
            // replaced.
            if (a.indexOf("state") >= 0) {
                // Stays empty when data_json is null, when the type is not 1, 2 or 3, or when no
                // test holds; the placeholder is then deleted rather than filled.
                String type = "";
                if (data_json != null) {
                    // The tests run in order and the first that holds picks the label, so the
                    // end-time test outranks the signup-window test, and so on; types 2 and 3
                    // follow the same order with their own start and end fields.
                    if (data_type_id.equals("1")) {
                        if (DateUtil.diffMillis(data_json.game_time_end, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_over);
                        } else if (DateUtil.diffMillis(null, data_json.signup_date) < 0
                                && DateUtil.diffMillis(null, data_json.signup_date_end) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter);
                        } else if (DateUtil.diffMillis(data_json.game_time, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_now);
                        } else if (DateUtil.diffMillis(null, data_json.signup_date) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter_bg);
                        } else if (DateUtil.diffMillis(data_json.signup_date_end, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter_over);
                        }
                    } else if (data_type_id.equals("2")) {
                        if (DateUtil.diffMillis(data_json.activity_time_end, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_activity_type_over);
                        } else if (DateUtil.diffMillis(null, data_json.signup_date) < 0
                                && DateUtil.diffMillis(null, data_json.signup_date_end) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter);
                        } else if (DateUtil.diffMillis(data_json.activity_time, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_activity_type_now);
                        } else if (DateUtil.diffMillis(null, data_json.signup_date) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter_bg);
                        } else if (DateUtil.diffMillis(data_json.signup_date_end, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter_over);
                        }
                    } else if (data_type_id.equals("3")) {
                        if (DateUtil.diffMillis(data_json.train_end, null) > 0) {
                            type = QmddApplication.context.getString(R.string.train_over);
                        } else if (DateUtil.diffMillis(null, data_json.signup_date) < 0
                                && DateUtil.diffMillis(null, data_json.signup_date_end) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter);
                        } else if (DateUtil.diffMillis(data_json.train_start, null) > 0) {
                            type = QmddApplication.context.getString(R.string.train_on);
                        } else if (DateUtil.diffMillis(null, data_json.signup_date) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter_bg);
                        } else if (DateUtil.diffMillis(data_json.signup_date_end, null) > 0) {
                            type = QmddApplication.context.getString(R.string.game_type_enter_over);
                        }
                    }
                }
                // String.replace changes every occurrence, so text with two placeholders gets the
                // same label twice.
                a = a.replace("state", type);
            }
        }
        return a;
    }

    public String getPics() {// 展示多张图片的
        // data_scroll_pics must be non-null; an empty value falls back to the single data_logo.
        return data_scroll_pics.length() == 0 ? data_logo : data_scroll_pics;
    }

    public int getLiveState() { // 是否正在直播,默认是回放 0回放 1正在直播 2未开播
        // data_json must be non-null. The result is 1 when the live_end test holds, 2 when it
        // fails and no later programme is found, and 0 otherwise, including when the live_start
        // test fails.
        int playing = 0;
        if (DateUtil.diffMillis(null, data_json.live_start) <= 0) {
            if (DateUtil.diffMillis(null, data_json.live_end) > 0) {
                playing = 1;
            } else if (data_json.live_program == null || data_json.live_program.size() <= 0) {
                playing = 2;
            } else {
                // 没有找到今天的后续节目时为未开播
                playing = 2;
                // The current programme's entry is removed from the map for good, so repeated
                // calls drop programmes one by one.
                data_json.live_program.remove(data_json.live_start);
                // Keys are matched against this string with startsWith, so they must begin with a
                // date written in the date_ymd pattern.
                String now_date = DateUtil.formatNowWithPattern(QmddApplication.context.getString(R.string.date_ymd));
                // The first key passing both tests in HashMap iteration order wins, which is not
                // key order. Its fields overwrite the current programme in data_json, so the next
                // call tests against it.
                for (Object key : data_json.live_program.keySet()) {
                    if (DateUtil.isAfter((String) key, null)) {
                        if (((String) key).startsWith(now_date)) {
                            LiveItemBean program = data_json.live_program.get((String) key);
                            data_json.program_id=program.id;
                            data_json.program_name =program.title;
                            data_json.live_start = program.program_time;
                            data_json.live_end = program.program_end_time;
                            data_json.playback_url = program.playback_url;
                            data_json.live_style = program.live_style;
                            data_json.video_duration = program.video_duration;
                            playing = 0;
                            break;
                        }
                    }
                }
            }
        }
        // Becomes true only on a change from live to not started. Example: one call returns 1 and
        // leaves show_live true; the next returns 2 and sets it.
        if (data_json.show_live && playing == 2) {
            live_reload = true;
        }
        // Stores this result for the next call's comparison.
        data_json.show_live = (playing == 1 ? true : false);
        return playing;
    }

    public String getVideo() {   // 播放地址
        String video = "";
        // Only type 5 with data_json takes the live path, and that path runs getLiveState with its
        // side effects on data_json and live_reload.
        if (data_type_id.equals("5") && data_json != null) {   // 云直播展示,直播中，rtmp，hls
            int state = getLiveState();
            if (state == 1 && data_json.live_style == 1) {// 正在直播,并且是视频直播
                if (data_json.line_show == 0) { //  正常视频播放
                    // FLV is used only when push_stream_type is 1 and an FLV address exists;
                    // otherwise the HLS address is returned, even if null.
                    if (data_json.push_stream_type == 1 && data_json.live_source_flv_h != null) {
                        // 判断是否flv，不是就播放hls，没有播放hls
                        video = data_json.live_source_flv_h;
                    } else {
                        video = data_json.live_source_hls_h;
                    }
                } else {
                    // A line_show other than 0 plays the entry's own data_video instead of a
                    // stream.
                    video = VideoCacheManager.toSafeString(data_video, video_duration);
                }
            } else if (state == 0) {
                video="";
            } else {  //回放
                // Paid entries go through toSafeValue with t_duration, unpaid ones through
                // toSafeString with video_duration; the non-live branches below use the same
                // split.
                if (data_json.pay == 1) {
                    video = VideoCacheManager.toSafeValue(data_json.playback_url, data_json.t_duration);
                } else {
                    video = VideoCacheManager.toSafeString(data_json.playback_url, data_json.video_duration);
                }
            }
        } else if (data_json != null && data_json.pay == 1) {
            video = VideoCacheManager.toSafeValue(data_video, data_json.t_duration);
        } else {
            video = VideoCacheManager.toSafeString(data_video, video_duration);
        }
        return video;
    }

    public long getVideoDuration() {     // 获取视频需要播放的时长
        // Minutes are chosen as t_duration when paid, else watch_duration if positive, else
        // trial_duration. Example: unpaid, watch_duration 0, default trial 10 gives 10 * 60 * 1000
        // = 600000 ms. data_json must be non-null.
        long t = data_json.pay == 1 ? data_json.t_duration : (data_json.watch_duration > 0 ? data_json.watch_duration
                : trial_duration);
        return t * 60 * 1000;    //传递毫秒
    }

    public boolean isLive() {
        // Returns true whatever the entry's fields hold.
        return true;
    }

    public void setMenuNum() {
        // Copies the counters as they are at call time, so it must run again after they change; a
        // null bottom_menu makes it a no-op.
        if (bottom_menu == null) {
            return;
        }
        for (StatisticsBean bean : bottom_menu) {
            // Ids 184 and 187 also carry the liked and subscribed flags into sel; other ids keep
            // their values.
            switch (bean.id) {
                case 183:   // 浏览
                    bean.clicks_num = clicked_num;
                    break;
                case 184:   // 点赞
                    bean.clicks_num = liked_num;
                    bean.sel = is_liked;
                    break;
                case 185:   // 分享
                    bean.clicks_num = shared_num;
                    break;
                case 186:   // 评论
                    bean.clicks_num = comment_num;
                    break;
                case 187:   // 订阅
                    bean.clicks_num = subscribe_num;
                    bean.sel = is_subscribe;
                    break;
                case 188:   // 播放
                    bean.clicks_num = clicked_num;  //播放数使用浏览数的数值
                    break;
                case 189: // 下载
                    bean.clicks_num = download_num;
                    break;
                default:
                    break;
            }
        }
    }
}
