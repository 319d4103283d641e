/*
 * Holds a page of review data: the total, the rating percentage, the comment type choices and the
 * MallDiscussInfo entries, with sel_type starting at 0.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import cn.pelranor.zsyl.qmdd.bean.MallDiscussInfo;

import java.util.ArrayList;

public class EvaluateInfo {
	public int total;
	public int order_type;
	public String percent;
	public ArrayList<SimpleBean> comment_type = new ArrayList<SimpleBean>();
	public String service_id;
	public int sel_type = 0;
	public int server_type;
	public ArrayList<MallDiscussInfo> datas = new ArrayList<MallDiscussInfo>();
	
}
