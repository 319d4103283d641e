/*
 * Pages through the live notices of one notice type, extending CalendarBean with type tabs, paging
 * counters starting at page 1 with 10 per page, and LiveBean rows.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.CalendarBean;

import java.util.ArrayList;

public class LiveNoticeInfo extends CalendarBean {//直播通知数据
	public ArrayList<LiveTabInfo> type_datas = new ArrayList<LiveTabInfo>();
	public int page = 1;
	public int per_page = 10;
	public int total_count=0;
	public String notice_type_id;
	public String notice_type_name;
	public ArrayList<LiveBean> datas = new ArrayList<LiveBean>();
	public LiveStateBean stateBean;
}
