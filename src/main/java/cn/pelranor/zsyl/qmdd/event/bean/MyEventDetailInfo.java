/*
 * Detail of one of the user's activity orders: state and notice, activity and sign-up fields,
 * order and payment numbers, a service time range and a state bean that starts as a fresh instance
 * rather than null.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;

public class MyEventDetailInfo {

    public int order_state;
    public String state_notify;
    public String activity_logo;
    public String activity_id;
    public String activity_title;
    public String sign_phone;
    public String sign_name;
    public String order_state_name;
    public String activity_data_id;
    public String show_activity_data;
    public String order_num;
    public String sign_sex_name;
    public int order_type;
    public String effective_time;
    public String pay_order_num;
    public String show_fee;
    public String id_card;
    public String control;
	public int apply_gfid;
	public String servic_time_end;
	public String servic_time_star;
	public String activity_date;
	public ServerStateBean state_bean=new ServerStateBean();

}
