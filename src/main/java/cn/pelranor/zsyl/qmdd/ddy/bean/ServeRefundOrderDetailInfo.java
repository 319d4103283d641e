/*
 * Holds the detail of one refund request: the user's identifiers, the order and service it
 * concerns, the venue type and name, and the amounts. It also holds the after-sale state with its
 * display name, the apply time and a refund note.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

public class ServeRefundOrderDetailInfo {
	public String info_order_num;
	/** GFID */
	public String gfid;
	/** 用户账号 */
	public String weltetec;
	/** 用户名 */
	public String gfname;
	public String s_name;
	/** 订单编号 */
	public  String order_num;
	public  String service_id;
	/** 服务名称 */
	public  String service_name;
	public  String service_data_id;
	/** 服務類型 */
	public  String show_name;
	public  String service_data_name;
	public  String project_id;
	/**  场地类型*/
	public  String site_type;
	/** 场地类型名称*/
	public  String site_type_name;
	/** 场地名称*/
	public  String project_name;
	/**
	 * Money values in this class are strings, so they must be parsed before any arithmetic.
	 */
	public  String service_fee;
	/** 上传的图片 */
	public  String logo;
	public  String return_order_num;
	public  String sale_money;
	public  String apply_order_num;
	/** 申请退款金额 */
	public  String ret_money;
	/** 退款状态 */
	public  int  after_sale_state;
	/** 退款状态名称 */
	public  String after_sale_state_name;
	/** 撤销按钮 */
	public  String is_return;
	public  String ret_pay_supplier_type_name;
	/**  退款说明*/
	public  String reurn_notify;
	/**  申请时间*/
	public  String add_time;
	
	
	
}
