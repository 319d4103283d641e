/*
 * Holds one page of the live hall: filter state from FilterInfo, live rows, ads, a search keyword
 * and paging counters starting at page 1 with 20 per page.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;

import java.util.ArrayList;

public class GfLiveInfo extends FilterInfo {//直播大厅数据
	public LiveStateBean stateBean;
	public ArrayList<LiveBean> data = new ArrayList<LiveBean>();
	public ArrayList<AdInfo> adver = new ArrayList<AdInfo>();
	
	public String keyword = "";
	public int page = 1;
	public int per_page = 20;
	/**
	 * Starts at -1 rather than 0, a value no real count takes.
	 */
	public int total = -1;
}
