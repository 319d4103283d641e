/*
 * Renders enrollment-order rows (CourseMine.DatasBean) with a logo, title, description, fee, and
 * either a state label or a pay countdown, and sends taps to the detail, payment or video screens.
 * getView adds each countdown TextView it shows to payingItems and stores the item's
 * effective_time as that view's tag. refreshCountdown, called from outside, reformats the
 * remaining time from that tag. The row click and the pay button both start activities for result
 * with request code 1017 through the context, which must therefore be an Activity.
 */
package cn.pelranor.zsyl.qmdd.club_course.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseMineDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoListActivity;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMine;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

/**
 * 报名列表
 */
public class CourseMineListAdapter extends RecycledViewAdapter{
	private Context context;
	private LayoutInflater inflater;

	/**
	 * These are the state label backgrounds: the first is used when sign_show is 1, the second
	 * otherwise.
	 */
	int itemLogoSize = R.drawable.rounded_orange_fef4eb_10dp_lt_lb;
	int itemLogoSizeAlt = R.drawable.rounded_gray_f5f5f5_10dp_lt_lb;
	/**
	 * Holds the countdown TextViews of paying rows; getView appends to it and refreshCountdown
	 * reads it, and each view carries its deadline string as its tag.
	 */
	public ArrayList payingItems = new ArrayList();
	
	public CourseMineListAdapter(Context c){
		context = c;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The thumbnail size is 100x75 scaled by AppState.screenScale, for example 200x150 at a
		// scale of 2, and it shares the inherited cacheKeys.
		imageOptions = new ImageRequest2((int) (100 * AppState.screenScale), (int) (AppState.screenScale * 75)).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
		orangeColor = context.getResources().getColor(R.color.orange_ff8b1b);
		grayColor = context.getResources().getColor(R.color.gray_787878);
	}
	int orangeColor, grayColor;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position >= items.size())
			return convertView;
		CourseMine.DatasBean item = (CourseMine.DatasBean)items.get(position);
		ViewHolder vh = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.course_mine_item, null);
			vh = new ViewHolder();

			vh.logo = (MyImageView) convertView.findViewById(R.id.logo);
			vh.title = (TextView) convertView.findViewById(R.id.item_name);
			vh.content = (TextView) convertView.findViewById(R.id.item_content);
			vh.fee = (TextView) convertView.findViewById(R.id.item_fee);
			vh.stateName = (TextView) convertView.findViewById(R.id.state_name);

			vh.payView = convertView.findViewById(R.id.pay_view);
			vh.payCountdown = (TextView) convertView.findViewById(R.id.pay_downtime);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// A null logo URL becomes an empty string before the image request is built.
		String logoUrl = FormatUtils.nullToEmpty(item.course_logo);
		new ImageRequest(context, imageOptions).url(logoUrl).into(vh.logo).build();
		
		vh.title.setText(item.course_title);
		vh.content.setText(item.show_exp);
		vh.fee.setText(item.show_fee);
		// getStateName can rewrite the item's state name, cancel and sign_show when a deadline has
		// passed, so the sign_show test below sees the updated value.
		vh.stateName.setText(item.getStateName());
		// Unpaid rows (pay_show 1) hide the state label and show the countdown. Other rows show
		// the label, orange when sign_show is 1 and gray otherwise.
		if (item.pay_show == 1) {
			payingItems.add(vh.payCountdown);
			// The deadline is kept on the view so refreshCountdown can recompute the text without
			// the item.
			vh.payCountdown.setTag(item.effective_time);
			vh.payCountdown.setText(DateUtil.formatInterval(item.effective_time, false));
			vh.payView.setVisibility(View.VISIBLE);
			vh.stateName.setVisibility(View.GONE);
		} else {
			vh.payView.setVisibility(View.GONE);
			vh.stateName.setVisibility(View.VISIBLE);
			vh.stateName.setBackgroundResource(item.sign_show == 1 ? itemLogoSize : itemLogoSizeAlt);
			vh.stateName.setTextColor(item.sign_show == 1 ? orangeColor : grayColor);
		}
		

		// Every bind replaces the listeners, so they capture this item and not the one the
		// recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CourseMineDetailActivity.class);
				intent.putExtra("sign_id", item.sign_id);
				((Activity) context).startActivityForResult(intent, 1017);

			}
		});

		vh.payView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("order_num", item.order_num);
				intent.putExtra("price", item.course_money);
				intent.putExtra("from", 1);
				intent.putExtra("order_type", item.order_type);
				((Activity) context).startActivityForResult(intent, 1017);
			}
		});

		// Only a row that is still signed up opens the video list for its course_id; taps on other
		// rows do nothing.
		vh.stateName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is evaluated again at tap time, so a service period that has ended clears
				// sign_show before the check.
				item.getStateName();
				if (item.sign_show == 1) {
					Intent intent = new Intent(context, CourseVideoListActivity.class);
					intent.putExtra("id", item.course_id);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	// Updates the pay countdowns, skipping any that have expired
	public void refreshCountdown() {
		// Each view's deadline comes from its tag, set in getView, and is reformatted with
		// DateUtil.formatInterval only when DateUtil.isAfter(time, null) is true.
		for(int i = 0; i < payingItems.size(); i++) {
			TextView tv = (TextView) payingItems.get(i);
			String time = tv.getTag().toString();
			if (DateUtil.isAfter(time, null)) {
				tv.setText(DateUtil.formatInterval(time, false));
			} else {
				continue;
			}
		}
	}

	/**
	 * Holds the row's child views, found once at inflation and then reused through the row's tag.
	 */
	public class ViewHolder {
		MyImageView logo;
		View payView;
		TextView title,content,fee,stateName,payCountdown;
	}
}
