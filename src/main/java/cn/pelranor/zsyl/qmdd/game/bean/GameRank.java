/*
 * Holds the ranking for one event project: identifiers, linked projects, a game_project map and
 * the ranked GameRankBean rows in datas.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 赛事排行
 */
public class GameRank {
    public String game_id; //赛事id
    public String game_data_id; //赛事项目
    public String game_mode;
    public String game_data_name;

    public String project_name,project_id;
    public ArrayList<SimpleBean> project=new ArrayList<>(); //关联项目
    public HashMap<String,ArrayList<SimpleBean>> game_project=new HashMap<>();
    public ArrayList<GameRankBean> datas=new ArrayList<>(); //名次

    /**
     * One ranked row; rank and total score are strings, so this class does no numeric sorting or
     * arithmetic on them.
     */
    public static class GameRankBean
    {
        public String player_name; //运动员
        public String player_id;
        public String arrange_tname; //单位
        public String gf_rank; //排名
        public String gf_game_score_total; //总积分
    }
}
