/*
 * Binds LiveBean items into live_linked_item rows. Each row has a cover image sized to the screen
 * width, a start-time line, a pay badge shown when fee is non-empty, and a status label whose
 * text, background and icon follow state_id. Rows whose start-time line is shown are recorded in
 * startTimeViews under their live_start value. Tapping a row opens live detail through ActivityNav
 * with the id, title, logo URL and type 1.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import app.ui2.ActivityNav;
import app.dateutil.DateUtil;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class LinkedLiveAdapter extends RecycledViewAdapter {
	private LayoutInflater inflater;
	/**
	 * Keyed by live_start, so two items with the same start share one entry, and the last one
	 * bound wins.
	 */
	HashMap startTimeViews = new HashMap();
	int imageWidth;
	int imageHeight;
	/**
	 * Held softly, so get() can return null after collection. The status label then shows no icon.
	 */
	SoftReference playingIcon;
	private Context context;
	
	public LinkedLiveAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Image width is the screen width minus 28 scaled units, and height keeps a 996:558 ratio.
		// For example, width 1080 and scale 3 give 996 by 558.
		imageWidth = (int) (AppState.screenWidth - AppState.screenScale * 28);
		imageHeight = imageWidth * 558 / 996;
		imageOptions = new ImageRequest2(imageWidth, imageHeight).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
		
		Resources resources = context.getResources();
		Drawable ledStopIcon = resources.getDrawable(R.drawable.zhibozhong_white_24x24);
		// setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set once
		// here to the intrinsic size.
		ledStopIcon.setBounds(0, 0, ledStopIcon.getIntrinsicWidth(), ledStopIcon.getIntrinsicHeight());
		playingIcon = new SoftReference(ledStopIcon);
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  if (position > items.size())
		  return convertView;
	  ViewHolder holder;
	  if(convertView==null){            	
		  convertView = inflater.inflate(R.layout.live_linked_item, null);
		  holder = new ViewHolder();
		  
		  holder.logoView = (ImageView)convertView.findViewById(R.id.iv_logo);
		  // The fixed height keeps the ratio even before the image loads.
		  holder.logoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
		  holder.startTimeView = (TextView)convertView.findViewById(R.id.live_starttime);
		  holder.statusView = (TextView)convertView.findViewById(R.id.living);
		  holder.payView = (TextView)convertView.findViewById(R.id.live_pay_view);
		  convertView.setTag(holder);
	  }else{
		  holder = (ViewHolder)convertView.getTag();
	  }
	  final LiveBean live = (LiveBean) items.get(position);   
	  
	  new ImageRequest(context, imageOptions).into(holder.logoView).url(live.logo).build();
	  
	  holder.startTimeView.setTag(live.live_start);
	  int stateId = live.state_id;
	  int st =0;
		// A positive time difference shows the start-time line and registers the view. Otherwise
		// the line is hidden and this start's entry is dropped.
		if (DateTimeUtils.timeDifference(null, live.live_start) > 0) {
			holder.startTimeView.setVisibility(View.VISIBLE);
			holder.startTimeView.setText(context.getString(R.string.live_start_time_show, DateUtil.formatInterval(live.live_start, false)));
			startTimeViews.put(live.live_start, holder.startTimeView);
		} else {
			holder.startTimeView.setVisibility(View.GONE);
			startTimeViews.remove(live.live_start);
		}
		// fee must be non-null because length() is called on it.
		holder.payView.setVisibility(live.fee.length() > 0 ? View.VISIBLE : View.GONE);
	  
		// 活动状态背景及图标设置
		holder.statusView.setCompoundDrawables(null, null, null, null);
		// stateId is reused to hold a background drawable id. Case 1 gives a blue background; case
		// 2 gives orange with the icon and text chosen by is_rtmp; any other value gives gray.
		switch (stateId) {
		case 1:
			st = R.string.game_live_future;
			stateId = R.drawable.rounded_blue_00aeef_4dp;
			break;
		case 2:
			Drawable d = (Drawable) playingIcon.get();
			holder.statusView.setCompoundDrawables(d, null, null, null);
			if (live.is_rtmp == 1) {
				st = R.string.live_now;
			} else {
				st = R.string.live_now_nodata;
			}
			stateId = R.drawable.rounded_orange_4dp;
			break;
		default:
			st = R.string.game_live_over;
			stateId = R.drawable.rounded_gray_4dp;
			break;
		}	
		holder.statusView.setText(st);
		holder.statusView.setBackgroundResource(stateId);
		
		// The listener is replaced on each bind, so a reused row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", live.id);
				intent.putExtra("title", live.title);
				intent.putExtra("pic_url", live.logo);
				intent.putExtra("type", 1);
				ActivityNav.openLiveDetail(context, intent, 0);
			}
		});	
		
		return convertView;	  	 
	 }    		
	
	
	public class ViewHolder{
		ImageView logoView;
		TextView startTimeView;
		TextView statusView;
		TextView payView;
	}
}
