/*
 * Carries a referee's sign-up for an event: event name and time, phone and verification code,
 * rules, notice text and the GameRefereeEnterBean project entries.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

/**
 * 赛事裁判报名
 */
public class GameRefereeEnterInfo {
    public String game_id; //赛事id
    public String game_name; //赛事名称
    public String game_time; //举办时间
    /**
     * phone and phone_code start as empty strings rather than null.
     */
    public String phone="";
    public String phone_code=""; //验证码
    public String name; //姓名
    public String enrolment_rules; //报名规则
    public int game_apply_way_referee;
    public ArrayList<GameRefereeEnterBean> datas=new ArrayList<>();
    public String referee_enter_notice; //参赛须知 协议
    public String referee_enter_notice_name; //参赛须知 名字


    public static class GameRefereeEnterBean
    {
        public String id;
        public String game_project;
    }
}
