/*
 * Plain data holder for one evaluable order: order and venue identifiers and names, service
 * pricing and club details, the evaluation text, an anonymity flag, and lists of tag marks and
 * pictures.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;

import java.util.ArrayList;

public class MyDdyEvaluateInfo {
	public String id;
	public String t_typeid_name;
	public int t_typeid;
	public String order_num;
	public String project_name;
	public String s_name;
	public String site_type_name;
	public int site_type;
	public String service_detail;
	public String service_num;
	public String service_detail_price;
	public String service_fee;
	public String club_name;
	public String club_id;
	public String service_data_name;
	public String service_data_id;
	public String service_pic;
	public String service_id;
	public String service_name;
	public String service_content;
	public String service_type;
	public int t_stypeid;
	public String t_stypeid_name;
	public String project_id;
	public String show_order_title;
	public String evaluate_content;
	public int is_anonymity;
	public String order_type_name;
	
	/**
	 * Starts empty, so an item with no marks or pictures still yields a list that can be iterated.
	 */
	public ArrayList<MarkTypeBean> mark_array = new ArrayList<MarkTypeBean>();
	
	public ArrayList<String> evaluate_pics = new ArrayList<String>();
	
}
