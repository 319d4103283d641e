/*
 * Holds a keyword-filtered page of collected products plus an unparsed sel_map from string keys to
 * integers; page starts at 0.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class MallCollectInfo
{
	public int							total;
	public int 							page;
	public int							per_page	= 20;
	public String 						keyword 	= "";
	public ArrayList<MallBean>			datas 		= new ArrayList<MallBean>();
	
	//非解析
	public HashMap<String, Integer>		sel_map	= new HashMap<String, Integer>();
}
