/*
 * Carries the state of an order being placed: the selected goods, the delivery address, fee and
 * bean totals, and invoice settings. Callers fill the fields directly or through the setters, then
 * call getAddressStr and getProductStr to turn the address and goods into JSON strings passed
 * through TextHelper.encodeBase64String. Several accessor names differ from the fields they touch,
 * so read the field name, not the method name, to see which value is used.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallAddOrderInfo
{
	public ArrayList<MallAddOrderProductBean>	goods		= new ArrayList<MallAddOrderProductBean>();
	public MallAddressInfo						address_info= null;	//收货地址
	public int									set_address = 0;			//是否需要跳入制定地址设置
	public String									count;			//订单总数量
	public String									insurance_fee = "0";	//服务商佣金
	public String									logistics_freight = "0";	//物流运费
	public String									post_fee	= "";			//商品运费
	public String									coupon		= "";			//优惠金额
	public String									total_fee   = "0";		//商品合计
	public String									pay_fee   = "0";		//现金支付
	public int									user_beans  = 0;		//用户乐豆数
	public int									total_bean  = 0;		//支付乐豆
	public String									bean_discount  = "";	//乐豆抵现
	public String									show_total; 		//放回的总金额
	public String									show_post;		//运费显示
	
	public String 	leave_a_message;
	public int		from_gfid;				//当前实际用户ID
	
	//传参不使用
	public String	products_json;
	public String	product_id;
	public String	project_id;
	public String	purpose;
	public String	buy_level;
	public String	order_source;
	public String	invoice_json;
	public int		is_invoice = 0;
	public String	invoice_sel;
	public String	invoice_str;
	public String	invoice_category;
	
	/**
	 * Builds a JSON object with recipient name, address, region code, mobile phone and zipcode
	 * from address_info; with no address set, no object is built.
	 */
	public String getAddressStr()
	{
		JSONObject jo = null;
		if (address_info != null)
		{
			jo = new JSONObject();
			JsonBeanUtil.putString(jo, "rec_name", address_info.getConsignee());
			JsonBeanUtil.putString(jo, "rec_address", address_info.getAddress());
			JsonBeanUtil.putString(jo, "rec_code", address_info.getRegion_id());
			JsonBeanUtil.putString(jo, "rec_phone", address_info.getPhone_mob());
			JsonBeanUtil.putString(jo, "zipcode", address_info.getZipcode());
		}
		// A null address gives the encoding of an empty string rather than of an empty JSON
		// object, so no address keys are sent at all.
		return TextHelper.encodeBase64String(jo == null ? "" : jo.toString());
	}
	
	/**
	 * Writes one JSON entry per item in goods, in list order; an empty goods list gives the
	 * encoding of an empty JSON array.
	 */
	public String getProductStr()
	{
		JSONArray ja = new JSONArray();
		for (MallAddOrderProductBean bean : goods)
		{
			JSONObject jo = new JSONObject();
			JsonBeanUtil.putString(jo, "car_id", bean.car_id);
			JsonBeanUtil.putString(jo, "order_type", bean.order_type);
			JsonBeanUtil.putString(jo, "product_id", bean.product_id);
			JsonBeanUtil.putObject(jo, "buy_count", bean.count);
			JsonBeanUtil.putString(jo, "purpose", bean.purpose);
			JsonBeanUtil.putString(jo, "order_source", bean.order_source);
			JsonBeanUtil.putString(jo, "project_id", bean.project_id);
			// The buy_level key is filled from each item's use_lh; the buy_level field of this
			// class is never read here.
			JsonBeanUtil.putObject(jo, "buy_level", bean.use_lh);
			JsonBeanUtil.putString(jo, "buy_price", bean.product_price);
			JsonBeanUtil.putObject(jo, "buy_beans", bean.product_bean);
			// The single order-level message is copied into every product entry, so each entry
			// repeats the same text.
			JsonBeanUtil.putString(jo, "leave_a_message", leave_a_message);
			ja.put(jo);
		}
		return TextHelper.encodeBase64String(ja.toString());
	}

	public MallAddressInfo getAddress_info()
	{
		return address_info;
	}

	public ArrayList<MallAddOrderProductBean> getGoods()
	{
		return goods;
	}

	public String getInsurance_fee()
	{
		return insurance_fee;
	}

	public String getLogistics_freight()
	{
		return logistics_freight;
	}

	/**
	 * Reads total_bean, just as getPay_total reads pay_fee and setBean_price writes bean_discount;
	 * no pay_beans, pay_total or bean_price field exists.
	 */
	public int getPay_beans()
	{
		return total_bean;
	}

	public String getPay_total()
	{
		return pay_fee;
	}

	public String getPost_fee()
	{
		return post_fee;
	}

	public int getSet_address()
	{
		return set_address;
	}

	public String getTotal_fee()
	{
		return total_fee;
	}

	public void setAddress_info(MallAddressInfo address_info)
	{
		this.address_info = address_info;
	}

	public void setBean_price(String bean_price)
	{
		this.bean_discount = bean_price;
	}

	public void setGoods(ArrayList<MallAddOrderProductBean> goods)
	{
		this.goods = goods;
	}

	public void setInsurance_fee(String insurance_fee)
	{
		this.insurance_fee = insurance_fee;
	}

	public void setLogistics_freight(String logistics_freight)
	{
		this.logistics_freight = logistics_freight;
	}

	public void setPay_beans(int total_bean)
	{
		this.total_bean = total_bean;
	}

	public void setPay_total(String pay_total)
	{
		this.pay_fee = pay_total;
	}

	public void setPost_fee(String post_fee)
	{
		this.post_fee = post_fee;
	}

	public void setSet_address(int set_address)
	{
		this.set_address = set_address;
	}

	public void setTotal_fee(String total_fee)
	{
		this.total_fee = total_fee;
	}
}
