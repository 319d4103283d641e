/*
 * Plain data holder with public fields and no behaviour: thirteen String fields about a club
 * binding and its unbinding texts, plus a String-to-String map named control.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member.bean;

import java.util.HashMap;

public class MemberBandClubStateBean {
    public String id;
    public String name;
    public String club_id;
    public String sname;
    public String club_name;
    public String club_logo;
    public String club_type;
    public String unband_autotime;
    public HashMap<String, String> control;
    public String apply_unband_title;
    public String apply_unband_notify;
    public String apply_unband_edit_notify;
    public String apply_unband_content;
    public String content;
}
