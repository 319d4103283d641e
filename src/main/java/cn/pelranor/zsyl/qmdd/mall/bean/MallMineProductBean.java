/*
 * Holds one order line's product fields as public values and builds display strings from them with
 * a Context. toJsString hands the whole object to JsonBeanUtil.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;

import app.api.JsonBeanUtil;

public class MallMineProductBean {
	public String product_id;
	public String product_title;
	public String product_logo;
	public String product_price;
	public String buy_type;
	public int count;
	public String post_price;
	public String json_attr;
	public int is_buy = 0;

	public int product_bean;// 价格为能量

	public String show_price(Context context) {
		if (product_bean > 0) {
			// A positive product_bean selects the format that also shows the bean price; 0 or less
			// shows price and count only.
			return context.getString(R.string.show_price_bean_buy_num, product_price, product_bean, count);
		} else {
			return context.getString(R.string.show_price_buy_num, product_price, count);

		}
	}

	public String show_type(Context context) {

		// An empty buy_type returns json_attr alone; otherwise both go into a format string, the
		// blue one when is_buy is 1. A null buy_type throws NullPointerException.
		return buy_type.length() == 0 ? json_attr : context.getString(is_buy == 1 ? R.string.show_sel_attr_blue
				: R.string.show_sel_attr, buy_type, json_attr);

	}

	public String toJsString() {
		return JsonBeanUtil.toJsonString(this);
	}

}
