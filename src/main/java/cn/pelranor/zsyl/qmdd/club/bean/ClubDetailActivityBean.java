/*
 * Plain data holder for one activity entry on a club page, with its id, name, logo, date, address,
 * fee and state.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailActivityBean {
    public String id;
    public String logo;
    public String activity_date;
    public int state_id;
    public String state_name;
    public String address;
    public String fee;
    public String club_id;
    public String name;

    public ClubDetailActivityBean(){

    }
}
