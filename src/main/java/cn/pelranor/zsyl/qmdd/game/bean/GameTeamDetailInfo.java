/*
 * Describes a team: names, logo, member limits, creator id, notice, pictures and two
 * FriendListInfo lists, one in game_man_type and one in member.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

/**
 * 代表队
 */
public class GameTeamDetailInfo {
    public int game_player_team;
    public String team_name;
    public String team_sname;
    public int manage_team;//是否管理的队伍，0不是，1是管理的队伍
    public String team_logo;
    public String sel_member;

    public String sign_game_data_id;
    /**
     * Declared as Object, so readers must cast it to whatever type was stored.
     */
    public Object sel_project;

    public String team_leader;
    public ArrayList<FriendListInfo> game_man_type=new ArrayList<>(); //当前组成员
    public ArrayList<FriendListInfo> member = new ArrayList<>(); //当前组成员
    public int apply_gfid; //创建者

    public int min_team_member;
    public int max_team_member;
    public String team_id;
    public String notify;
    public ArrayList<String> pics=new ArrayList<>(); //图片
}
