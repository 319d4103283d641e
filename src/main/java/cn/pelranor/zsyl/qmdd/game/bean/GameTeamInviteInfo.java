/*
 * Carries a team invitation for an event with event details, the inviting unit, three int status
 * fields and two FriendListInfo lists that start empty.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

/**
 * 代表队邀请
 */
public class GameTeamInviteInfo {
    public String game_id;
    public String game_name;
    public String show_name; //邀请单位
    public String game_desc;
    public int game_player_team; //组类型
    public String game_logo;

    public int state;
    public int order_state;//订单状态
    public int agree_state;//是否同意

    public ArrayList<FriendListInfo> game_man_type=new ArrayList<>(); //当前人员
    public ArrayList<FriendListInfo> member=new ArrayList<>();
}
