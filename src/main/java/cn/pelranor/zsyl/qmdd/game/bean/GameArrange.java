/*
 * Carries a game's schedule view: the selected game data and project, the project choices, and the
 * scheduled matches in datas, each with its participants in player. game_project groups project
 * choices as lists under string keys, and match_state starts at 0 for every match.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

public class GameArrange {

    public String game_data_id;
    public String game_id;
    public String project_name;
    public String project_id;
    public String game_data_name;
    public SimpleBean sel_game;
    public ArrayList<SimpleBean> project = new ArrayList<>();
    public HashMap<String, ArrayList<SimpleBean>> game_project = new HashMap<>();//比赛项目分赛事
    public ArrayList<GameArrangeMatchBean> datas = new ArrayList<>();

    /**
     * 赛事详情
     */
    public static class GameArrangeMatchBean {
        public String id;
        public String rounds;
        public String matches;
        public String arrange_tcode;
        public String arrange_tname;
        public String star_date;
        public String star_time;
        public String end_time;
        public String game_site;
        public String show_time_name;//种子选项
        public String game_project_name;
        public String game_data_name;
        public String game_mode;
        public String game_over;//状态[组对：0已生成组对；294比赛中;295小组赛已结束；294淘汰赛已结束]；
        public String game_over_name;//状态
        public String time;
        public String show_time;//比赛日期
        public String show_name;//项目显示名称
        public ArrayList<GameArrangeMatchPlayerBean> player = new ArrayList<>();
        public int match_state = 0;//隐藏字段，动画状态0未开始，1正在进行

        /**
         * Returns the status display name, not the game_over code, so callers get text ready to
         * show.
         */
        public String MatchState() {
            return game_over_name;
        }
    }

    public static class GameArrangeMatchPlayerBean {
        public String id;
        public String gf_game_score_total;//总分
        public String arrange_tcode;//参赛者ID
        public String player_id;//运动员id
        public String gf_rank;//排名
        public String player_name;//运动员
        public String is_promotion;//是否晋级 0：没有晋级 1：晋级
        /**
         * Kept apart from gf_game_score_total; both scores are text, so any arithmetic needs
         * parsing first.
         */
        public String total_score; //比赛得分
    }
}
