/*
 * Carries a team's registration for an event project: team names, staff contacts, size limits, fee
 * and order numbers, and picture strings. teamType maps the game_player_team code to 1, 3 or 2.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

/**
 * 赛事项目报名
 */
public class GameProjectEnterInfo {
    public String game_id; //赛事id
    public String game_data_id;  //赛事项目

    public String show_fee; //费用
    public String show_game; //赛事标题
    public String company_name=""; //单位
    public String team_name=""; //名称
    public String team_sname=""; //简称
    public String pay_order_num; //订单编号

    public String coach_name; //教练
    public String coach_phone;
    public String tour_leader_name;//领队
    public String tour_leader_phone;
    public String team_doctor_name; //队医
    public String team_doctor_phone;

    public int minimum_team; //最少人数
    public int team_member; //最大人数
    public int game_player_team;
    public String order_num;
    public int order_type=351;


    public ArrayList<String> pics=new ArrayList<>(); //图片

    /**
     * Only 665 and 666 are matched: 665 gives 1, 666 gives 3, and every other value, including the
     * default 0, gives 2.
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
