/*
 * Describes one program of a live stream and derives its state and date label from program_time
 * and program_end_time. Unlike LiveDetailBean, getState here does not store its result, so
 * StateChange compares against whatever program_type was last set elsewhere.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;

import app.dateutil.DateUtil;

public class LiveItemBean {

	public String id,title,date,hour,logo,live_im_key,online_num,watch_total,program_time;
	public int live_style=0,is_rtmp=0,video_duration=0,is_ceshi=0,is_position=0;
	public String playback_url,program_end_time;
	public ArrayList<TCVDefinitionBean> definition_data=new ArrayList<TCVDefinitionBean>();
	public int definition_pos = 0;
	public int program_type;
	public String udate;

	public boolean StateChange(){
		return getState() != program_type;
	}

	/**
	 * Returns 2 when diffMillis(program_end_time, null) is positive, otherwise 0 when
	 * diffMillis(null, program_time) is positive, otherwise 1.
	 */
	public int getState(){
		int state = 1;
		if (DateUtil.diffMillis(program_end_time, null) > 0) {
			state = 2;
		} else if (DateUtil.diffMillis(null, program_time) > 0) {
			state = 0;
		}

		return state;
	}

	public boolean isLive(){
		// True when is_rtmp is 1 or playback_url is non-empty; playback_url must be non-null when
		// is_rtmp is not 1.
		return is_rtmp==1 || playback_url.length()>0;
	}

	public String showDate(Context context) {
		String ymdhms = context.getString(R.string.date_ymdhms);
		String ymdhm = context.getString(R.string.date_ymdhm_x);
		String hm = context.getString(R.string.date_hm);

		// program_time needs at least ten characters; an end time that begins with the same ten
		// characters is formatted with hm only.
		String mdh = program_time.substring(0,10);

		String end = DateUtil.reformatDate(program_end_time, ymdhms, program_end_time.startsWith(mdh)?hm:ymdhm);
		String str = DateUtil.reformatDate(program_time, ymdhms, ymdhm);

		return context.getString(R.string.livedetail_program_date,str,end);
	}
}
