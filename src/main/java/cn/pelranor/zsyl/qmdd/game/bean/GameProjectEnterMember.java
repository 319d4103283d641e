/*
 * Carries an individual's sign-up for an event project: event details, fee, size limits, phone
 * with verification code, pictures and a list of FriendListInfo people.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

/**
 * 赛事项目人员报名
 */
public class GameProjectEnterMember {
    public String game_id; //赛事id
    public String game_data_id; //赛事项目
    /**
     * phone and phone_code start as empty strings, so they are non-null before any value is
     * assigned.
     */
    public String phone=""; //手机
    public String phone_code="";//手机验证码
    public String game_name;  //赛会名称
    public String game_time;  //举办时间
    public String game_desc; //承办单位
    public String game_type_str;//赛事项目
    public int    game_player_team;
    public String club_id;
    public String enrolment_rules="";
    public String enrolment_rules_name;
    public String show_name;

    public String show_fee; //费用
    public String name; //名称

    public int minimum_team; //最少人数
    public int team_member; //最大人数

    public ArrayList<String> pics=new ArrayList<>(); //图片
    /**
     * Package-private with no accessor, unlike the public fields around it.
     */
    ArrayList<FriendListInfo> member=new ArrayList<>(); //人员
}
