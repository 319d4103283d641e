/*
 * Holds paged browsing history grouped by date, each group holding history items; selAll and each
 * item's sel flag carry the selection state.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class MallProductHistoryInfo {

	public int page; // 页数
	public int per_page = 20; // 每页显示 20
	public int total; // 共有记录数
	public int now_total;
	public boolean selAll = false;
	public ArrayList<MallProductHistoryDate> datas = new ArrayList<MallProductHistoryDate>();

	/**
	 * One date group; its inner datas list holds that date's items.
	 */
	public static class MallProductHistoryDate {

		public String date;
		public ArrayList<MallProductHistoryBean> datas = new ArrayList<MallProductHistoryBean>();

	}

	public static class MallProductHistoryBean {

		public String id;
		public String product_id;
		public String product_price;
		public String product_logo;
		public String udate;
		public String show_date;
		public String original_cost;
		public boolean sel;

	}

}
