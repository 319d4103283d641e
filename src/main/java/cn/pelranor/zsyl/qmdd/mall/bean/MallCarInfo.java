/*
 * Models a shopping cart page: goods, postage and bean totals, paging fields, and a list of
 * MallCarClub groups that each hold MallCarBean items. The constructors seed money strings with
 * "0.00" and bean strings with "0", so amounts can be shown before any data arrives.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

import app.text.FormatUtils;

public class MallCarInfo
{	
	public String						none_postage_fee;	//满多少包邮
	public int							user_beans;
	
	public String						goods_fee;
	public String						postage_fee;
	public String						goods_bean;
	
	public int							page;
	public int							total;
	public int							per_page	= 20;
	public String						disabled_id;
	public int							now_total;
	
	/**
	 * post has no initializer and stays null until assigned, unlike datas, which starts as an
	 * empty list.
	 */
	public ArrayList<MallGoodsTypePostInfo> post;
	public ArrayList<MallCarClub>		datas		= new ArrayList<MallCarInfo.MallCarClub>();
	
	public MallCarInfo()
	{
		postage_fee = "0.00";
		goods_fee = "0.00";
		goods_bean = "0";
		none_postage_fee = "";
	}

	/**
	 * Groups cart items under one supplier, with its own subtotals and delete and select flags
	 * that start false.
	 */
	public static class MallCarClub
	{
		public String						supplier_id;
		public String						supplier_name;
		public String						postage_fee;
		public String						goods_fee;
		public String						goods_bean;
		public int							disabled;
		
		public ArrayList<MallCarBean>		goods;
		public boolean						delete;
		public boolean						select;
		
		public MallCarClub()
		{
			postage_fee = "0.00";
			goods_fee = "0.00";
			goods_bean = "0";
			supplier_id = "0";
			goods = new ArrayList<MallCarInfo.MallCarBean>();
			delete = false;
			select = false;
		}
	}
	
	/**
	 * One cart item, with separate quantity counters per purchase kind, a purchase limit, postage
	 * options and a disabled status code.
	 */
	public static class MallCarBean
	{
		public String	car_id;
		public String	order_type;
		public String	order_source;
		public String	project_id;
		public String	use_lh;
		public String 	product_id;
		public String 	product_code;
		public String 	fx_product_id;
		public String 	product_ico;
		public String 	product_title;
		public String 	product_price = "0.00";				//市场价格
		public int 		sale_show_id;
		public String  	total_sales  = "0.00";	//销售额
		public String 	buy_type;
		public int		num = 0;					//商品数量
		public int		cnum;
		public int 		quantity;					//库存
		public int		bought_count;
		public int 		count = 0;					//乐豆购买数量
		public int 		re_count  = 0;				//现金购买数量
		public int 		xsqg_count  = 0;			//限时抢购数量
		public int 		lh_count  = 0;				//乐豆履约数量
		public int 		beans;					//乐豆数量
		public String 	binding_id;				//关联商品id
		public String	json_attr;
		public String	if_buy;
		public String	set_details_id;
		public int 		purpose;
		public int 		sale_max = 0;				//限购最大数量
		public ArrayList<MallGoodsTypePostInfo>	post_array	= new ArrayList<MallGoodsTypePostInfo>();
		public String supplier_id;	//服务商id
		public String supplier_name; //(服务商)
		public String ship_price;	//运费
		public String ship_amount = "0.00";	//总运费
		public String post_price;
		
		public int 		disabled;				//0没有问题，1售罄，2库存不足，3已下架，4超出限购
		public String		disabled_notice;		//不能购买的提示语
		
		//非解析
		public boolean sel;
		public boolean delete = false;
		
		//数量变量
		public int		change_num = 0;
		
		/**
		 * Multiplies post_price by num and formats the result; for post_price "2.5" and num 3 the
		 * value formatted is 7.5.
		 */
		public String getSale_post()
		{
			return FormatUtils.formatDecimal(FormatUtils.parseDouble(post_price) * num);
		}
		
		
		/**
		 * Adds to change_num rather than replacing it, so a negative argument lowers it; nothing
		 * here resets it.
		 */
		public void addChange_num(int change_num)
		{
			this.change_num += change_num;
		}
	}
}
