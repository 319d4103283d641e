/*
 * Holds a page of merchant reviews: totals and per-rating counts, the review type choices, and the
 * list of DetailEvaluateBean entries to show.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

/**
 * 商家评论信息
 */
public class DetailEvaluateInfo {

	public int order_type;
	public int evaluate_total;		//评论总量
	public int evaluate_1_num;
	public int evaluate_23_num;
	public int evaluate_45_num;
	public String percent;			//好评率
	public String communication_star;
	public String communication_praise;
	public int sel_type = 0;		//查看评论类型，默认为0
	public int server_type;			//服务类型
	public ArrayList<MarkTypeBean> mark_array = new ArrayList<>();
	public ArrayList<SimpleBean> comment_type = new ArrayList<>();
	public String service_id;		//服务ID
    public ArrayList<DetailEvaluateBean> evaluate_datas = new ArrayList<>();

	//评论详情
	public static class DetailEvaluateBean {
		/**
		 * The identifying and text fields start as empty strings and imgs as an empty list, while
		 * club_reply_html, json_attr and the rating fields start as null.
		 */
		public String id = "";
		public String goods_id = "";
		public String gf_name = "";
		public int gf_id = 0;
        public int gf_account = 0;
		public String gf_icon = "";
		public String evaluate_time = "";
		public String order_date = "";
		public String evaluate_info = "";
		public String club_reply_html;
		public String communication_star;
		public String communication_praise;
		public String json_attr;
		public String percent;
		public ArrayList<String> imgs = new ArrayList<String>();
	}

}
