/*
 * Paging, filter and date state for one event category tab, extending FilterInfo, with ads and
 * GameBean rows. It also holds the EventTabFragment that shows it, which keeps that fragment
 * reachable for as long as this bean is referenced. page starts at 1 with 10 per page.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.event.ui.EventTabFragment;

public class EventTabInfo extends FilterInfo {

    public int page = 1;
    public int per_page = 10;
    /**
     * 搜索关键字
     */
    public String keyword = "";
    public int total_count = 0;
    public ArrayList<AdInfo> adver = new ArrayList<>();
    public ArrayList<GameBean> datas = new ArrayList<>();
    public String sel_date;
    public String sel_month;
    public int mYear;
    public int mMonth;
    public int mDay;
    /**
     * Static, so every instance shares it. SimpleDateFormat keeps mutable state, so calls on it
     * must not overlap across threads. The pattern gives a four-digit year, a two-digit month and
     * a two-digit day separated by dots.
     */
    public static SimpleDateFormat Formatter_yMd = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * 赛事分类id
     */
    public String type_id;
    /**
     * 赛事分类名称
     */
    public String type_name;

    public EventTabFragment type_view;
    /**
     * 项目id
     */
    public int project_id;
    /**
     * 项目名称
     */
    public String project_title;

    public String club_id;

    public int from_gfid;

    public static class GameBean {

        public String id;
        public String logo;
        public String name;
        public String address;
        public String distance;
        public String area_name;
        public String game_date;
        public int state_id;
        public String state_name;
        public String signup_date;
        public String signup_date_end;
        public String game_time;
        public String game_time_end;
        public String udate;
        public int game_level;
        public String game_level_name;
        public String game_point;
        public String game_club_id;
        public String game_club_name;
        public String type_name;
        public String fee;
        public String effective_time;
        public String live_state_name;
        public int issignonline;

        /**
         * Returns game_date as stored, with no formatting.
         */
        public String getShowTime() {
            return game_date;
        }
    }
}
