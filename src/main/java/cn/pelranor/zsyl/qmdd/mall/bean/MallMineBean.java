/*
 * Extends the order-line product fields with one order's state, money texts and a control string
 * listing which actions the order allows. Each boolean or int check looks for one code in control:
 * 1 cancel, 2 pay, 3 delete, 4 logistics, 5 refund, 6 is_get, 7 evaluate, 8 refund cancel, 9
 * set_refund_logistic.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.text.FormatUtils;

public class MallMineBean extends MallMineProductBean {
	public String id;
	public String club_id;
	public String club_name;
	public int report_type;
	public int share_type; // 1保存，0不保存
	public String return_notify;
	public String show_fee;
	public String show_fee_detail;
	public String show_fee_detail_title;
	public String sale_money;
	public String order_num;
	public String control;
	public int order_state;
	public String state_name;
	public String r_order_num;
	public String r_order_id;
	public String effective_time;
	public String report_content_id;
	public String report_content_title;
	public String coupon_discount;// 优惠券减免
	public int is_return;
	public int is_evalua;// 是否评价
	public int logistics_state;
	public String chat_id;
	public String return_content;
	public String ret_money;
	public String refund_time;
	public String post_total;
	public int project_id;
	public String buy_amount;

	public boolean can_cancel() {
		// Wrapping control in commas makes the match whole-token: "11,3" becomes ",11,3,", which
		// contains ",3," but not ",1,". A null control becomes ",," and matches no code.
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",1,") != -1;
	}

	public boolean can_del() {
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",3,") != -1;

	}

	/**
	 * 是否可以评价
	 * 
	 * @return 0为不可评价，1为可评价，2为已评价
	 */
	public int can_evauate() {
		int index = ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",7,");
		if (index != -1) {
			// With code 7 present, is_evalua of 1 gives 2 and any other value gives 1; without
			// code 7 the result is 0 whatever is_evalua holds.
			return is_evalua == 1 ? 2 : 1;
		} else {
			return 0;
		}
	}

	/**
	 * 是否可支付或可编辑支付信息
	 * 
	 * @return 0为不显示，1为编辑，2为支付
	 */
	public int can_pay() {
		int index = ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",2,");
		if (index != -1) {
			// With code 2, DateTimeUtils.isLaterThan(effective_time, null) decides: true gives 2
			// (pay), false gives 1 (edit).
			if (DateTimeUtils.isLaterThan(effective_time, null)) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 是否显示取消退款按钮
	 */
	public boolean can_refund_cancel() {
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",8,") != -1;
	}

	public boolean is_get() {
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",6,") != -1;
	}

	/**
	 * 是否可以退款
	 */
	public boolean can_refund() {
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",5,") != -1;
	}

	public boolean set_refund_logistic() {
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",9,") != -1;
	}

	// 是否显示物流信息
	public boolean show_logistic() {
		return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",4,") != -1;
	}

}
