/*
 * Holds one postage rule row for a product code: a quantity range, an amount range, the base
 * postage, a per-extra-item charge, a free-postage threshold and a postage cap. Apart from the int
 * order, all of these are strings with no default, so they may be null and callers must parse
 * them; the class only stores and returns them.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

/**
 * 商品邮费信息
 */
public class MallGoodsTypePostInfo {

	/**
	 * The only numeric field; it starts at 0 unless set.
	 */
	int order; // 顺序
	String product_code; // 商品代码
	String count_min; // 最小数量
	String count_mAX; // 最大数量
	String price_min;// 金额下限
	String price_mAX;// 金额上限
	String post_price; // 邮费
	String post_count;// 每件超件多少元
	String post_money;// 超过多少元以后包邮
	String post_MAX;// 邮费最大金额

	public String getCount_mAX() {
		return count_mAX;
	}

	public String getCount_min() {
		return count_min;
	}

	public int getOrder() {
		return order;
	}

	public String getPost_MAX() {
		return post_MAX;
	}

	public String getPost_count() {
		return post_count;
	}

	public String getPost_money() {
		return post_money;
	}

	public String getPost_price() {
		return post_price;
	}

	public String getPrice_mAX() {
		return price_mAX;
	}

	public String getPrice_min() {
		return price_min;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setCount_mAX(String count_mAX) {
		this.count_mAX = count_mAX;
	}

	public void setCount_min(String count_min) {
		this.count_min = count_min;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setPost_MAX(String post_MAX) {
		this.post_MAX = post_MAX;
	}

	public void setPost_count(String post_count) {
		this.post_count = post_count;
	}

	public void setPost_money(String post_money) {
		this.post_money = post_money;
	}

	public void setPost_price(String post_price) {
		this.post_price = post_price;
	}

	public void setPrice_mAX(String price_mAX) {
		this.price_mAX = price_mAX;
	}

	public void setPrice_min(String price_min) {
		this.price_min = price_min;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

}
