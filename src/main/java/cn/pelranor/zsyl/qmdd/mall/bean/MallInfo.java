/*
 * Holds the mall screen's state: the selected tab index type_pos (default 0), the cart count,
 * menus, ads, tab entries, and a map from a string key to a MallHomeList.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;

import app.mall.MallHomeList;

public class MallInfo {

	public int type_pos = 0;
	public int cart_num = 0; // 购物车商品数
	public String id;
	public ArrayList<HomeMenuBean> menu_datas = new ArrayList<HomeMenuBean>(); // 功能菜单
	public ArrayList<AdInfo> adv_datas = new ArrayList<AdInfo>(); // 广告
	public ArrayList<MallTypeShow> menu_array = new ArrayList<MallTypeShow>();

	public HashMap<String, MallHomeList> view_map = new HashMap<String, MallHomeList>(); // 显示列表

}
