/*
 * Holds the paging state (page from 1, pageSize 20), the state filter, the state tabs and the
 * loaded orders for an order list.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class MallMineInfo {

	public int page = 1;
	public int pageSize = 20;
	public String state = "";
	public int total_count; // 总数
	public ArrayList<SimpleBean> state_list = new ArrayList<SimpleBean>();
	public ArrayList<MallMineBean> datas = new ArrayList<MallMineBean>();

}
