/*
 * Holds a keyword-filtered page of collected clubs, each with a subscriber count, a tag and a list
 * of goods summaries.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class MallCollectClubInfo
{
	public static class MallCollectClubBean
	{
		public String			id;
		public String			name;
		public String			logo;
		public String			subscribes;
		public String			club_id;
		public String			club_name;
		public String			tag_name;
		public String			time;										//非解析，创建时间
		public ArrayList<SimpleBean>		goods	= new ArrayList<SimpleBean>();
	}
	
	public int										total;
	public int										per_page	= 20;
	public int										page		= 1;
	/**
	 * keyword starts as an empty string and page as 1, with 20 items per page.
	 */
	public String 									keyword		= "";
	public ArrayList<MallCollectClubBean>			datas		= new ArrayList<MallCollectClubBean>();
}
