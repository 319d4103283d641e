/*
 * Carries one live IM message for display, adding two audio fields and an envelope amount to the
 * message fields.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class LiveMsgBean {//直播IM消息数据
	public String id,live_id,live_program_id;
	public String content;
	public String gficon;
	public String gfnich;
	public int gfid;
	public String img;
	public String reward_actor,reward_actor_name;
	public String reward_gfid,reward_gfname,reward_gif;
	public int reward_num;
	public String audio_time;
	public String msg,title;
	public String msg_tag;
	public int type;
	public boolean audio_bf = false;
	public int audio_zt = 0;
	public String coin;

	public String envelope_amount;
	
	/**
	 * Prefers reward_actor_name, then reward_gfname, else an empty string; both must be non-null,
	 * since only their length is checked.
	 */
	public String reward_str(){
		if(reward_actor_name.length()>0){
			return reward_actor_name;
		}else if(reward_gfname.length()>0){
			return reward_gfname;
		}else{
			return "";
		}
	}
}
