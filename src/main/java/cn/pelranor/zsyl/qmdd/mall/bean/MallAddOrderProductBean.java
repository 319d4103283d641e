/*
 * Extends MallMineProductBean with per-item order, cart and club fields, several of which
 * MallAddOrderInfo.getProductStr writes into its JSON.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class MallAddOrderProductBean extends MallMineProductBean
{
	public String order_type;
	public String purpose;
	public String order_source;
	public String project_id;
	public int set_bill = 0;
	public int use_lh = 0;
	
	public String	car_id;	//购物车id
	
	public String 	club_id;
	public String 	club_name;
}
