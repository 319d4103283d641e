/*
 * Holds one page of DetailMallBean products, paging counts, and the sector_id and infor_id sent as
 * request parameters.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class DetailMallInfo
{
	public int	page		= 1;
	public int	per_page	= 20;
	public int	total		= 0;
	public ArrayList<DetailMallBean>	datas	= new ArrayList<DetailMallBean>();
	
	//传参
	public String sector_id;
	public String infor_id;
}
