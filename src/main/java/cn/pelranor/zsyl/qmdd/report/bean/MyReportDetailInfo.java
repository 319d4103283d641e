/*
 * Extends a list entry with the detail screen's picture, handling and appeal fields, plus a nested
 * ReportAppealBean.
 */
package cn.pelranor.zsyl.qmdd.report.bean;

public class MyReportDetailInfo extends MyReportBean{

	public String report_pic;
	public String report_detail;
	public int control;
	public String control_id;
	public String control_name;
	public String state_time;
	public String handle;
	public String report_title;
	public String appeal_title;
	public int is_appeal = 0;
	/**
	 * This field hides the inherited audit_status_name, so reads through a MyReportBean reference
	 * see the parent's field.
	 */
	public String audit_status_name;
	public ReportAppealBean appealBean;
	
}
