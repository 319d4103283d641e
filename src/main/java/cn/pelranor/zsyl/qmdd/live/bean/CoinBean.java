/*
 * Carries the live diamond balance shown to the user; every field is a string except show_coin, an
 * int that starts at zero.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class CoinBean {//直播钻石信息
	public String coin_name;
	public String coin;
	public String coin_show;
	public String coin_remainder_name;
	public String coin_logo;
	public int show_coin = 0;
}
