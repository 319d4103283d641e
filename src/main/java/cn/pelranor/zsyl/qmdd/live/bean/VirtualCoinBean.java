/*
 * Holds the string fields of one virtual coin option, with no logic.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class VirtualCoinBean {
	public String id,code,recharge_amount,shopping_beans,exchange_num,shopping_price;
}
