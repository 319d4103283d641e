/*
 * Groups MallCartInfo lines under one supplier, with postage, goods and bean subtotals held as
 * strings and delete and select flags that start false.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class MallCartListInfo
{
	private String								postage_fee	= "0.00";
	private String								goods_fee	= "0.00";
	private String								goods_bean	= "0";
	private String								supplier_id	= "0";
	private String								supplier_name;
	/**
	 * Starts as an empty list, so getGoods returns null only if setGoods was passed null.
	 */
	private ArrayList<MallCartInfo>	goods		= new ArrayList<MallCartInfo>();
	private boolean								delete		= false;
	private boolean								select		= false;
	
	/**
	 * Returns the held list itself, so adding or removing items through it changes this group.
	 */
	public ArrayList<MallCartInfo> getGoods()
	{
		return goods;
	}
	
	public String getGoods_bean()
	{
		return goods_bean;
	}
	
	public String getGoods_fee()
	{
		return goods_fee;
	}
	
	public String getPostage_fee()
	{
		return postage_fee;
	}
	
	public String getSupplier_id()
	{
		return supplier_id;
	}
	
	public String getSupplier_name()
	{
		return supplier_name;
	}
	
	public boolean isDelete()
	{
		return delete;
	}
	
	public boolean isSelect()
	{
		return select;
	}
	
	public void setDelete(boolean delete)
	{
		this.delete = delete;
	}
	
	/**
	 * Keeps the caller's list rather than a copy, so later changes the caller makes to that list
	 * show up here.
	 */
	public void setGoods(ArrayList<MallCartInfo> goods)
	{
		this.goods = goods;
	}
	public void setGoods_bean(String goods_bean)
	{
		this.goods_bean = goods_bean;
	}
	
	public void setGoods_fee(String goods_fee)
	{
		this.goods_fee = goods_fee;
	}
	
	public void setPostage_fee(String postage_fee)
	{
		this.postage_fee = postage_fee;
	}
	
	public void setSelect(boolean select)
	{
		this.select = select;
	}
	
	public void setSupplier_id(String supplier_id)
	{
		this.supplier_id = supplier_id;
	}
	
	public void setSupplier_name(String supplier_name)
	{
		this.supplier_name = supplier_name;
	}

}
