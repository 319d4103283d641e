/*
 * Binds live-broadcast items to rows in one of two layouts: a large card with a club button in
 * grid mode, or a compact row with type and start/end time. Image sizes are worked out once from
 * the screen size and handed to the image loader through imageOptions. Each row whose
 * timeDifference is positive is registered in timeViews under its start string, and
 * refreshStartTimes walks that map to update or drop those countdowns. Tapping a row opens
 * LiveDetailActivity for result with request code 1039, so the context must be an Activity.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import app.text.TextHelper;
import app.dateutil.DateUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class LiveItemAdapter extends BaseListAdapter<LiveBean> {
	/**
	 * Maps a start-time string to the countdown view last bound for it. Items with the same start
	 * string share one entry, so only the latest view is kept.
	 */
	HashMap<String, TextView> timeViews = new HashMap<String, TextView>();
	int itemWidth;
	int itemHeight;
	int smallWidth;
	int smallHeight;

	/**
	 * Chooses both the row layout and the image cell size; changing it through setGridMode keeps
	 * the two in step.
	 */
	public boolean gridMode = true;

	public LiveItemAdapter(Context context) {
		this(context, true);
	}

	public LiveItemAdapter(Context context, boolean grid) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridMode = grid;

		// Card width is the screen width less 28 scaled units of margin, and the height keeps a
		// 996:558 ratio. For example, width 1080 at scale 3 gives 1080 - 84 = 996, and a height of
		// 996 * 558 / 996 = 558.
		itemWidth = (int) (AppState.screenWidth - AppState.screenScale * (14 + 7 + 7));
		itemHeight = itemWidth * 558 / 996;
		// List-mode thumbnails are 97 by 70 scaled units, for example 291 by 210 at scale 3.
		smallWidth = (int) (AppState.screenScale * 97);
		smallHeight = (int) (AppState.screenScale * 70);

		imageOptions = new ImageRequest2(itemWidth, itemHeight).setRectSize(0);
		imageOptions.cacheKeys = cacheKeys;
		imageOptions.setCell(gridMode ? itemWidth : smallWidth, gridMode ? itemHeight : smallHeight);
		Drawable drawable = context.getResources().getDrawable(R.drawable.zhibozhong_white_24x24);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set once here to
		// the icon's own size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		placeholderIcon = new SoftReference<Drawable>(drawable);
	}

	public void setGridMode(boolean grid) {
		gridMode = grid;
		imageOptions.setCell(gridMode ? itemWidth : smallWidth, gridMode ? itemHeight : smallHeight);
		// Rebinding the rows makes each one pick the layout of the new mode.
		notifyDataSetChanged();
	}

	@Override
	public void release() {
		super.release();
		// After this, placeholderIcon.get() returns null, so live rows bound later show no icon.
		placeholderIcon.clear();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share the current mode's type. The two types keep the list from handing a card
		// view to a list-mode bind or the reverse.
		return gridMode ? 0 : 1;
	}

	private Context context;
	private final LayoutInflater inflater;

	public class LiveItemHolder {
		ImageView pic;
		TextView title;
		TextView type;
		TextView time;
		TextView startTime;
		TextView living;
		TextView payView;
		Button clubButton;
	}

	SoftReference<Drawable> placeholderIcon;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the data return the recycled view unchanged, which is null when none was
		// given.
		if (position >= items.size()) {
			return convertView;
		}

		final LiveBean bean = items.get(position);
		final View view;
		// List mode is bound by getSimpleView; the rest of this method only builds cards.
		if (!gridMode)
			return getSimpleView(bean, convertView);

		final LiveItemHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.videolive_list_item, null);
			holder = new LiveItemHolder();

			holder.pic = (ImageView) view.findViewById(R.id.iv_pic);
			holder.pic.setMinimumHeight(itemHeight);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.clubButton = (Button) view.findViewById(R.id.bt_club_name);
			holder.startTime = (TextView) view.findViewById(R.id.live_starttime);
			holder.living = (TextView) view.findViewById(R.id.living);
			holder.payView = (TextView) view.findViewById(R.id.live_pay_view);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (LiveItemHolder) convertView.getTag();
		}

		ImageRequest loader = new ImageRequest(context, imageOptions);
		loader.into(holder.pic).url(bean.logo).build();
		String str = TextHelper.decodeBase64(bean.title);
		holder.title.setText(str);

		holder.clubButton.setText(bean.club_name);
		// The tag records which start time this view now shows. refreshStartTimes compares it with
		// the map key to detect views recycled for another item.
		holder.startTime.setTag(bean.live_start);

		final int liveState = bean.state_id;	// 1预告中 2直播中 其余为已结束
		// With a positive timeDifference, the countdown text is shown and the view is registered
		// for refreshStartTimes; otherwise the text is hidden and its key is dropped.
		if (DateTimeUtils.timeDifference(null, bean.live_start) > 0) {
			holder.startTime.setVisibility(View.VISIBLE);
			holder.startTime.setText(context.getString(R.string.live_start_time_show,
					DateUtil.formatInterval(bean.live_start, false)));
			timeViews.put(bean.live_start, holder.startTime);
		} else {
			holder.startTime.setVisibility(View.GONE);
			timeViews.remove(bean.live_start);
		}
		holder.payView.setVisibility(bean.fee.length() > 0 ? View.VISIBLE : View.GONE);
		// A recycled row may still carry the live icon, so the icon is cleared before the state is
		// set.
		holder.living.setCompoundDrawables(null, null, null, null);
		int resid = R.drawable.rounded_gray_4dp;
		int stringid = R.string.game_live_over;
		// State 1 gives a blue label, and state 2 an orange one with the icon and a text chosen by
		// is_rtmp. Any other value keeps the gray default.
		switch (liveState) {
		case 1:
			stringid = R.string.game_live_future;
			resid = R.drawable.rounded_blue_00aeef_4dp;
			break;
		case 2:
			holder.living.setCompoundDrawables(placeholderIcon.get(), null, null, null);
			stringid = bean.is_rtmp == 1 ? R.string.game_live_now : R.string.game_live_now_nodata;
			resid = R.drawable.rounded_orange_4dp;
			break;
		}
		holder.living.setText(stringid);
		holder.living.setBackgroundResource(resid);

		// A new listener is set on each bind so it captures the current bean, not the one the
		// recycled view first showed.
		holder.clubButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClubDetailActivity.class);
				intent.putExtra("club_id", bean.club_id);
				context.startActivity(intent);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", bean.id);
				// The raw title is sent, not the base64-decoded text shown on the row.
				intent.putExtra("title", bean.title);
				intent.putExtra("pic_url", bean.logo);
				intent.putExtra("type", 1);
				intent.putExtra("project", AppState.projectId);
				intent.setClass(context, LiveDetailActivity.class);
				((Activity) context).startActivityForResult(intent, 1039);
			}
		});	
		return view;
	}

	private View getSimpleView(final LiveBean bean, View convertView) {
		final View view;

		final LiveItemHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.videolive_list_simg_item, null);
			holder = new LiveItemHolder();

			holder.pic = (ImageView) view.findViewById(R.id.iv_pic);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.type = (TextView) view.findViewById(R.id.tv_type);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			holder.startTime = (TextView) view.findViewById(R.id.live_starttime);
			holder.living = (TextView) view.findViewById(R.id.living);
			holder.payView = (TextView) view.findViewById(R.id.live_pay_view);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (LiveItemHolder) convertView.getTag();
		}

		ImageRequest loader = new ImageRequest(context, imageOptions);
		loader.into(holder.pic).url(bean.logo).build();
		String str = TextHelper.decodeBase64(bean.title);
		holder.title.setText(str);
		// Only list rows have type and time fields. Start and end are cut from second to minute
		// precision.
		holder.type.setText(context.getString(R.string.live_type_show, bean.live_type));
		holder.time.setText(context.getString(R.string.live_start_end_time_show,
				DateUtil.reformatDate(bean.live_start, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"), DateUtil.reformatDate(bean.live_end, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));		
		holder.startTime.setTag(bean.live_start);
		if (DateTimeUtils.timeDifference(null, bean.live_start) > 0) {
			holder.startTime.setVisibility(View.VISIBLE);
			holder.startTime.setText(context.getString(R.string.live_start_time_show,
					DateUtil.formatInterval(bean.live_start, false)));
			timeViews.put(bean.live_start, holder.startTime);
		} else {
			holder.startTime.setVisibility(View.GONE);
			timeViews.remove(bean.live_start);
		}
		holder.payView.setVisibility(bean.fee.length() > 0 ? View.VISIBLE : View.GONE);

		final int liveState = bean.state_id;	// 1预告中 2直播中 其余为已结束
		holder.living.setCompoundDrawables(null, null, null, null);
		int resid = R.drawable.rounded_gray_4dp;
		int stringid = R.string.game_live_over;
		switch (liveState) {
		case 1:
			stringid = R.string.game_live_future;
			resid = R.drawable.rounded_blue_00aeef_4dp;
			break;
		case 2:
			holder.living.setCompoundDrawables(placeholderIcon.get(), null, null, null);
			stringid = bean.is_rtmp == 1 ? R.string.game_live_now : R.string.game_live_now_nodata;
			resid = R.drawable.rounded_orange_4dp;
			break;
		}
		holder.living.setText(stringid);
		holder.living.setBackgroundResource(resid);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", bean.id);
				intent.putExtra("title", bean.title);
				intent.putExtra("pic_url", bean.logo);
				intent.putExtra("type", 1);
				intent.putExtra("project", AppState.projectId);
				intent.setClass(context, LiveDetailActivity.class);
				((Activity) context).startActivityForResult(intent, 1039);
			}
		});		
		return view;
	}

	/**
	 * Updates every registered countdown. It drops any entry whose view is gone or now shows a
	 * different start time.
	 */
	public void refreshStartTimes() {
		Iterator<String> iterator = timeViews.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TextView holder = (TextView) timeViews.get(key);
			// A null view, or a tag naming another start time, means the view was rebound
			// elsewhere, so the entry is stale.
			if (holder == null || !holder.getTag().toString().equals(key)) {
				iterator.remove();
				continue;
			}
			if (DateTimeUtils.timeDifference(null, key) > 0) {
				holder.setVisibility(View.VISIBLE);
				holder.setText(context.getString(R.string.live_start_time_show, DateUtil.formatInterval(key, false)));
				// Putting an existing key only replaces its value, so the key-set iterator stays
				// valid.
				timeViews.put(key, holder);
			} else {
				holder.setVisibility(View.GONE);
				// Once timeDifference is no longer positive, the view is hidden and no longer
				// tracked, so later refreshes skip it.
				iterator.remove();
			}
		}
	}
}
