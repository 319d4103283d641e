/*
 * Pages through a live stream's mall products, holding MallBean rows, paging counters and an
 * untyped obj field.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;

import java.util.ArrayList;

public class LiveMallInfo {
	public int page = 1;
	public int per_page = 20;
	public int total = 0;
	public Object obj;

	public String live_id;
	public ArrayList<MallBean> datas = new ArrayList<MallBean>();
}
