/*
 * Describes one entered team in detail: names, owner, staff contacts, size limits and a
 * show_members string, with teamType mapping game_player_team to 1, 3 or 2.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

/**
 * 项目参赛队员详情
 */
public class GameProjectPlayerInfo {
    public String game_data_id;
    public String team_name; //名称
    public String team_sname; //简称
    public String team_id;
    public String team_logo;
    public String company_name; //所属
    public String coach_name; //教练
    public String coach_phone;
    public String tour_leader_name;//领队
    public String tour_leader_phone;
    public String team_doctor_name; //队医
    public String team_doctor_phone;
    public int minimum_team; //最少人数
    public int team_member; //最大人数
    public int game_player_team;
    public String show_members;

    /**
     * Same mapping as GameProjectEnterInfo.teamType: 665 gives 1, 666 gives 3, and anything else,
     * including the default 0, gives 2.
     */
    public int teamType()
    {
        if(game_player_team==665)
            return 1;
        else if(game_player_team==666)
            return 3;
        else
            return 2;
    }
}
