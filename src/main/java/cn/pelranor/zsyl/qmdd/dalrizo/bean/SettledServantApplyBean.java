/*
 * Submitted servant application: project and type, date, numeric state with its label, and the
 * state end time.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

/**
 * 提交申请数据
 */
public class SettledServantApplyBean {
    public int type_id;
    public int project_id;
    public String apply_id;
    public String date;
    public String project_name;
    public String type_name;
    public int apply_state;//状态
    public String control_name;
    public String state_end_time;//状态结束时间
    public String apply_state_name;

}
