/*
 * Lists one product of the live mall, with name, logo, original cost and fee as strings.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class LiveMallBean {//直播商品列表
	public String id;
	public String name;
	public String logo;
	public String original_cost;
	public String fee;
}
