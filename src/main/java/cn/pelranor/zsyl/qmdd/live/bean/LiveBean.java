/*
 * Holds one row of a live list; every value is a string except the state and RTMP fields, which
 * are ints starting at zero.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class LiveBean {//直播列表数据
	public String id;
	public String logo;
	public String live_type;
	public String title;
	public String fee;
	public String club_id;
	public String club_name;
	public String live_date;
	public String live_start;
	public String live_end;
	public String online_num;
	public String watch_total;
	public String state_name;
	public int state_id = 0;

	public int is_rtmp = 0;
}
