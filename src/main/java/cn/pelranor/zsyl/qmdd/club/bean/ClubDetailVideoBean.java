/*
 * Plain data holder for one video entry on a club page, with subtitle, type, year, name and logo.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailVideoBean {
    public String id;
    public String logo;
    public String video_subtitle;
    public int type_id;
    public String type_name;
    public String year;
    public String club_id;
    public String name;

    public ClubDetailVideoBean(){

    }
}
