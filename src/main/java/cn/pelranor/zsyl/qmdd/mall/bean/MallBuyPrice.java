/*
 * Holds the price, bean amount, stock, level and supplier figures for one purchase option, behind
 * plain getters and setters.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class MallBuyPrice {
	private String price = ""; // 现价
	private String bean = ""; // 乐豆
	/**
	 * Only inventory is numeric; every other field is a String that starts as "", so the getters
	 * return "" rather than null until a setter runs.
	 */
	private int inventory = 0; // 库存
	private String level_id = ""; // 实际购物等级
	private String profit = ""; // 服务商收益
	private String shelves_count = ""; // 实际上架数量
	private String re_saled_count = ""; // 实际回购数量

	public String getBean() {
		return bean;
	}

	public int getInventory() {
		return inventory;
	}

	public String getLevel_id() {
		return level_id;
	}

	public String getPrice() {
		return price;
	}

	public String getProfit() {
		return profit;
	}

	public String getRe_saled_count() {
		return re_saled_count;
	}

	public String getShelves_count() {
		return shelves_count;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public void setLevel_id(String level_id) {
		this.level_id = level_id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public void setRe_saled_count(String re_saled_count) {
		this.re_saled_count = re_saled_count;
	}

	public void setShelves_count(String shelves_count) {
		this.shelves_count = shelves_count;
	}

}
