/*
 * Lists a club's live broadcasts in two modes: mode 1 packs two lives into each grid row, and any
 * other mode shows one per row with a countdown to its start. getCount and getView branch on mode,
 * and bindBigItem splits a row between two LiveItemHolders. Both paths go through bindLive, which
 * fills the views, colors the state badge and opens LiveDetailActivity on a tap. List rows whose
 * start lies ahead are recorded in countdowns, keyed by start time, so refreshCountdowns can
 * update them; setState must first supply the LiveStateBean whose texts they use.
 */
package app.club.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailLiveBean;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 俱乐部详情直播列表
 */
public class ClubLiveAdapter extends RecycledViewAdapter<ClubDetailLiveBean> {
	/**
	 * Views of one live. Only the list layout has countdown and only grid cells set onlineNum, so
	 * in each layout the other field stays null.
	 */
	public class LiveItemHolder {
		MyImageView logo;
		TextView title;
		TextView state;
		TextView countdown;
		TextView type;
		TextView onlineNum;
		TextView fee;
		View root;
	}

	/**
	 * A grid row: first holds the item at index 2×position and second holds the one after it.
	 */
	public class LiveRowHolder {
		LiveItemHolder first;
		LiveItemHolder second;
	}

	private final LayoutInflater inflater;
	private Context context;
	int gfid;
	/**
	 * Assigning mode directly skips the image-cell resize and the refresh that setMode performs.
	 */
	public int mode = 1;
	LiveStateBean state;

	/**
	 * Maps a live_start string to the list holder showing it. Two lives with the same start time
	 * share one entry, and the later bind wins.
	 */
	HashMap countdowns = new HashMap();
	int fullWidth, fullHeight;
	int smallWidth, smallHeight;
	RelativeLayout.LayoutParams itemLayoutParams;

	public ClubLiveAdapter(Context context, int gfid) {
		this.context = context;
		this.gfid = gfid;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The width is half the screen less 16 scaled pixels, and the height keeps a 558:996
		// ratio. For a 1080-pixel screen at scale 3, width is (1080-48)/2 = 516 and height is
		// 516*558/996 = 289.
		fullWidth = (int) (AppState.screenWidth - 16 * AppState.screenScale) / 2;
		fullHeight = fullWidth * 558 / 996;
		itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fullHeight);

		smallWidth = (int) (97 * AppState.screenScale);
		smallHeight = (int) (70 * AppState.screenScale);
		imageOptions = new ImageRequest2(fullWidth, fullHeight).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
	}

	private View bindBigItem(final int position, View view, ViewGroup parent) {
		final LiveRowHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.club_detail_live_grid_item, null);
			holder = new LiveRowHolder();
			holder.first = new LiveItemHolder();
			holder.first.root = view.findViewById(R.id.item1);
			
			holder.first.logo = (MyImageView) view.findViewById(R.id.iv_pic);
			holder.first.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.first.logo);
			holder.first.logo.setLayoutParams(itemLayoutParams);
			
			holder.first.title = (TextView) view.findViewById(R.id.tv_title);
			holder.first.state = (TextView) view.findViewById(R.id.living);
			holder.first.type = (TextView) view.findViewById(R.id.tv_type);
			holder.first.onlineNum = (TextView) view.findViewById(R.id.live_online_num);
			holder.first.fee = (TextView) view.findViewById(R.id.live_pay_view);
			
			holder.second = new LiveItemHolder();
			holder.second.root = view.findViewById(R.id.item2);
			
			holder.second.logo = (MyImageView) view.findViewById(R.id.iv_pic2);
			holder.second.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.second.logo);
			holder.second.logo.setLayoutParams(itemLayoutParams);
			
			holder.second.title = (TextView) view.findViewById(R.id.tv_title2);
			holder.second.state = (TextView) view.findViewById(R.id.living2);
			holder.second.type = (TextView) view.findViewById(R.id.tv_type2);
			holder.second.onlineNum = (TextView) view.findViewById(R.id.live_online_num2);
			holder.second.fee = (TextView) view.findViewById(R.id.live_pay_view2);
			
			view.setTag(holder);
		} else {
			holder = (LiveRowHolder) view.getTag();
		}
		// With five items getCount is 3, so row 2 binds index 4 and finds index 5 empty. That slot
		// is hidden with INVISIBLE, which keeps its space.
		int index = position * 2;
		if (position >= getCount()) {
			return view;
		}
		int size = items.size();
		bindLive(holder.first, index >= size ? null : (ClubDetailLiveBean) items.get(index));
		bindLive(holder.second, ++index >= size ? null : (ClubDetailLiveBean) items.get(index));
		return view;
	}

	private void bindLive(final LiveItemHolder holder, final ClubDetailLiveBean live) {
		if (live == null) {
			holder.root.setVisibility(View.INVISIBLE);
			return;
		}
		holder.root.setVisibility(View.VISIBLE);
		holder.title.setText(live.name);
		holder.type.setText(live.live_type);
	
		holder.logo.imageLoader.url(live.logo).build();
		holder.state.setText(live.state_name);
		// Only list rows have a countdown view, so grid cells skip this block.
		if (holder.countdown != null) {
			// The tag lets refreshCountdowns notice when this holder has been rebound to a
			// different live.
			holder.countdown.setTag(live.live_start);
			// A positive difference keeps the countdown visible and registers the holder;
			// otherwise the entry for that start time is dropped. The text comes from state, which
			// must be set through setState beforehand.
			if (DateTimeUtils.timeDifference(null, live.live_start) > 0) {
				holder.countdown.setVisibility(View.VISIBLE);
				holder.countdown.setText(state.live_downtime.replace("live_start",
						DateUtil.formatInterval(live.live_start, false)));
				countdowns.put(live.live_start, holder);
			} else {
				holder.countdown.setVisibility(View.GONE);
				countdowns.remove(live.live_start);
			}
		}
		// fee must be non-null, and an empty string hides the fee label.
		holder.fee.setVisibility(live.fee.length() > 0 ? View.VISIBLE : View.GONE);
		// Grid badges are red for a state_id up to 1 and gray above that. List badges pick a color
		// for each state_id from 0 to 3, and any other value keeps the default gray.
		if (mode == 1) {
			int state = live.state_id;
			holder.state.setBackgroundResource(state > 1 ? R.drawable.rounded_gray_cccccc_80_3dp	: R.drawable.rounded_red_3dp);
			holder.onlineNum.setText(DateTimeUtils.formatCount(live.online_num));
		} else {
			holder.fee.setText(live.fee);
			int drawable = R.drawable.rounded_gray_909090_3dp;
			switch (live.state_id) {
			case 1:
				drawable = R.drawable.rounded_green_00c25e_3dp;
				break;
			case 2:
				drawable = R.drawable.rounded_gray_2dp;
				break;
			case 0:
				drawable = R.drawable.rounded_blue_009de6_3dp;
				break;
			case 3:
				drawable = R.drawable.rounded_gray_aaaaaa_3dp;
				break;
			}
			holder.state.setBackgroundResource(drawable);
		}
		holder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the live detail with the club id, live id, title, logo and project. The
				// result returns with request code 1040, which needs an Activity context.
				Intent intent = new Intent();
				intent.putExtra("from_gfid", gfid);
				intent.putExtra("id", live.id);
				intent.putExtra("title", live.name);
				intent.putExtra("pic_url", live.logo);
				intent.putExtra("type", 1);
				intent.putExtra("project", AppState.projectId);
				intent.setClass(context, LiveDetailActivity.class);
				((Activity) context).startActivityForResult(intent, 1040);
			}
		});
	}

	@Override
	public int getCount() {
		if(mode==1){
			// Rounds up so an odd last item still gets a row: 5 items give 3 rows, and none gives
			// 0.
			return items != null ? (items.size() + 1) / 2 : 0;
		}else{
			return super.getCount();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Mode 1 maps to view type 0 and mode 2 to type 1, which keeps grid rows and list rows
		// apart when views are recycled. getViewTypeCount allows only these two types.
		return mode - 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(mode==1){
			return bindBigItem(position, view, parent);
		}
		final LiveItemHolder holder;
		// This branch runs only when mode is not 1, so the small-image layout is inflated and
		// onlineNum is left unset.
		if (view == null) {
			view = inflater.inflate(mode == 1 ? R.layout.club_detail_live_limg_item
					: R.layout.club_detail_live_simg_item, null);
			holder = new LiveItemHolder();
			holder.logo = (MyImageView) view.findViewById(R.id.iv_logo);
			holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.state = (TextView) view.findViewById(R.id.tv_logo_tag);
			holder.countdown = (TextView) view.findViewById(R.id.tv_time);
			holder.type = (TextView) view.findViewById(R.id.tv_type);
			if (mode == 1)
				holder.onlineNum = (TextView) view.findViewById(R.id.tv_number);
			holder.fee = (TextView) view.findViewById(R.id.tv_fee);
			view.setTag(holder);
		} else {
			holder = (LiveItemHolder) view.getTag();
		}
		// root is reassigned on every bind because bindLive uses it for visibility and for the
		// click listener.
		holder.root = view;
		bindLive(holder, (ClubDetailLiveBean) items.get(position));
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void setMode(int mode) {
		if (this.mode == mode)
			return;
		this.mode = mode;
		// Grid mode has no countdown views, so stale entries are cleared. The image cell size is
		// switched to the mode's dimensions before the refresh rebinds the rows.
		if (mode == 1) {
			countdowns.clear();
			imageOptions.setCell(fullWidth, fullHeight);
		} else {
			imageOptions.setCell(smallWidth, smallHeight);
		}
		notifyDataSetChanged();
	}

	public void setState(LiveStateBean state) {
		this.state = state;
	}

	/**
	 * Meant to be called repeatedly. It rewrites each remaining countdown, and once a start time
	 * has passed it shows state_af and drops the entry. An entry whose view no longer shows that
	 * start time is also dropped.
	 */
	public void refreshCountdowns() {
		LiveItemHolder holder;
		String time = "";
		Iterator l = countdowns.keySet().iterator();
		while (l.hasNext()) {
			time = (String) l.next();
			holder = (LiveItemHolder) countdowns.get(time);
			if (holder == null || holder.countdown == null || !holder.countdown.getTag().toString().equals(time)) {
				l.remove();
				continue;
			}
			if (DateTimeUtils.timeDifference(null, time) > 0) {
				holder.countdown.setVisibility(View.VISIBLE);
				holder.countdown.setText(state.live_downtime.replace("live_start",
						DateUtil.formatInterval(time, false)));
			} else {
				holder.countdown.setVisibility(View.GONE);
				// The badge switches to state_af, on the same gray that list mode uses for
				// state_id 3.
				holder.state.setText(state.state_af);
				holder.state.setBackgroundResource(R.drawable.rounded_gray_aaaaaa_3dp);
				// remove through the iterator so the loop can go on
				l.remove();
			}
		}
	}
}
