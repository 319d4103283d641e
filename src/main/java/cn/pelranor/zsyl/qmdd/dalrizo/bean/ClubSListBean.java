/*
 * One row of the club application list: apply id, logo, level, name, state and type.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

public class ClubSListBean {
    public String apply_id;
    public String club_logo_pic;
    public String level_name;
    public String name;
    public String state_name;
    public String type_name;
}
