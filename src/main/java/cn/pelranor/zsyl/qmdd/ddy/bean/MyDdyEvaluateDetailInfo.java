/*
 * Carries one submitted evaluation as read back for display: its text, time and pictures, the
 * evaluated service and club, and its tag marks.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;

import java.util.ArrayList;

public class MyDdyEvaluateDetailInfo {
	public String id;
	public String evaluate_info;
	public String evaluate_time;
	public String service_content;
	public String service_fee;
	public String show_order_title;
	public String service_pic;
	public String service_name;
	public String order_type_name;
	public int t_typeid;
	public String service_type;
	public String club_id;
	public String club_name;
	public String service_show_html;
	
	public int project_id;
	
	/**
	 * Both lists start empty rather than null, so readers can loop over them directly.
	 */
	public ArrayList<MarkTypeBean> mark_array = new ArrayList<MarkTypeBean>();
	
	public ArrayList<String> evaluate_pics = new ArrayList<String>();
}
