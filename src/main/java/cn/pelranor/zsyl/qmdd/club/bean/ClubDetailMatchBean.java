/*
 * Plain data holder for one match entry on a club page, with game date, signup window, address,
 * fee and state.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailMatchBean {
    public String id;
    public String logo;
    public String game_date;
    public String fee;
    public int state_id;
    public String state_name;
    public String game_type;
    public String club_id;
    public String signup_date; // 报名日期
    public String signup_date_end;
    public String address;
    public String name;

    public ClubDetailMatchBean(){

    }
}
