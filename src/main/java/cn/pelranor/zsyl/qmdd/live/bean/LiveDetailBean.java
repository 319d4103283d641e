/*
 * Holds one live stream's detail fields and derives its current state from the program start and
 * end times. getState writes program_type and, in two of its three cases, show_live, so any call
 * to StateChange or LiveUrl refreshes them. LiveUrl returns the FLV or HLS source only for state 1
 * with live_style 1, and otherwise returns playback_url.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import java.util.ArrayList;

import app.dateutil.DateUtil;

public class LiveDetailBean {//直播详细数据
	public String logo,live_type,title,live_start,live_end;
	public String program_id, program_title, program_start_time, program_end_time;
	public String intro,live_source_rtmp_h,live_source_hls_h,live_source_flv_h,live_im_key;
	public String address,live_type_name,live_style_name;
	public int is_rtmp=0,is_online=0,is_talk=0,open_comments=0,is_reward=0,online_num=0,live_style=0,program_type=0,reward_num=0
			,is_reward_red_packets=0, red_packets_num=0 , t_duration=0 , cut_type = 0;
	public String user_watch_definition;
	public int push_stream_type = 0;//1:flv
	public String ceshi_name;
	public int is_ceshi=0;

	public int line_show = 0;//线路显示类型

	public String author_type;

	public String intro_content;
	public String intro_content_str;
	public String member_price;
	public String open_club_member;
	public String gf_price;
	public String stop_living_notice;
	public String show_end_notice;
	public String show_end;
	public int pay=0;
	public String playback_url;

	public LiveWatermark watermark;
	public String cut_path;

	public String first_run;//第一次直播时间
	public ArrayList<TCVDefinitionBean> definition_data=null;//直播清晰度
	public int likes_num = 0;

	public long user_watch_last_time = 0;
	public long user_watch_live_time = 0;
	public int is_member = 0;

	public boolean show_live = false;

	public int definition_pos = -1;

	/**
	 * The left operand of != is read first, so the stored program_type is taken before getState
	 * overwrites it; a changed state returns true once and false on the next call.
	 */
	public boolean StateChange(){
		return program_type != getState();
	}

	public String LiveUrl(){
		// Example: state 1, live_style 1 and push_stream_type 1 give live_source_flv_h; the same
		// with push_stream_type 0 gives live_source_hls_h.
		if(getState()==1  && live_style == 1) {
			if(push_stream_type == 1){
				return live_source_flv_h;
			}else{
				return live_source_hls_h;
			}
		}
		return playback_url;
	}

	/**
	 * Returns 0 when diffMillis(null, program_start_time) is positive, otherwise 1 when
	 * diffMillis(null, program_end_time) is positive, otherwise 2; show_live is left as it was in
	 * the state-2 case.
	 */
	public int getState(){
		int state = 2;
		if (DateUtil.diffMillis(null, program_start_time) > 0) {
			state = 0;
			show_live = false;
		} else if (DateUtil.diffMillis(null, program_end_time) > 0) {
			state = 1;
			show_live = true;
		}

		program_type = state;

		return state;
	}

	public boolean isLive(){
		// playback_url must be non-null unless both is_rtmp and is_online are 1, since length is
		// called on it.
		return (is_rtmp==1 && is_online==1) || playback_url.length()>0;
	}
}
