/*
 * Plain data holder for one goods entry on a club page, with code, name, logo, fee and sale count.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailMallBean {
    public String id;
    public String logo;
    public String fee;
    public String club_id;
    public String code;
    public String name;
    public int sale;

    public ClubDetailMallBean(){

    }
}
