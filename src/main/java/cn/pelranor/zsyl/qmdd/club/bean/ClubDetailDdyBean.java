/*
 * Plain data holder for one entry of a club page, with its ids, logo, name, level and type fields.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailDdyBean{
    public String club_id;
    public String logo;
    public String name;
    public String level;
    public int t_typeid;
    public int type_id;
    public String type_name;
    public String show_content;
    public String id;

    public ClubDetailDdyBean(){

    }
}
