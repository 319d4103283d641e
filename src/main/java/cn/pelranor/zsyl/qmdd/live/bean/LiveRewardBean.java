/*
 * Extends SimpleBean with a code string and a gift list that starts empty rather than null.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

//被赠送礼物的集合
public class LiveRewardBean extends SimpleBean {
	public String code;
	public ArrayList<LiveRewardItem> gift_data=new ArrayList<>();
}
