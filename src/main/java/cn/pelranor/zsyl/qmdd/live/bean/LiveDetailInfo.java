/*
 * Aggregates what a live detail screen works with: the LiveDetailBean, tabs, program items,
 * envelopes, coins, ranks, IM data and notice texts. Every helper method reads bean, so bean must
 * be set before any of them is called. getLiveTime formats a time range from bean's dates,
 * getShowVideoUrl picks the playback URL for logged-in users, and getSign and getSignTotal look up
 * the current program's sign-ups in program_sign.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.view.VideoCacheManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;

import app.dateutil.DateUtil;

public class LiveDetailInfo {//更详细的直播数据
	public LiveDetailBean bean;
	public LiveStateBean stateBean;
	public ArrayList<SimpleBean> tabs = new ArrayList<SimpleBean>();
	public String id,tabs_id;
	public String program_id,project_id;
	public int show_time,wait_time,ra_show_time,ra_wait_time;
	public int from_gfid = 0;
	public boolean programs_change = false;

	public int curr_bar = 0;
	/**
	 * These bar indexes start at -1, outside any valid list position, while curr_bar starts at 0.
	 */
	public int live_bar = -1;
	public int im_bar = -1,mall_bar=-1, tp_bar = -1,rank_bar = -1;
	public int show_pos = 0;

	public DetailBottomBean bottom_bean = new DetailBottomBean();

	public ArrayList<LiveItemBean> datas = new ArrayList<LiveItemBean>();
	public ArrayList<AdInfo> adv = new ArrayList<AdInfo>();

	public boolean water_change = false;
	public int speed_pos = 0;
	public boolean live_source_hls_h_change = false;
	public String program_tag_time;

	public EnvelopesInfo envelopesinfo = new EnvelopesInfo();
	public VirtualCoinInfo virtualCoinInfo = new VirtualCoinInfo();
	public ArrayList<EnvelopesSignBean> sign_data = new ArrayList<EnvelopesSignBean>();
	/**
	 * Sign-up lists keyed by program id; getSign and getSignTotal index it with bean.program_id.
	 */
	public HashMap<String,ArrayList<EnvelopesSignBean>> program_sign = new HashMap<String, ArrayList<EnvelopesSignBean>>();
	public ArrayList<LiveRewardBean> reward_datas = new ArrayList<LiveRewardBean>();
	public ArrayList<TCVSpeedBean> speed_data = new ArrayList<TCVSpeedBean>();
	public ArrayList<AdInfo> recommend_adver = new ArrayList<AdInfo>();

	public LiveImMsgInfo imBean;

	/**
	 * Fully qualified because this package declares its own CoinBean with the same simple name.
	 */
	public cn.pelranor.zsyl.qmdd.common.bean.CoinBean mycoin = new cn.pelranor.zsyl.qmdd.common.bean.CoinBean();

	public int rank_type = 0;
	public ArrayList<LiveRankInfo> rank_data = new ArrayList<LiveRankInfo>();
	public LiveRankInfo share_rank = new LiveRankInfo();
	public LiveRankInfo gift_rank = new LiveRankInfo();
	public LiveRankInfo redenvelopse_rank = new LiveRankInfo();

	public int adv_with,adv_height;

	/**
	 * Non-static inner class, so each instance is tied to an enclosing LiveDetailInfo, as
	 * notifyInfo below is.
	 */
	public class LiveNotify{
		public String gift_open;
		public String gift_close;
		public String evelopes_open;
		public String evelopes_close;
		public String im_close;
		public String im_close_btn;
		public String comment_close;
		public String comment_close_btn;
		public String system_icon;
		public String system_name;

		public String user_join;
		public String enter_notify;
		public String im_open;
		public String user_leave;
	}

	public LiveNotify notifyInfo = new LiveNotify();
	
	/**
	 * Starts from first_run and, when live_start is non-empty, replaces it with the start date. If
	 * the end is non-empty and differs from the start, a range is built. Example: start and end
	 * strings whose first four characters differ are both shown in ymd_x. When those four
	 * characters match, the end is redone in md_x.
	 */
	public String getLiveTime(Context context) {
		String ymdhms = context.getString(R.string.date_ymdhms);
		String ymd_x = context.getString(R.string.date_ymd_point);
		String md_x = context.getString(R.string.date_md_point);

		String str = DateUtil.reformatDate(bean.first_run, ymdhms, ymd_x);

		if(FormatUtils.nullToEmpty(bean.live_start).length()>0)
		{
			str = DateUtil.reformatDate(bean.live_start, ymdhms, ymd_x);
			String end = DateUtil.reformatDate(bean.live_end, ymdhms, ymd_x);

			if(end.length()!=0 && !str.equals(end)) {
				// Both reformatted strings need at least four characters, or substring throws.
				// When those four match, the end is redone with the md_x pattern.
				if(!str.substring(0,4).equals(end.substring(0,4))){
					str = context.getString(R.string.livedetail_time,str,end);
				}else{
					end = DateUtil.reformatDate(bean.live_end, ymdhms, md_x);
					str = context.getString(R.string.livedetail_time,str,end);
				}
			}
		}
		return str;
	}

	/**
	 * Returns an empty string when not logged in; with pay == 1 the URL goes through
	 * VideoCacheManager.toSafeValue together with t_duration.
	 */
	public String getShowVideoUrl(boolean is_login){
		String playback_url="";
		if(is_login){
			LiveDetailBean bean = this.bean;
			playback_url = bean.playback_url;
			if(bean.pay == 1){
				playback_url = VideoCacheManager.toSafeValue(bean.playback_url, bean.t_duration);
			}
		}
		return playback_url;
	}

	/**
	 * Returns null when program_sign has no entry for the current program, unlike getSignTotal,
	 * which returns 0 in that case.
	 */
	public ArrayList<EnvelopesSignBean> getSign(){
		return program_sign.get(bean.program_id);
	}

	public int getSignTotal(){
		if(program_sign.containsKey(bean.program_id)){
			return program_sign.get(bean.program_id).size();
		}else{
			return 0;
		}
	}
}
