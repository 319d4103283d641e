/*
 * Holds one page of the game list together with its ads, search keyword, project choice and
 * selected date, on top of FilterInfo. page starts at 1 and per_page at 10, and each GameBean is
 * one listed game.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GameInfo extends FilterInfo {

    public int page = 1;
    public int per_page = 10;
    public String keyword = "";
    public int total_count = 0;
    public ArrayList<AdInfo> adver = new ArrayList<>();
    public ArrayList<GameBean> datas = new ArrayList<>();
    public int project_id;
    public String project_title;

    /**
     * Static, so a single formatter instance is shared by every GameInfo; its pattern gives a
     * four-digit year, two-digit month and two-digit day joined by dots.
     */
    public static SimpleDateFormat Formatter_yMd = new SimpleDateFormat("yyyy.MM.dd");
    public String sel_date;
    public String sel_month;
    public int mYear;
    public int mMonth;
    public int mDay;

    public static class GameBean {

        public String id;
        public String name;//标题
        public String logo;//封面
        public String game_date;//日期
        public String game_time;//开始时间
        public String game_time_end;
        public String effective_time;
        public String signup_date;//报名开始时间
        public String signup_date_end;//截止
        public String address;
        public String area_name;//地区
        public String fee;//报名费用
        public String distance;//距离
        public String udate;
        public int issignonline;//是否支持报名：是否在线报名 0=否；1=是
        public int state_id;//活动状态id 188：报名中  194：筹备中  198：直播中  201：全部结束
        public String state_name;//活动状态名
        public String live_state_name;
        public String game_club_name;
        public String game_club_id;
        public int game_level;
        public String game_level_name;
        public String game_point;

        /**
         * Returns game_date as received, with no formatting applied.
         */
        public String getShowTime(){
            return game_date;
        }
    }
}
