/*
 * Carries one live IM message with sender, reward, audio, envelope and coin fields.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class LiveImMsgBean {//直播IM数据
	public String id,live_id,live_program_id;
	public String content;
	public String gficon;
	public String gfnich;
	public int gfid;
	public String img;
	public String reward_actor,reward_actor_name;
	public String reward_gfid,reward_gfname,reward_gif;
	public int reward_num;
	public String audio_time,audio_path,envelope_amount;
	public String msg,title;
	public String msg_tag;
	public int type;
	public String coin;
	public int msg_id;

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
