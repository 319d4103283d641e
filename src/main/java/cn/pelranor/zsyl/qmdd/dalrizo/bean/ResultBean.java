/*
 * Plain public fields with no logic. Ints default to 0 and strings to null until assigned.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

/**
 * 入驻申请结果信息
 */
public class ResultBean {
    public int state;
    public String state_title;
    public int unit_state;
    public String order_num;
    public String apply_time;
    public String apply_id;
    public String fee;
    public int dalrizo_type;
    public String effective_time;
    public int pay_way;
}
