/*
 * Holds one report entry of the list; MyReportAdapter shows code, the three name fields,
 * connect_title and add_time, and passes id to the detail screen.
 */
package cn.pelranor.zsyl.qmdd.report.bean;

public class MyReportBean {

	public String id;
	public String code;
	public int report_type;
	public String report_type_name;
	public String connect_id;
	public String connect_title;
	public String report_content;
	public String report_reason;
	public String report_reason_name;
	public String audit_status;
	public String audit_status_name;
	public String add_time;

}
