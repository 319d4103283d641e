/*
 * Binds order rows (state, logo, title, training data, fee, remaining pay time) from
 * MyTrainApplyInfo.DatasBean items, and opens MyTrainApplyDetailActivity for the tapped order.
 * Rows whose effective_time is still ahead show an interval, and their TextView is collected in
 * pendingTimeViews. refreshTimes, which nothing here schedules, rewrites those texts and then
 * refreshes the list. Each time travels with its TextView as the tag, so refreshTimes can
 * recompute without the item.
 */
package app.train.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.train.MyTrainApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.train.bean.MyTrainApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class TrainApplyAdapter extends RecycledViewAdapter {
	private final LayoutInflater inflater;
	/**
	 * Holds the row most recently bound; getView reassigns it on each call, so it only means
	 * something inside that call.
	 */
	private TrainApplyAdapter.ViewHolder holder;
	private Handler handler;
	Context context;

	/**
	 * TextViews showing a pending interval; nothing here removes entries, and a recycled TextView
	 * may later show a different order.
	 */
	public ArrayList<TextView> pendingTimeViews = new ArrayList<>();

	public class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView feeText;
		TextView stateText;
		TextView payTimeText;
		ImageView logoView;
	}
	
	public TrainApplyAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Logo requests are sized 97 by 70 times AppState.screenScale; at a scale of 2.0 that is
		// 194 by 140.
		imageOptions = new ImageRequest2((int) (97 * AppState.screenScale), (int) (70 * AppState.screenScale)).setCacheKeys(cacheKeys);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// An empty list or a position past the end returns the given view without binding, and
		// that view may be null.
		if(items.size() > 0 && position < items.size()) {
			if(view == null) {
				view = inflater.inflate(R.layout.event_apply_list_item, null);
				holder = new ViewHolder();
				holder.titleText = (TextView)view.findViewById(androidx.media.R.id.title);
				holder.stateText = (TextView)view.findViewById(R.id.order_state);
				holder.payTimeText = (TextView)view.findViewById(R.id.order_paytime);
				holder.contentText = (TextView)view.findViewById(com.bun.miitmdid.R.id.content);
				holder.feeText = (TextView)view.findViewById(R.id.fee);
				holder.logoView = (ImageView)view.findViewById(R.id.ico);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			final String orderNum = ((MyTrainApplyInfo.DatasBean)items.get(position)).order_num;
			final String order_state_name = ((MyTrainApplyInfo.DatasBean)items.get(position)).order_state_name;
			final String show_title = ((MyTrainApplyInfo.DatasBean)items.get(position)).show_title;
			final String show_train_data = ((MyTrainApplyInfo.DatasBean)items.get(position)).show_train_data;
			final String show_fee =(((MyTrainApplyInfo.DatasBean)items.get(position)).show_fee);
			final String train_logo = (((MyTrainApplyInfo.DatasBean)items.get(position)).train_logo);
			final String effective_time = (((MyTrainApplyInfo.DatasBean)items.get(position)).effective_time);
			holder.stateText.setText(order_state_name);
			new ImageRequest(context, imageOptions).into(holder.logoView).url(train_logo).build();
			holder.titleText.setText(show_title);
			holder.contentText.setText(show_train_data);
			holder.feeText.setText(show_fee);
			// The raw effective_time is stored as the tag for refreshTimes to read again, and it
			// is set even when the time has passed.
			holder.payTimeText.setTag(effective_time);
			// A future effective_time shows the formatted interval. Otherwise the text is cleared
			// so a recycled row does not keep an older interval.
			if(DateTimeUtils.isLaterThan(effective_time, null)){
				holder.payTimeText.setText(DateUtil.formatInterval(effective_time,false));
				// The contains check keeps a recycled TextView from being listed twice when it is
				// rebound.
				if(!pendingTimeViews.contains(holder.payTimeText)) {
					pendingTimeViews.add(holder.payTimeText);
				}
			} else {
				holder.payTimeText.setText("");
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, MyTrainApplyDetailActivity.class);
					// The order number goes out under the car_num key with request code 1033, and
					// the context must be an Activity for the cast to hold.
					intent.putExtra("car_num",orderNum);
					((Activity) context).startActivityForResult(intent, 1033);
				}
			});
		}
		return view;
	}

	public void refreshTimes() {
		// Stops at the first view whose time is no longer pending
		for(TextView textView : pendingTimeViews){
			// Every listed view was tagged in getView before being added, so the tag is set here.
			String effectiveTime  = textView.getTag().toString();
			if(DateTimeUtils.isLaterThan(effectiveTime, null)){
				textView.setText(DateUtil.formatInterval(effectiveTime,false));
			} else {
				break;
			}
		}
		// Runs after the loop so the list rebinds its rows, which can also register views that
		// became pending.
		notifyDataSetChanged();
	}
}
