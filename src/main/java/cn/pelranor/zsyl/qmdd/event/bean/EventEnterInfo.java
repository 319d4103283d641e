/*
 * Holder for one activity enrollment order: ids, order and payment numbers, state, contact fields
 * and a list of display entries.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;

public class EventEnterInfo {
    public String activity_data_id;
    public String show_event;
    public String show_fee;
    public String order_state_notify;

    /**
     * These three fields have no public modifier, so only code in the same package reads them
     * directly.
     */
    String activity_content;
    String activity_money;
    String activity_name;

    public String order_num;
    public String pay_order_num;
    public String activity_id;
    public int phone_pos;
    public int idcard_pos;
    public int order_state;

    public String phone;
    public int order_type;
    public String registration_id_card;

    public ArrayList<BaseTypeInforBean> show_data=new ArrayList<>();
    public String phone_code;

}
