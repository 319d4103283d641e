/*
 * Holds the detail of a placed service order: its type, booking date, contact phone, note, club
 * and validity time. It also keeps one AddBean per purchased item, with that item's category,
 * venue, quantity, price and payment amounts.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import java.util.ArrayList;

public class ServeAddOrderDetailInfo {
	/** 订单类型 */
	public int order_type;
	public String order_type_name;
	/** 预约时间 */
	public String order_Date;
	/**
	 * Starts as an empty string, not null, like effective_time.
	 */
	public String contact_phone="";//联系人电话
	/** 订单备注 */
	public String content;
	/** 俱乐部 */
	public String club_name;
	/** logo */
	public String logo;
	/** 星级 */
	public String gf_name;
	/** 有效时间 */
	public String effective_time="";
	
	/**
	 * Starts empty, so a detail without items still has a list to iterate.
	 */
	public ArrayList<AddBean> datas = new ArrayList<AddBean>();
	
	public static class  AddBean{
		/** 大分类 */
		public String service_data_name;
		/** 小分类 */
		public String site_type_name;
		/** 场地名称 */
		public String project_name;
		/** 场地id */
		public String project_id;
		public String site_type;
		/** 购买数量 */
		public String buy_count;
		/** 购买单价 */
		public String buy_price;
		public String service_name;
		public String buy_amount;
		/**顶支付价格 */
		public String total_pay;
		
	}
	
}
