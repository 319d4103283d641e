/*
 * Binds live notice items to rows that show a title, a reformatted date and an optional state
 * label, and opens LiveDetailActivity for result with request code 1039 when a row is tapped. Rows
 * are recycled through a NotifyItemHolder kept in the view tag.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveNotifyItemBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.CommonUtil;

public class LiveNotifyItemAdapter extends BaseListAdapter<LiveNotifyItemBean> {
	public LiveNotifyItemAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private Context context;
	private final LayoutInflater inflater;

	public class NotifyItemHolder {
		TextView title;
		TextView date;
		TextView state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotifyItemHolder holder;
		final LiveNotifyItemBean bean;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.videolive_notify_list_item, null);
			holder = new NotifyItemHolder();

			holder.title = (TextView) view.findViewById(cn.pelranor.zsyl.R.id.title);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.state = (TextView) view.findViewById(R.id.state);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (NotifyItemHolder) convertView.getTag();
		}

		bean = items.get(position);
		holder.title.setText(bean.title);
		String dt = (String) bean.info_date;
		holder.date.setText(CommonUtil.formatDate(dt, CommonUtil.sourceDateFormat,
				CommonUtil.displayDateFormat));

		// The state label is hidden when program_type is null, empty or the literal text "null".
		// Any other value must be numeric, since parseInt throws on anything else.
		if (bean.program_type == null || bean.program_type.equals("") || bean.program_type.equals("null")) {
			holder.state.setVisibility(View.GONE);
		} else {
			int type = Integer.parseInt(bean.program_type);
			int color = cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange;
			int resid = R.string.live_over;
			// Type 0 shows a red future label, and type 1 a live label chosen by is_rtmp. Type 2
			// shows the over label in text_color2, and other numbers keep the over label in
			// darkorange.
			switch (type) {
			case 0:
				resid = R.string.live_future;
				color = cn.pelranor.zsyl.qmdd.zxing.R.color.red;
				break;
			case 1:
				resid = bean.is_rtmp == 1 ? R.string.live_now : R.string.live_now_nodata;
				break;
			case 2:
				color = cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2;
				break;
			}
			holder.state.setText(resid);
			holder.state.setBackgroundResource(R.drawable.rounded_light_gray_4dp);
			holder.state.setTextColor(context.getResources().getColor(color));
		}

		// The listener goes on the inner view with id videolive_notify_list_item and is replaced
		// on each bind, so it captures the current bean.
		view.findViewById(R.id.videolive_notify_list_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", bean.id);
						intent.putExtra("program_id", bean.program_id);
						// Unlike LiveItemAdapter, this row sends an empty title along with
						// program_id.
						intent.putExtra("title", "");
						intent.putExtra("pic_url", bean.logo);
						intent.putExtra("type", 1);
						intent.putExtra("project", AppState.projectId);
						intent.setClass(context, LiveDetailActivity.class);
						((Activity) context).startActivityForResult(intent, 1039);
					}
				});
		return view;
	}
}
