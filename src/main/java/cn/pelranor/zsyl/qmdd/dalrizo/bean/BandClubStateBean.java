/*
 * State row for a joined alliance club or servant: names, logo, control and state labels, and an
 * auto-unbind time.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

/**
 * 加盟企业/服务者状态数据
 */
public class BandClubStateBean {
    public String id;
    public String club_type;
    public String name;
    public String club_logo;
    public String club_name;
    public String control_name;
    public String state_name;
    public String sname;
    public String unband_autotime;
}
