/*
 * Carries one page of mall listing results together with its query (keyword, type code, brand,
 * club), a recommendation block, and the menu and ad lists for the home view; per_page defaults to
 * 20 and keyword to "".
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;

public class MallHomeInfo {

	public int per_page = 20;
	public int total;
	public int page;
	public String keyword = "";
	public String type_code;
	public String brand_id;
	public String club_id;
	public ArrayList<MallBean> datas = new ArrayList<MallBean>();

	public String recommend_msg;
	public int recommend_total;
	public ArrayList<MallBean> recommend_datas = new ArrayList<MallBean>();

	public boolean is_home = false;

	public ArrayList<HomeMenuBean> menu_datas = new ArrayList<HomeMenuBean>(); // 功能菜单
	public ArrayList<AdInfo> adv_datas = new ArrayList<AdInfo>(); // 广告

	public String getNtype() {
		// Joins type_code and brand_id with a dash, e.g. "12" and "5" give "12-5"; a null brand_id
		// appends "null", while a null type_code makes the StringBuilder constructor throw
		// NullPointerException.
		return new StringBuilder(type_code).append("-").append(brand_id).toString();
	}

}
