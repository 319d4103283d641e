/*
 * Holds the string fields of one gift, with no logic.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

//被赠送的礼物
public class LiveRewardItem {
	public String id,reward_name,reward_price,reward_code,show_price,reward_id,reward_pic,reward_gif;
}
