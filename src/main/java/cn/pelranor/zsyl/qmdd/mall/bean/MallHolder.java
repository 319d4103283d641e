/*
 * Adds three public TextView slots to ListTouchHelper for a mall row's sold count and rate texts.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import android.widget.TextView;

import list.ListTouchHelper;

public class MallHolder extends ListTouchHelper {

	public TextView mall_item_saled;// 已销售
	public TextView mall_item_rates;// 年化收益
	public TextView mall_item_rates_level;// 年化收益排名
}
