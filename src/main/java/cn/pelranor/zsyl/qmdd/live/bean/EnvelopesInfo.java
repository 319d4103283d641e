/*
 * Groups a live program's red-envelope options with rule text, price bounds, images and notices,
 * plus the user's custom sign-up choice held in the fields at the end.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

public class EnvelopesInfo {//直播红包数据
	public ArrayList<EnvelopesBean> data = new ArrayList<EnvelopesBean>();
	public String live_id;
	public String live_program_id;
	public String rule_content_html;
	public String min_price;
	public String max_price;
	public String reward_pic;
	public String reward_gif;
	public String rule_name;
	public String rule_url;
	public String input_notify;
	public String area_notify;

	//直播自定义红包报名信息
	public int sign_pos = 0;

	/**
	 * Starts null; no envelope option is set by default.
	 */
	public EnvelopesBean ene_bean = null;

	public int sign_gfid = 0;
	public String sign_gficon;
	public String sign_gfname;
}
