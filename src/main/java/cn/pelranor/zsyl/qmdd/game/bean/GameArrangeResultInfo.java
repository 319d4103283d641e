/*
 * Holds the filter data for match results: date and project filter lists, the time span, and
 * baseInfo with the default selections. GameArrangeFilterBean nests itself through array and
 * sites, so one class describes projects, sites and rounds at any depth.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class GameArrangeResultInfo {

    public String game_id;
    public String game_time_start;//起始时间【起始时间为比赛例表中最近的一个的比赛时间】
    public String game_time_end;//最后时间
    public ArrayList<GameArrangeFilterBean> date = new ArrayList<>();//日期筛选
    public ArrayList<GameArrangeFilterBean> project = new ArrayList<>();//比赛项目筛选
    /**
     * Created eagerly so baseInfo is non-null even when no defaults arrive.
     */
    public GameArrangeResultBaseInfo baseInfo = new GameArrangeResultBaseInfo();//基本设置信息


    /**
     * 筛选信息
     */
    public static class GameArrangeFilterBean {
        public String start_time;//起始时间[日期筛选]
        public String code;//比赛场地code
        public String name;//比赛项目筛选，比赛场地筛选
        /**
         * Index into a list of choices; starts at 0, the first entry.
         */
        public int rounds_pos = 0;//轮次在数组中的位置（selected）[隐藏字段]
        public ArrayList<GameArrangeFilterBean> array = new ArrayList<>();//比赛场地数组
        public String game_mode;//赛制[隐藏字段]
        public String param_key = "";//组合条件id[隐藏字段]
        public ArrayList<GameArrangeFilterBean> sites = new ArrayList<>();//赛次[隐藏字段]
        public int game_state;//赛制类型[155--循环赛   156--单淘；157--双淘]
    }

    /**
     * 保存默认的筛选条件
     */
    public static class GameArrangeResultBaseInfo {
        public String date;
        public String game_data_id;
        public String game_site;
        public String group;
        public String rounds;
        public HashMap<String, String> filter = new HashMap<>();//筛选条件，key为比赛项目名称
        public int currTime_pos = 0;//日期位置信息
    }

}
