package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * Schedule and battle table share one shape. title_datas gives the header titles, battle holds one
 * entry per match.
 */
public class GameArrangeInfo extends GameArrangeResultInfo {
    // 赛程信息
    public GameArrangeScheduleInfo schedule_info = new GameArrangeScheduleInfo();
    // 对战表信息
    public GameArrangeScheduleInfo battle_info = new GameArrangeScheduleInfo();

    public static class GameArrangeScheduleInfo extends GameArrangeResultBaseInfo {
        public ArrayList<String> title_datas = new ArrayList<>();
        public ArrayList<GameArrangeBattleBean> battle = new ArrayList<>();
    }

    // 比赛数据
    public static class GameArrangeBattleBean {
        public String matches_id; // string 不是空，是空可能是为"" 比赛id包括支持投票id
        public String game_player_id; // string 不是空，是空可能是为"" team_id对于的game_player_id
        public String round_name; // string 不是空，是空可能是为""  轮次名称
        public String matches_code; // string 不是空，是空可能是为"" 组别名称
        public String group_name; // string 不是空，是空可能是为"" group_name是空的话就不显示括号，直接显示组别
        public String matches_name; // string 不是空，是空可能是为""
        public String star_time; //  string 不是空，是空可能是为"" 对阵列表按照统一桌的预定开始时间生序，再按桌平升序
        public String end_time; //  string 不是空，是空可能是为"" 对阵列表按照统一桌的预定结束时间生序，再按桌平升序，进行中则为空
        public String time;  // string 不是空，是空可能是为""  桌面时间显示（stat_time）
        public String game_site;  // string 不是空，是空可能是为""  比赛桌位、桌号、桌平，如果显示为台位则为B1，B2，或A1，A2...等台位，如果显示桌位，则为桌位号1、桌位号2、桌平1，桌平2，如果显示桌平则为1，2，3，4，5... 那种显示为主
        public String game_over_name;  // string 是状态，不是""
        public String game_over;  // string json是数字，自己转字符串
        public String game_mode; // 比赛方式ID: 1的.团体  2.为个人
        public ArrayList<GameArrangeBattleTeamBean> team = new ArrayList<>();

        public String show_score;  // 显示得分
        public String if_votes;  // 649 有支持   650 无支持
        public String votes_star_time; // 世界支持开始时间
        public String votes_end_time; // 全程支持结束时间



        /**
         * if_votes must not be null. Only "649" can return true: a simulation always does,
         * otherwise DateTimeUtils.isNowBetween must accept the vote start and end times. "650" or any
         * other value gives false.
         */
        public boolean getSupporState(boolean simulation) {
            //simulation 是否是模拟动画
            if (if_votes.equals("649")) {
                if (simulation) {
                    return true;
                } else {
                    if (DateTimeUtils.isNowBetween(votes_star_time, votes_end_time)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static class GameArrangeBattleTeamBean {
        public String id; // string 不是空，是空可能是为""  team_id对于的game_player_id
        public String team_id; // string 不是空，是空可能是为""
        public String team_name; // string 不是空，是空可能是为""
        public String team_logo; // string 不是空，是空可能是为""
        public String game_votes_num; // string 不是空，是空可能是为""
        public String sign_no; // string 不是空，是空可能是为""
        public String sign_code; // string 不是空，是空可能是为""
        public String upper_code; // string 是字段 ""
        public String show_score;  // 显示得分  只有团体显示
    }
}
