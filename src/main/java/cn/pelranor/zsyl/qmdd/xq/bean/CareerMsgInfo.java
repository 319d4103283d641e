/*
 * Holds one reminder about a post, as listed by PersonCareerMsgAdapter, and works out what to
 * display from the media and link fields.
 */
package cn.pelranor.zsyl.qmdd.xq.bean;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

/** 动态提醒
 */
public class CareerMsgInfo {
	public int pubType = 0;
	public String type_id;//类型
	public String web_link;//链接
	public String gf_name;//用户昵称
	public int f_gfid;//发表对象
	public int type = 1;        // 1:点赞；10：提醒我
	public int xq_id;//动态id
	public String ttime;//发布时间
	public String gf_icon;//用户头像
	public String media_url;//图片
	public String content;//文字内容
	public String comment_content;//被评论内容
	public String reply_content;//评论内容
	public String comment_id = "";//提醒内容的ID
	public String comment_gfid = "";//回复对象gfid
	public String comment_gf_name = "";//回复对象昵称
	public int del = 0; //删除状态
	public int only_show = 0;
	/**
	 * Returns the first entry of media_url split on the split_separate string. With no media, it
	 * parses the web_link JSON into a CareerLinkBean and returns its imgurl. When the link has no
	 * image either, it returns an empty string and, if content is empty, sets content to the link
	 * title, so call it before reading content.
	 */
	public String getCareer_img() {
		String img_url = "";
		ArrayList<String> url_list = TextHelper.splitToList(media_url
				, DateTimeUtils.getCurrentContext().getString(R.string.split_separate), true);
		if (url_list.size() > 0) {
			img_url = url_list.get(0);
		} else {
			CareerLinkBean web = new CareerLinkBean();
			JsonBeanUtil.populateFromJsonString(web_link, web);
			if (FormatUtils.nullToEmpty(web.imgurl).length() > 0) {
				img_url = web.imgurl;
			} else {
				content = content.length() > 0 ? content : web.title; // 当没有内容只显示文字的时候 显示链接标题
			}
		}
		return img_url;
	}

	/**
	 * 获取显示文字 提醒我做了什么
	 * @return
	 */

	public String getShowMsg() {
		// Type 10 shows the fixed reminder sentence; every other type shows comment_content as
		// stored, which may be null.
		String show = comment_content;
		if (type == 10) {
			show = DateTimeUtils.getCurrentContext().getString(R.string.career_msg_remind_me);
		}
		return show;
	}}
