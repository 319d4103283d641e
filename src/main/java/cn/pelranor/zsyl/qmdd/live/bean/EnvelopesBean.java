/*
 * Describes one red-envelope reward option by id, name, code and price, all kept as strings.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class EnvelopesBean{//直播红包数据
	public String id;
	public String reward_id;
	public String reward_name;
	public String reward_code;
	public String reward_price;
}
