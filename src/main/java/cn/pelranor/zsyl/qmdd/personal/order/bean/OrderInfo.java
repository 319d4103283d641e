/*
 * Holds one order list's paging, its type and state filters with their positions and option lists,
 * and the loaded OrderBean rows in datas.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderInfo {
	public int total_count;
	public int page = 1;
	public int pageSize = 20;
	public String all_type_name;
	public String order_type = "";
	/**
	 * Positions start at -1, which is no valid list index.
	 */
	public int order_type_pos = -1;
	public String state = "";
	public int state_pos = -1;
	public String key;
	public boolean get_type = true;//true已经取了，false表示还没有取
	public ArrayList<SimpleBean> type_array = new ArrayList<SimpleBean>();
	public HashMap<String, Integer> state_map = new HashMap<String, Integer>();
	public ArrayList<SimpleBean> state_list = new ArrayList<SimpleBean>();
	public int order_state;
	public String order_type_name; 
	public ArrayList<OrderBean> datas = new ArrayList<OrderBean>();
}
