/*
 * Holds one shelving record, with its state, payment type, bean counts, amount, profit, time and
 * price. It is plain getters and setters with no derived values. The state and payment type each
 * come as an int code and a separate name string, and the class keeps the two in step only as far
 * as the caller sets both.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class PersonGoodsShelvesRecordInfo {
	/**
	 * Ints default to 0, so an unset state or pay type reads as 0.
	 */
	private int shelves_state, pay_type, buy_bean, buy_beans, buy_count;
	/**
	 * Strings default to null until their setter runs.
	 */
	private String shelves_state_name, new_order_num, pay_type_name, buy_amount, profit, time, buy_price;

	public String getNew_order_num() {
		return new_order_num;
	}

	public int getPay_type() {
		return pay_type;
	}

	public String getPay_type_name() {
		return pay_type_name;
	}

	public String getShelves_state_name() {
		return shelves_state_name;
	}

	public String getBuy_amount() {
		return buy_amount;
	}

	/**
	 * buy_bean and buy_beans are two independent fields; neither is derived from the other.
	 */
	public int getBuy_bean() {
		return buy_bean;
	}

	public int getBuy_beans() {
		return buy_beans;
	}

	public int getBuy_count() {
		return buy_count;
	}

	public String getProfit() {
		return profit;
	}

	public int getShelves_state() {
		return shelves_state;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public String getTime() {
		return time;
	}

	public void setBuy_amount(String buy_amount) {
		this.buy_amount = buy_amount;
	}

	public void setBuy_bean(int buy_bean) {
		this.buy_bean = buy_bean;
	}

	public void setBuy_beans(int buy_beans) {
		this.buy_beans = buy_beans;
	}

	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public void setNew_order_num(String new_order_num) {
		this.new_order_num = new_order_num;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public void setPay_type_name(String pay_type_name) {
		this.pay_type_name = pay_type_name;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public void setShelves_state(int shelves_state) {
		this.shelves_state = shelves_state;
	}

	public void setShelves_state_name(String shelves_state_name) {
		this.shelves_state_name = shelves_state_name;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
