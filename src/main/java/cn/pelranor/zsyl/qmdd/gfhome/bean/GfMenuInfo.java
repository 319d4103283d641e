/*
 * Holds the state of one paged menu listing as plain public fields: the menu lists, identifiers,
 * notice texts and paging counters. It has no behaviour of its own.
 */
package cn.pelranor.zsyl.qmdd.gfhome.bean;

import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;

import java.util.ArrayList;

public class GfMenuInfo {
	public int start_pos=0;
	public ArrayList <GfMenuBean> menu_array=new ArrayList<GfMenuBean>();
	public ArrayList <GfMenuBean> show_array=new ArrayList<GfMenuBean>();
	public String sector_id;
	public String set_id;
	public String edit_notice;
	public String up_notice;
	public String down_notice;
	public String show_notice;
	public String setting_name;
	public String setting_noitfy;
	public boolean reset=false;
	public int total;
	public int type_pos=-1;
	public int old_type_pos;
	/**
	 * Pages count from 1, and every page request uses the fixed size of 20.
	 */
	public int page=1;
	public final int per_page=20;
}
