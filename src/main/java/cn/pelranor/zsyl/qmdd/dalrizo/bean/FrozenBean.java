/*
 * Freeze record: reason, name, date range, state label and numeric frozen state.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

public class FrozenBean {
    public String freezing_reason;
    public String freezing_name;
    public String start_date;
    public String end_date;
    public String freezing_state_name;
    public int frozen_state;
}
