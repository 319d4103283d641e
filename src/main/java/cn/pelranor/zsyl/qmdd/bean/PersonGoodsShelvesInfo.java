/*
 * Describes one shelved product, with its ids, name, picture, sale counts and price and profit
 * bounds, all kept as strings. getPrice and getProfit build display text from the min and max
 * pair. A single amount is shown when both parse to the same number; otherwise the text is
 * "low-high". The class travels between Android components as a Parcelable, with writeToParcel and
 * the private Parcel constructor using the same order of thirteen strings.
 */
package cn.pelranor.zsyl.qmdd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class PersonGoodsShelvesInfo implements Parcelable {

	private String product_id, product_data_id, name, params, pic, salecount, unsalecount, totalcount, maxprofit, minprofit, minprice, maxprice, code;

	public String getCode() {
		return code;
	}

	public String getMaxprice() {
		return maxprice;
	}

	public String getMaxprofit() {
		return maxprofit;
	}

	public String getMinprice() {
		return minprice;
	}

	public String getMinprofit() {
		return minprofit;
	}

	public String getName() {
		return name;
	}

	public String getParams() {
		return params;
	}

	public String getPic() {
		return pic;
	}

	/**
	 * Formats minprice with the rmb_symbol string resource. If minprice and maxprice parse to
	 * different doubles, it appends "-" and the formatted maxprice. Because the comparison is
	 * numeric, "10" and "10.0" count as equal and give one amount, while "10" and "15" give the
	 * two formatted amounts joined by "-". Needs the context from
	 * DateTimeUtils.getCurrentContext() to be available when called.
	 */
	public String getPrice() {
		String price = DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol, minprice);
		if (FormatUtils.parseDouble(minprice) != FormatUtils.parseDouble(maxprice))
			return price + "-" + DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol, maxprice);
		return price;
	}

	public String getProduct_data_id() {
		return product_data_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	/**
	 * Works the same way as getPrice, but uses minprofit and maxprofit. For example, 2 and 5 give
	 * two formatted amounts joined by "-", and 3 and 3 give one.
	 */
	public String getProfit() {
		String profit = DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol, minprofit);
		if (FormatUtils.parseDouble(minprofit) != FormatUtils.parseDouble(maxprofit))
			return profit + "-" + DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol, maxprofit);
		return profit;
	}

	public String getSalecount() {
		return salecount;
	}

	public String getTotalcount() {
		return totalcount;
	}

	public String getUnsalecount() {
		return unsalecount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMaxprice(String maxprice) {
		this.maxprice = maxprice;
	}

	public void setMaxprofit(String maxprofit) {
		this.maxprofit = maxprofit;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public void setMinprofit(String minprofit) {
		this.minprofit = minprofit;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setProduct_data_id(String product_data_id) {
		this.product_data_id = product_data_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setSalecount(String salecount) {
		this.salecount = salecount;
	}

	public void setTotalcount(String totalcount) {
		this.totalcount = totalcount;
	}

	public void setUnsalecount(String unsalecount) {
		this.unsalecount = unsalecount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Sequence fixed by the Parcel constructor. Fields are matched by position only, so every
		// change must be made on both sides.
		dest.writeString(product_id);
		dest.writeString(product_data_id);
		dest.writeString(name);
		dest.writeString(params);
		dest.writeString(pic);
		dest.writeString(salecount);
		dest.writeString(unsalecount);
		dest.writeString(totalcount);
		dest.writeString(maxprofit);
		dest.writeString(minprofit);
		dest.writeString(minprice);
		dest.writeString(maxprice);
		dest.writeString(code);
	}

	/**
	 * Leaves every field null; getPrice and getProfit then work on null strings.
	 */
	public PersonGoodsShelvesInfo() {
	}

	/**
	 * Private, so outside code builds instances from a Parcel only through CREATOR. The read order
	 * must match writeToParcel exactly.
	 */
	private PersonGoodsShelvesInfo(Parcel in) {
		product_id = in.readString();
		product_data_id = in.readString();
		name = in.readString();
		params = in.readString();
		pic = in.readString();
		salecount = in.readString();
		unsalecount = in.readString();
		totalcount = in.readString();
		maxprofit = in.readString();
		minprofit = in.readString();
		minprice = in.readString();
		maxprice = in.readString();
		code = in.readString();
	}

	public final static Parcelable.Creator<PersonGoodsShelvesInfo> CREATOR = new Parcelable.Creator<PersonGoodsShelvesInfo>() {
		// 实例化
		public PersonGoodsShelvesInfo createFromParcel(Parcel in) {
			return new PersonGoodsShelvesInfo(in);
		}

		// 得到数组
		public PersonGoodsShelvesInfo[] newArray(int size) {
			return new PersonGoodsShelvesInfo[size];
		}
	};
}
