/*
 * Holds the price range and start and end times of a mall item, on top of MallDetailInfo, and
 * turns the raw price strings into display text. getSalePrice and getOldSalePrice each format a
 * min and max value with FormatUtils and wrap them in the rmb_symbol string resource, using the
 * context that DateTimeUtils returns. getShowTime measures the start time against the server clock
 * from ApiRequester, not the device clock.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.text.ApiRequester;

public class SoonMallDetailInfo extends MallDetailInfo {
	String s_min_price;//商品的销售价
	String o_min_price;//商品的原价
	String s_max_price;
	String o_max_price;
	/**
	 * The two time strings start out empty rather than null, so they hold text even before their
	 * setters run.
	 */
	String star_time = "";
	String end_time = "";
	int count_down;
	int is_remind;
	
	public int getCount_down() {
		return count_down;
	}
	public String getEnd_time() {
		return end_time;
	}
	public int getIs_remind() {
		return is_remind;
	}
	public String getO_max_price() {
		return o_max_price;
	}
	public String getO_min_price() {
		return o_min_price;
	}
	/**获取原价*/
	public String getOldSalePrice(){
		
		// Both ends are formatted first, so the comparison below is made on display text rather
		// than on the raw server strings.
		String min = FormatUtils.formatDecimalString(o_min_price);
		String max = FormatUtils.formatDecimalString(o_max_price);
		// When both ends format to the same text, one symbol-wrapped price is shown. Otherwise
		// both ends are joined by a hyphen, each wrapped in the symbol, so formatted values 10 and
		// 20 give two symbol-wrapped prices joined by "-".
		if(min.equals(max))
			return DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol,min);
		return DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol,min) + "-" + DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol,max);
	}
	public String getS_max_price() {
		return s_max_price;
	}
	public String getS_min_price() {
		return s_min_price;
	}
	/**得到销售价格*/
	public String getSalePrice() {
		
		// Same single-or-range rule as getOldSalePrice, but applied to the s_ price fields.
		String min = FormatUtils.formatDecimalString(s_min_price);
		String max = FormatUtils.formatDecimalString(s_max_price);
		if(min.equals(max))
		return DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol,min);
		return DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol,min) + "-" + DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol,max);
	}
	/**获取倒计时剩余毫秒，取得到毫秒说明未开始，取不到说明已结束*/
	public long getShowTime(){
		// The start time is parsed with DateTimeUtils and the server time is subtracted from it,
		// so a positive result means start_time is still ahead of the server clock.
		return DateTimeUtils.parseTime(star_time) - ApiRequester.getServerTime();
	}
	public String getStar_time() {
		return star_time;
	}
	public void setCount_down(int count_down) {
		this.count_down = count_down;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public void setIs_remind(int is_remind) {
		this.is_remind = is_remind;
	}
	public void setO_max_price(String o_max_price) {
		this.o_max_price = o_max_price;
	}
	public void setO_min_price(String o_min_price) {
		this.o_min_price = o_min_price;
	}

	public void setS_max_price(String s_max_price) {
		this.s_max_price = s_max_price;
	}
	public void setS_min_price(String s_min_price) {
		this.s_min_price = s_min_price;
	}
	public void setStar_time(String star_time) {
		this.star_time = star_time;
	}

}
