/*
 * Holds the options and limits for filing a report. Both type lists start as empty lists rather
 * than null. The picture limits default to none optional and at most five in total.
 */
package cn.pelranor.zsyl.qmdd.report.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;

/**
 * 举报Bean
 */

public class ReportInfo {

	public ArrayList<BaseTypeInforBean> type_array = new ArrayList<BaseTypeInforBean>();
	public ArrayList<BaseTypeBean> infringed_type = new ArrayList<BaseTypeBean>();
	public String type_id = "";
	public String trends_id ;
	public int report_type;
	public String report_str;
	public int rtype_id; // 积分返回参数
	public int pic_select = 0; // 可选图片
	public int total_sel = 5; //最大张数
	public int the_infringed_type;//侵权类型
	public int idcard_sel;//被侵身份证重要性
}
