/*
 * Holds one page of order rows with paging, a total count and filter options. Each row works out
 * which actions it allows by searching its comma-separated control codes. getRefundEndTime fills
 * refund_time from the refund rules, so refund_time stays null until it is called.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.FormatUtils;

public class MyDdyInfo {
	/** 列表数据 */
	public ArrayList<ItemBean> datas = new ArrayList<ItemBean>();
	/** 页码 */
	public int page = 1;
	/** 每页显示多少条 */
	public int pageSize = 20;
	/** 搜所条件 */
	public ArrayList<SimpleBean> state_list = new ArrayList<SimpleBean>();
	/** 默认搜索条件 */
	public String state = "";
	/** 数据总数*/
	public int total_count;

	public static class ItemBean extends SimpleBean {
		public String club_id;
		public String club_name;
		/** 订单序号 */
		public String order_num;
		/** 服务价格 */
		public String sale_money;
		/** 实付款 */
		public String service_fee;
		/** 组货名称（地址） */	
		public String service_name;
		/** 操作 */
		public String control;
		/**  是否可评价 */
		public int is_evalua;
		/** 图片 */
		public String service_pic;
		/** 服务标题 */
		public String service_content;
		
		/** 有效时间 */
		public  String effective_time;
		/** 二级分类 */
		public String t_stypename;
		/** 开始时间 */
		public String service_start_time;
		/** 结束时间 */
		public String service_end_time;
		
		/** 是否显示退款信息 */
		public int  is_return;
		/** 退款程序说明 */
		public String return_content;
		public String return_notify;
		/** 签约状态 */
		public String state_name;
		
		
		public String order_type_name;
		public String show_type;
		/** 顯示費用名称 */
		public String show_fee;
		/** 订单总额 */
		public String ret_money;
		
		/** 退款序号 */
		public String r_order_num;
		
		public ArrayList<DdyRefundSetBean> return_rule = new ArrayList<DdyRefundSetBean>();
		
		/**
		 * Finds the smallest min in return_rule, with -1 meaning none found yet, and passes it as
		 * addToDate's third argument on service_start_time; for rules with min 120 and 30 it
		 * passes 30. With no rules, refund_time is left unchanged.
		 */
		public void getRefundEndTime(){
			int min_all = -1;
			for(DdyRefundSetBean refund_set_bean : return_rule){
				if(min_all == -1 || min_all > refund_set_bean.min){
					min_all = refund_set_bean.min;
				}
			}
			if(min_all != -1){
				refund_time = DateTimeUtils.addToDate(service_start_time, 0, min_all, 0);
			}
		}
		/** 最迟退款时间 */
		public String refund_time;
		/** 是否能取消 */
		public boolean can_cancel(){
			// Wrapping control in commas makes the search match whole codes only: "1,3" becomes
			// ",1,3,", which contains ",1,", while "11" becomes ",11," and does not. A null
			// control becomes ",," and matches nothing.
			if(("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",1,") != -1){
				return true;
			}
			return false;
		}
		/** 是否能删除 */
		public  boolean can_del(){
			if(("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",3,") != -1){
				return true;
			}
			return false;
		}
		/** 是否可付款 */
		public int can_pay(){
			// Returns 0 when code 2 is absent and 1 when it is present. It returns 2 when the code
			// is present and DateTimeUtils.isLaterThan(effective_time, null) is also true.
			int result = 0;
			if(("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",2,") != -1){
				result = 1;
				if(DateTimeUtils.isLaterThan(effective_time, null)){
					result = 2;
				}
			}
			return result;
		}
		/** 是否能退款 */
		public boolean can_refund(){
			if(("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",5,") != -1){
				return true;
			}
			return false;
		}
		/** 是否可评价 */
		public  int can_evauate(){
			// Gives the same three-way result as can_pay but keyed on code 6, with 2 meaning
			// is_evalua is also 1.
			int result = 0;
			if(("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",6,") != -1){
				result = 1;
				if(is_evalua == 1){
					result = 2;
				}
			}
			return result;
		}
		
		/** 是否可取消退款申请 */
		public  boolean can_refund_cancel(){
			if(("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",7,") != -1){
				return true;
			}
			return false;
		}
	}
	
	
}
