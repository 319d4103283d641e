/*
 * Holds rank-board data: a selected position, a list of RankTypeInfo boards, and filter settings
 * as JSON text and as a map.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class GfRankInfo {
	public int      type_id;
	public int      sel_pos;// 选中排行榜位置
	public String      in_id;
	public ArrayList<RankTypeInfo> type = new ArrayList<RankTypeInfo>();// 各类榜
	public String filter_json;
	public HashMap<String,String> filter;
}
