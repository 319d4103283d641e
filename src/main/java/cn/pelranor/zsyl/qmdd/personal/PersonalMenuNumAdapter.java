/*
 * Adapter that shows menu entries as a title row with a number, reusing row views through a
 * ViewHolder, and on a tap passes the entry with the inherited cacheKeys to HomeMenuNavigator. The
 * context given to the constructor must be an Activity, since the click handler casts it.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.HomeMenuNavigator;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

public class PersonalMenuNumAdapter extends BaseListAdapter {
	private Context context;
	private final LayoutInflater inflater;

	public PersonalMenuNumAdapter(Context context) { this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder; if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_menu_num_item, null);
			holder = new ViewHolder(); holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.numView = (TextView)convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();
		holder.titleView.setText(((HomeMenuBean) items.get(position)).name);
		holder.numView.setText(((HomeMenuBean) items.get(position)).content);
		// The listener is set again on every bind, so a recycled row always opens the entry for
		// its current position rather than the one it was first created for.
		convertView.findViewById(R.id.personal_menu_num_item).setOnClickListener(new ThrottledClickListener() {
			@Override public void onThrottledClick(View v) {
				HomeMenuNavigator.handleMenuClick((Activity) context, cacheKeys, (HomeMenuBean) items.get(position), null, null); } });

		return convertView;
	}

	public class ViewHolder { TextView titleView; TextView numView; } }
