/*
 * One page of servant selection results, with paging fields (page 1 and 20 per page by default),
 * the chosen club, type and project, and the type and project option lists.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

import java.util.ArrayList;

/**
 * 企业项目服务者选择
 */
public class ApplyBandClubServantSelectInfo {
	public String msg;
	public ArrayList<ApplyBandClubServantSelectBean> array=new ArrayList<ApplyBandClubServantSelectBean>();
	public int get_menu = 1;
	public int total;
	public int page = 1;
	public int per_page = 20;
	public String club_id;
	public String club_name;
	public int type_id=0;
	public String type_name;
	public int project_id=0;
	public String project_name;
	public ArrayList<BaseTypeBean>type_list=new ArrayList<BaseTypeBean>();
	public ArrayList<BaseTypeBean>project_list=new ArrayList<BaseTypeBean>();
}
