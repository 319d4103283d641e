/*
 * Lists the teams entered in one event project, together with the linked projects and a
 * game_project map from string keys to SimpleBean lists.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目的参赛队员
 */
public class GameProjectPlayer {
    public String game_id;
    public String game_data_id;
    public String game_data_name;

    public String project_id;
    public String project_name;

    public int game_player_team;

    public ArrayList<SimpleBean> project=new ArrayList<>(); //关联项目
    public HashMap<String,ArrayList<SimpleBean>> game_project=new HashMap<>();
    public ArrayList<PlayerBean> team=new ArrayList<>();

    /**
     * One team entry: name, id, logo and its own game_data_id.
     */
    public static class PlayerBean
    {
        public String team_name;
        public String team_id;
        public String team_logo;
        public String game_data_id;
    }
}
