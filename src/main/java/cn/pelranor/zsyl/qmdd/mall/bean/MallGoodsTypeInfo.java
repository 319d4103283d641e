/*
 * Describes one selectable variant of a product: its own id, code, price, image, sale window,
 * attributes and purchase counters, with getters and setters. getLimit combines sale_max with
 * bought_count and added_count to tell how many more units can be bought. MallDetailInfo reads
 * this variant's description and attribute list and falls back to the product's own when they are
 * empty.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;

import java.util.ArrayList;

import app.text.FormatUtils;

/**
 * 商品类型信息，用于有多个商品时的选择
 */
public class MallGoodsTypeInfo {

	String id; // 商品id
	String code; // 商品代码
	String imgurl; // 商品图片
	String price; // 商品价格
	String post_price; // 邮费
	int sale_num = 0;
	/**
	 * Keyed by int; destroy empties it, and setBuy_price replaces the whole SparseArray reference.
	 */
	SparseArray<MallBuyPrice> buy_price = new SparseArray<MallBuyPrice>();// 多梯度价格

	String star_time; // 销售开始时间
	String end_time; // 销售结束时间
	String sale_max;// 可销售量
	int bought_count; // 已购数量
	int added_count; // 加入数量
	String saled; // 已下单量
	String json_attr; // 可选属性名称
	String unit; // 零售单位

	private String description;

	private ArrayList<String> pics = new ArrayList<String>(); // 商品轮播图

	ArrayList<SimpleParam> attr_array = new ArrayList<SimpleParam>(); // 属性列表

	/**
	 * Empties pics, attr_array and buy_price in place; ids, prices, times and counters keep their
	 * values.
	 */
	public void destroy() {
		pics.clear();
		attr_array.clear();
		buy_price.clear();
	}

	public int getAdded_count() {
		return added_count;
	}

	public ArrayList<SimpleParam> getAttr_array() {
		return attr_array;
	}

	public int getBought_count() {
		return bought_count;
	}

	public SparseArray<MallBuyPrice> getBuy_price() {
		return buy_price;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getId() {
		return id;
	}

	/**
	 * getImgurl, getJson_attr and getPrice pass through FormatUtils.nullToEmpty, while the other
	 * string getters here return the raw field.
	 */
	public String getImgurl() {
		return FormatUtils.nullToEmpty(imgurl);
	}

	public String getJson_attr() {
		return FormatUtils.nullToEmpty(json_attr);
	}

	// 返回 -1 表示不限购
	public int getLimit() {
		int sale = FormatUtils.parseInt(sale_max);
		// A parsed sale_max of 0 means no limit and is reported as -1, so callers must tell -1
		// (unlimited) apart from 0 (nothing left).
		if (sale == 0) {
			return -1;
		}
		// Units already bought and units already added both count against the limit. Example:
		// sale_max "10", 3 bought, 4 added gives 3; with 8 bought it gives -2, which is clamped to
		// 0.
		sale = sale - getBought_count() - getAdded_count();
		return sale < 0 ? 0 : sale;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public String getPost_price() {
		return post_price;
	}

	public String getPrice() {
		return FormatUtils.nullToEmpty(price);
	}

	public String getSale_max() {
		return sale_max;
	}

	public int getSale_num() {
		return sale_num;
	}

	public String getSaled() {
		return saled;
	}

	public String getStar_time() {
		return star_time;
	}

	public String getUnit() {
		return unit;
	}

	public void setAdded_count(int added_count) {
		this.added_count = added_count;
	}

	public void setAttr_array(ArrayList<SimpleParam> attr_array) {
		this.attr_array = attr_array;
	}

	public void setBought_count(int bought_count) {
		this.bought_count = bought_count;
	}

	public void setBuy_price(SparseArray<MallBuyPrice> buy_price) {
		this.buy_price = buy_price;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setJson_attr(String json_attr) {
		this.json_attr = json_attr;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public void setPost_price(String post_price) {
		this.post_price = post_price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSale_max(String sale_max) {
		this.sale_max = sale_max;
	}

	public void setSale_num(int sale_num) {
		this.sale_num = sale_num;
	}

	public void setSaled(String saled) {
		this.saled = saled;
	}

	public void setStar_time(String star_time) {
		this.star_time = star_time;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
