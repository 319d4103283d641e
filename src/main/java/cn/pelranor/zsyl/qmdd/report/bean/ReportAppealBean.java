/*
 * Holds an appeal against a report, with the same picture, detail, handling and status fields as
 * the detail record.
 */
package cn.pelranor.zsyl.qmdd.report.bean;

/**
 * 举报申诉Bean
 */

public class ReportAppealBean {

	public String id;
	public String report_pic;
	public String report_detail;
	public String state_time;
	public String handle;
	public String audit_status;
	public String audit_status_name;
	public String add_time;

}
