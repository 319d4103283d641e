/*
 * Describes one product row with price, sales, club and level pricing, plus a sel flag, false by
 * default, that is not parsed and marks whether the row is chosen.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class MallBean
{
	public String	id;
	public String	name;
	public String	code;
	public String	fee;
	public String	original_cost;
	public String	logo;
	public String	saled;
	public String 	set_id;
	public String 	club_id;
	public String	club_name;
	public String	level_name;
	public int		level;
	public String	level_price;
	public String	level_bean;
	
	
	//是否已经选
	public boolean	sel	= false;
}
