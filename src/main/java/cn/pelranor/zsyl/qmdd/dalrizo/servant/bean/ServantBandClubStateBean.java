package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

import java.util.HashMap;

/**
 * One servant band-club record (Servant_band_club_detail), filled field by field from the JSON
 * keys of the same names. The control map, keyed by action-code strings, holds the buttons' texts.
 */
public class ServantBandClubStateBean {
    public String id;
    public String name;
    public String sname;
    public String club_id;
    public String club_name;
    public String club_logo;
    public String club_type;
    public String content;
    public String unband_autotime;
    public String apply_unband_title;
    public String apply_unband_notify;
    public String apply_unband_edit_notify;
    public String apply_unband_content;
    public HashMap<String, String> control;
}
