/*
 * Plain data holder for one servant application's state: string fields for ids, names, text, times
 * and fee, plus int codes for state, controls and reapply. It has no behaviour.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

public class ServantApplyStateBean {
    public String apply_id;
    public String club_id;
    public String club_name;
    public String content;
    public String control;
    public String end_time;
    public String fee;
    public String notify;
    public String order_num;
    public String state_content;
    public String state_name;

    public int control2;
    public int control3;
    public int order_type;
    public int state;
    public int free_state_Id;
    public int reapply;
}
