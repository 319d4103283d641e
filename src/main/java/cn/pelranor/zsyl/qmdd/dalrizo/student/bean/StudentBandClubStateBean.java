/*
 * Plain data holder for a student's binding to a club: club identity and logo, unbind request
 * texts, an auto-unbind time and a string map named control, with no logic of its own.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.student.bean;

import java.util.HashMap;

public class StudentBandClubStateBean {
    public String sname;
    public String club_logo;
    public String club_id;
    public String name;
    public String club_name;
    public String id;
    public String content;
    public String club_type;
    public String apply_unband_notify;
    public String apply_unband_edit_notify;
    public String apply_unband_title;
    public String apply_unband_content;
    public HashMap<String,String> control;
    public String unband_autotime;
}
