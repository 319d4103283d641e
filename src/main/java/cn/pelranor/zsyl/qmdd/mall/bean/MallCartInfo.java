/*
 * Represents one cart or order line with private fields behind getters and setters, covering
 * purchase quantities as well as return details (reason, refund parameters and pictures). Most
 * accessors pass values straight through; the exceptions are getInfo and getRefund_pics, which
 * create an empty list on first use, getReason_detail and getReason_type, which go through
 * FormatUtils.nullToEmpty, and getSale_post, which computes a value.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.RefundParamBean;

import java.util.ArrayList;

import app.text.FormatUtils;

public class MallCartInfo
{
	/**
	 * supplier_id, product_price, purpose, ship_amount and total_sales start as non-null strings;
	 * every other String field starts as null.
	 */
	private String		supplier_id	= "0";
	private String		product_data_id;
	private String		product_name;
	private String		product_attr;
	private String		product_pic;
	private String		product_price	= "0.00";
	private String		post_price;				//购买商品的运费
	private int			use_beans	= 0;		//本次使用的乐豆
	private int			bought_count;			//已购买的商品数量
	private int			num;					//商品数量
	private String		car_id;
	private String		purpose     = "0";
	private String		use_lh;
	private String		order_type;
	private String		product_id;
	private int			change_num	= 0;
	private String 		order_source;
	/**
	 * project_id is an int here, whereas MallCarBean and MallAddOrderProductBean keep project_id
	 * as a String.
	 */
	private int			project_id	= 0;
	private String 		code;					//商品编号
	private String 		unit;					//商品规格
	private int			count		= 0;
	private int			re_count	= 0;
	private int			xsqg_count	= 0;
	private int			lh_count	= 0;
	private boolean		select		= false;
	private String		supplier_name;
	private boolean		delete		= false;
	private String		ship_amount	= "0.00";
    private String 		total_sales  = "0.00";	//销售额
	private int 		sale_max;				//限购最大数量
	private String		return_float;			//退货最大金额浮动
	private int			reason_type_id		= 0;	//退货样品类型
	private String		reason_detail;			//退货样品描述
	private String		reason_type;			//退货样品类型
	/**
	 * buytype and sale_show_id are public and have no accessors, so callers read and write them
	 * directly.
	 */
	public String		buytype;				//商品购买类型(立即购买 or 限时抢购)
	public int			sale_show_id;
	/**
	 * info has package access and may be null; read it through getInfo to always get a list.
	 */
	ArrayList<MallGoodsTypePostInfo>		info;		//运费信息
	private RefundParamBean refund_param;					//退货的参数
	private ArrayList<String> refund_pics;				//退货的图片
	
    
    
	/**
	 * Accumulates into change_num, e.g. from 0, adding 2 then -1 leaves 1; setChange_num
	 * overwrites the value instead.
	 */
	public void addChange_num(int change_num)
	{
		this.change_num += change_num;
	}
	
	public int getBought_count()
	{
		return bought_count;
	}
	
	public String getCar_id()
	{
		return car_id;
	}
	
	public int getChange_num()
	{
		return change_num;
	}

	public String getCode()
	{
		return code;
	}
	
	public int getCount()
	{
		return count;
	}
	
	/**
	 * Creates and keeps an empty list when info is null, so items a caller adds to the returned
	 * list stay on this object.
	 */
	public ArrayList<MallGoodsTypePostInfo> getInfo()
	{
		if(info == null)
		{
			info = new ArrayList<MallGoodsTypePostInfo>();
		}
		return info;
	}

	public int getLh_count()
	{
		return lh_count;
	}
	
	public int getNum()
	{
		return num;
	}
	
	public String getOrder_source()
	{
		return order_source;
	}
	
	public String getOrder_type()
	{
		return order_type;
	}

	public String getPost_price()
	{
		return post_price;
	}
	
	public String getProduct_attr()
	{
		return product_attr;
	}
	
	public String getProduct_data_id()
	{
		return product_data_id;
	}
	
	public String getProduct_id()
	{
		return product_id;
	}
	
	public String getProduct_name()
	{
		return product_name;
	}
	
	public String getProduct_pic()
	{
		return product_pic;
	}

	public String getProduct_price()
	{
		return product_price;
	}
	
	public int getProject_id()
	{
		return project_id;
	}
	
	public String getPurpose()
	{
		return purpose;
	}
	
	public int getRe_count()
	{
		return re_count;
	}
	
	public String getReason_detail()
	{
		return FormatUtils.nullToEmpty(reason_detail);
	}
	
	public String getReason_type()
	{
		return FormatUtils.nullToEmpty(reason_type);
	}

	public int getReason_type_id()
	{
		return reason_type_id;
	}


	/**
	 * Unlike getRefund_pics, this getter creates nothing and returns null until setRefund_param is
	 * called.
	 */
	public RefundParamBean getRefund_param()
	{
		return refund_param;
	}

	/**
	 * Creates the picture list on first use, the same way getInfo does; after setRefund_pics(null)
	 * the next call starts a new empty list.
	 */
	public ArrayList<String> getRefund_pics()
	{
		if (refund_pics == null)
		{
			refund_pics = new ArrayList<String>();
		}
		return refund_pics;
	}

	public String getReturn_float()
	{
		return return_float;
	}
	
	public int getSale_max()
	{
		return sale_max;
	}
	
	/**
	 * Multiplies post_price by num, e.g. post_price "10" and num 2 give 20, which
	 * FormatUtils.formatDecimal then formats.
	 */
	public String getSale_post()
	{
		return FormatUtils.formatDecimal(FormatUtils.parseDouble(post_price) * num);
	}

	public String getShip_amount()
	{
		return ship_amount;
	}
	
	public String getSupplier_id()
	{
		return supplier_id;
	}
	
	public String getSupplier_name()
	{
		return supplier_name;
	}
	
	public String getTotal_sales()
	{
		return total_sales;
	}

	public String getUnit()
	{
		return unit;
	}
	
	public int getUse_beans()
	{
		return use_beans;
	}
	
	public String getUse_lh()
	{
		return use_lh;
	}
	
	public int getXsqg_count()
	{
		return xsqg_count;
	}

	public boolean isDelete()
	{
		return delete;
	}
	
	public boolean isSelect()
	{
		return select;
	}
	
	public void setBought_count(int bought_count)
	{
		this.bought_count = bought_count;
	}

	public void setCar_id(String car_id)
	{
		this.car_id = car_id;
	}
	
	/**
	 * Overwrites the accumulated value; passing 0 clears whatever addChange_num has added.
	 */
	public void setChange_num(int change_num)
	{
		this.change_num = change_num;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void setDelete(boolean delete)
	{
		this.delete = delete;
	}
	
	/**
	 * Replaces the list reference; passing null makes the next getInfo call create a fresh empty
	 * list.
	 */
	public void setInfo(ArrayList<MallGoodsTypePostInfo> info)
	{
		this.info = info;
	}

	public void setLh_count(int lh_count)
	{
		this.lh_count = lh_count;
	}
	
	public void setNum(int num)
	{
		this.num = num;
	}

	public void setOrder_source(String order_source)
	{
		this.order_source = order_source;
	}

	public void setOrder_type(String order_type)
	{
		this.order_type = order_type;
	}

	public void setPost_price(String post_price)
	{
		this.post_price = post_price;
	}

	public void setProduct_attr(String product_attr)
	{
		this.product_attr = product_attr;
	}

	public void setProduct_data_id(String product_data_id)
	{
		this.product_data_id = product_data_id;
	}

	public void setProduct_id(String product_id)
	{
		this.product_id = product_id;
	}

	public void setProduct_name(String product_name)
	{
		this.product_name = product_name;
	}

	public void setProduct_pic(String product_pic)
	{
		this.product_pic = product_pic;
	}

	public void setProduct_price(String product_price)
	{
		this.product_price = product_price;
	}

	public void setProject_id(int project_id)
	{
		this.project_id = project_id;
	}

	public void setPurpose(String purpose)
	{
		this.purpose = purpose;
	}

	public void setRe_count(int re_count)
	{
		this.re_count = re_count;
	}

	public void setReason_detail(String reason_detail)
	{
		this.reason_detail = reason_detail;
	}

	public void setReason_type(String reason_type)
	{
		this.reason_type = reason_type;
	}

	public void setReason_type_id(int reason_type_id)
	{
		this.reason_type_id = reason_type_id;
	}
	
	public void setRefund_param(RefundParamBean refund_param)
	{
		this.refund_param = refund_param;
	}

	public void setRefund_pics(ArrayList<String> refund_pics)
	{
		this.refund_pics = refund_pics;
	}
	
	public void setReturn_float(String return_float)
	{
		this.return_float = return_float;
	}

	public void setSale_max(int sale_max)
	{
		this.sale_max = sale_max;
	}

	/**
	 * select and delete are plain flags with no link to num or change_num.
	 */
	public void setSelect(boolean select)
	{
		this.select = select;
	}

	public void setShip_amount(String ship_amount)
	{
		this.ship_amount = ship_amount;
	}

	public void setSupplier_id(String supplier_id)
	{
		this.supplier_id = supplier_id;
	}

	public void setSupplier_name(String supplier_name)
	{
		this.supplier_name = supplier_name;
	}

	public void setTotal_sales(String total_sales)
	{
		this.total_sales = total_sales;
	}
	
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	
	/**
	 * use_beans starts at 0, and the setter accepts any int with no check against count or
	 * bought_count.
	 */
	public void setUse_beans(int use_beans)
	{
		this.use_beans = use_beans;
	}
	
	public void setUse_lh(String use_lh)
	{
		this.use_lh = use_lh;
	}

	public void setXsqg_count(int xsqg_count)
	{
		this.xsqg_count = xsqg_count;
	}

}
