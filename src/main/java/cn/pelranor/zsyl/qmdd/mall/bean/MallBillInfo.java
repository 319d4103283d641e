/*
 * Holds invoice choices and their option list; the backend JSON goes in invoice_json, while the
 * *_name fields and set_invoice_category are not parsed.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;

public class MallBillInfo
{
	public String								invoice_sel;
	public int									company_personer;		//等于 1 公司
	public int									invoice_category;
	public String								invoice_json;			//传回后台的json
	public ArrayList<BaseTypeInforBean>			datas	= new ArrayList<BaseTypeInforBean>();
	
	//非解析
	public String								company_personer_name;
	public String								invoice_category_name;
	public String								set_invoice_category;	//设置发票类型
}
