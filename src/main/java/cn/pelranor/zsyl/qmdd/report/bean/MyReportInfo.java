/*
 * One page of a report list, defaulting to 20 per page, page 1 and total 0.
 */
package cn.pelranor.zsyl.qmdd.report.bean;

import java.util.ArrayList;

public class MyReportInfo {

	public ArrayList<MyReportBean> data = new ArrayList<MyReportBean>();
	public int per_page = 20;
	public int page = 1;
	public int total = 0;
}
