/*
 * Extends an order row with refund, fee, receiver and logistics fields for the order detail view;
 * it adds no behavior of its own.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

public class OrderDetailInfo extends OrderBean{
	public String ret_money;
	public String ret_money_title;
	public String actual_refund;
	public String actual_refund_name;
	public String sale_money_title;
	public String order_fee;
	public String rec_name;
	public String rec_phone;
	public String rec_address;
	/**
	 * Same-named fields here hide OrderBean's. Through an OrderBean reference the parent's int
	 * logistics_state is read, and the inherited control checks see only OrderBean's fields.
	 */
	public String logistics_state;
	public String logistics_date;
	public String logistics_number;
	public String logistics_name;
	public String logistics_mobile;
	public String restocking_fee;
	public String restocking_fee_name;
	public String restocking_fee_title;
	public String restocking_fee_norify;//退回手续费说明
	public String logistics_state_name;
	public String state_name;
	public String state_notify;
	public String order_detail;
	public String order_detail_notify;
	public String logistics_chaxun_code;
	public String refund_time;
	public String return_content;
	public String return_notify;
	public String order_type_name; 
	public int project_id;
}
