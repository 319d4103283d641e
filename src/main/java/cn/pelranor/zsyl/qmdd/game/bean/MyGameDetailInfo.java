/*
 * Holds the detail of one of the user's event orders: order state and times, event and project
 * identifiers, fee, the team's names and staff contacts, size limits, members and a
 * ServerStateBean. teamType maps game_player_team to 1, 3 or 2 by the same rule as the other team
 * beans.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

/**
 * 我的赛事详细信息
 */
public class MyGameDetailInfo {
    public String invite_id;
    public String apply_gfid;
    public int order_state; //订单状态
    public String order_state_name;
    public String state_notify; //订单说明
    public String  game_logo;
    public String game_id;
    public String show_game_data; //赛事项目
    public String game_data_id;
    public String game_data_name;
    public String game_title;
    public String game_date;

    public String effective_time; //有效时间
    public String order_num;
    public String pay_order_num;
    public String servic_time_star;
    public String servic_time_end;
    public String show_fee;
    public int order_type= 351;

    public String team_name; //名称
    public String team_short_name; //简称
    public String company_name; //所属
    public String sign_coach; //教练
    public String sign_coach_phone;
    public String sign_leader;//领队
    public String sign_leader_phone;
    public String sign_doctor; //队医
    public String sign_doctor_phone;

    public int minimum_team; //最少人数
    public int team_member; //最大人数
    public int game_player_team;
    /**
     * project_id is an int here, while GameProjectPlayer and GameRank store it as a String, so
     * values passed between them need converting.
     */
    public int project_id;
    public String project_name;
    public String team_id;
    public String team_logo;
    public ArrayList<FriendListInfo> member=new ArrayList<>(); //成员
    /**
     * Created together with the bean, so state_bean is non-null until it is replaced.
     */
    public ServerStateBean state_bean=new ServerStateBean();

    public int teamType()
    {
        if(game_player_team==665)
            return 1;
        else if(game_player_team==666)
            return 3;
        else
            return 2;
    }

    public String member_show_notice;
    public String control;
}
