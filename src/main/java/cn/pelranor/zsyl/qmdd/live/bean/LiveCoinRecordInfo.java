/*
 * Pages through diamond recharge records with a date filter, page counters starting at page 1 with
 * 20 per page, and nested rows holding order number, pay time, amount and shown coins.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

public class LiveCoinRecordInfo {//直播钻石充值数据
	public String date = "";
	public int page = 1;
	public int per_page = 20;
	public int total;

	public ArrayList<LiveCoinRecordBean> datas = new ArrayList<LiveCoinRecordBean>();

	public static class LiveCoinRecordBean {
		public String order_num;
		public String pay_time;

		public String recharge_amount;
		public String coin_show;
	}
}
