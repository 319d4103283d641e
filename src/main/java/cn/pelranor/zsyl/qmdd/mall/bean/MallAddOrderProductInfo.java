/*
 * Extends MallOrderDetailGoodsInfo with private order fields (type, purpose, source, project, cart
 * ID) and two parallel pricing sets, level_* and normal_*, reached only through plain getters and
 * setters. Nothing here computes or checks values; whatever a setter receives, the matching getter
 * returns unchanged.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailGoodsInfo;

public class MallAddOrderProductInfo extends MallOrderDetailGoodsInfo
{
	private String order_type;
	private String purpose;
	private String order_source;
	private String project_id;
	/**
	 * level_id and normal_level are ints while the matching price and bean fields are strings, so
	 * callers must parse those strings before doing arithmetic.
	 */
	private int level_id;
	private String level_price;
	private String level_bean;
	private int normal_level;
	private String normal_price;
	private String normal_bean;
	
	private String	car_id;	//购物车id
	
	/**
	 * No field here has an initializer, so until a setter runs the String getters return null and
	 * the int getters return 0.
	 */
	public String getCar_id()
	{
		return car_id;
	}

	public String getLevel_bean()
	{
		return level_bean;
	}
	
	public int getLevel_id()
	{
		return level_id;
	}
	
	public String getLevel_price()
	{
		return level_price;
	}
	
	public String getNormal_bean()
	{
		return normal_bean;
	}
		
	public int getNormal_level()
	{
		return normal_level;
	}
	
	public String getNormal_price()
	{
		return normal_price;
	}

	public String getOrder_source()
	{
		return order_source;
	}
	
	public String getOrder_type()
	{
		return order_type;
	}
	
	public String getProject_id()
	{
		return project_id;
	}
	
	public String getPurpose()
	{
		return purpose;
	}
	
	public void setCar_id(String car_id)
	{
		this.car_id = car_id;
	}

	public void setLevel_bean(String level_bean)
	{
		this.level_bean = level_bean;
	}
	
	public void setLevel_id(int level_id)
	{
		this.level_id = level_id;
	}
	
	public void setLevel_price(String level_price)
	{
		this.level_price = level_price;
	}
	
	public void setNormal_bean(String normal_bean)
	{
		this.normal_bean = normal_bean;
	}
	
	public void setNormal_level(int normal_level)
	{
		this.normal_level = normal_level;
	}
	
	public void setNormal_price(String normal_price)
	{
		this.normal_price = normal_price;
	}
		
	public void setOrder_source(String order_source)
	{
		this.order_source = order_source;
	}
	
	public void setOrder_type(String order_type)
	{
		this.order_type = order_type;
	}
	
	public void setProject_id(String project_id)
	{
		this.project_id = project_id;
	}
	
	public void setPurpose(String purpose)
	{
		this.purpose = purpose;
	}
}
