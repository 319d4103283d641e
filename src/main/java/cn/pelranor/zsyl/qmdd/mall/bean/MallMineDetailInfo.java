/*
 * Adds detail-page fields for one order, covering refund and fee texts, logistics, recipient and
 * state notices.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

/**
 * 商品订单详情信息
 */
public class MallMineDetailInfo extends MallMineBean {

	public String actual_refund;
	public String logistics_mobile;
	public String order_fee;
	public String restocking_fee;
	/**
	 * refund_time, project_id, return_content, return_notify, ret_money and state_name reuse
	 * MallMineBean's names and hide those fields, so code reading through a MallMineBean reference
	 * sees the superclass copies, not these.
	 */
	public String refund_time;
	public String logistics_number;
	public String logistics_name;
	public int order_type;
	public String rec_name;
	public String rec_address;
	public String rec_phone;
	public String logistics_date;
	public String order_type_name;
	public int project_id;

	/**
	 * This String hides MallMineBean's int logistics_state of the same name.
	 */
	public String logistics_state;
	public String logistics_state_name;
	public String restocking_fee_title;
	public String restocking_fee_name;
	public String restocking_fee_norify;
	public String return_content;
	public String return_notify;
	public String actual_refund_name;
	public String ret_money_title;
	public String ret_money;
	public String sale_money_title;
	public String logistics_chaxun_code;
	public String state_notify;
	public String state_name;
	public String order_detail_notify;
	public String order_detail;

}
