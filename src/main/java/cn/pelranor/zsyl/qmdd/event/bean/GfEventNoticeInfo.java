/*
 * Calendar-based event notice list extending CalendarBean, paged from page 1 at 10 per page, with
 * GameBean rows and project filter choices.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.CalendarBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class GfEventNoticeInfo extends CalendarBean {

	public int page = 1;
	public int per_page = 10;
	public int total_count = 0;
	public ArrayList<EventTabInfo.GameBean> datas = new ArrayList<>();
	public String project_id;
	public String project_title;
	public ArrayList<SimpleBean> project_array=new ArrayList<>();
}
