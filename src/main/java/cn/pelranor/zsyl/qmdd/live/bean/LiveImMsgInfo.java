/*
 * Holds a live room's IM messages alongside a string-keyed integer map and two int message ids.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveImMsgInfo {//直播IM数据
	public String live_id;
	public ArrayList<LiveImMsgBean> data = new ArrayList<LiveImMsgBean>();
	public HashMap<String,Integer> map = new HashMap<String,Integer>();

	public int min_id,now_id;
}
