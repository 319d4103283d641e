/*
 * Holds the string fields of one reward record plus an integer interact_type, with no behaviour.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

//提交打赏的数据
public class RewardBean {
	public String pay_total,reward_pic,live_program_title,pay_time,live_reward_gf_name,live_reward_actor_name,live_reward_num,live_reward_name,live_reward_price;
	public int interact_type;
}
