/*
 * Lists brands, each with id, name, logo and an unparsed sortString.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class MallBrandInfo
{
	public static class MallBrandBean
	{
		public String	id;
		public String	name;
		public String	logo;
		
		//非解析
		public String sortString;
	}
	
	public ArrayList<MallBrandBean> datas = new ArrayList<MallBrandBean>();
}
