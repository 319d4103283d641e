/*
 * Holds what a video detail screen shows: titles and intro, prices and membership and pay flags,
 * the episode list with the current episode and last watch record, related videos, speed and
 * definition choices with their selected indexes, and episode paging. It extends DetailBottomBean.
 * Its two helpers derive a timed duration and the current episode's definition list from these
 * fields.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVSpeedBean;

import java.util.ArrayList;

public class VideoDetailInfo extends DetailBottomBean{

    public int program_num = 0;
    public String video_id;
    public String video_title;
    public String video_logo;
    public String area;
    public String year;
    public String video_end;
    public String video_notice;
    public String video_intro;

    public String series_id;
    public String show_series;
    public int show_item_w;
    public int t_duration;
    public String gf_price;
    public String member_price;
    public int is_member = 0;
    public int pay = 0;
    public int serie_type = 0;
    public ArrayList<VideoSerieBean> datas = new ArrayList<>();
    /**
     * bean and last_watch start as empty objects rather than null, so getShowVideoUrl can read
     * bean.definition_data before anything loads.
     */
    public VideoSerieBean bean = new VideoSerieBean();
    public VideoSerieWatchBean last_watch = new VideoSerieWatchBean();
    public ArrayList<VideoBean> like_datas = new ArrayList<>();
    public String state_time;
    public String v_file_size;
    public int is_clips;

    public String video_url;
    public String video_classify;

    public ArrayList<TCVSpeedBean> speed_data =  new ArrayList<>();
    public int speed_pos;
    public ArrayList<TCVDefinitionBean> definition_data = new ArrayList<>();
    public int definition_pos;

    public String series_jsstr;

    public int page = 1;
    public int pageSize = 10;

    /**
     * Returns t_duration read as minutes and converted to milliseconds only when pay is 1; for
     * example, t_duration 5 gives 5*60*1000 = 300000. Any other pay value gives 0.
     */
    public long getShowDuration()
    {
        return (pay==1)?(t_duration*60*1000):0;
    }

    /**
     * Returns the current episode's definition list when needNotice is true and null otherwise, so
     * callers must handle null.
     */
    public ArrayList<TCVDefinitionBean> getShowVideoUrl(boolean needNotice)
    {
        ArrayList<TCVDefinitionBean> url = null;
        if (needNotice)
        {
            url = bean.definition_data;
        }
        return url;
    }

}
