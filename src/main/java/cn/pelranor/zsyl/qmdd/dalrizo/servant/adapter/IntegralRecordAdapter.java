/*
 * Binds IntegralRecordInfo items from the base adapter's list into qualification_integral_item
 * rows, showing the name, the time and the add_subtract text. Views are reused through an
 * IntegralRecordViewHolder kept as each row's tag.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.IntegralRecordInfo;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class IntegralRecordAdapter extends BaseListAdapter {
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it only refers to
	 * the latest row.
	 */
	private IntegralRecordViewHolder holder;
	private Context context;

	public IntegralRecordAdapter(Context contx) {
		context = contx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 回收不能使用
		if (position >= items.size())
			return convertView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.qualification_integral_item, null);
			holder = new IntegralRecordViewHolder();
			holder.titleView = (TextView) convertView .findViewById(R.id.title_service);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_years);
			holder.integralView = (TextView) convertView.findViewById(R.id.integral);
			convertView.setTag(holder);
		} else {
			holder = (IntegralRecordViewHolder) convertView.getTag();
		}
		String title = ((IntegralRecordInfo) items.get(position)).name;
		String date = ((IntegralRecordInfo) items.get(position)).add_datetime;
		int	add_subtract = ((IntegralRecordInfo) items.get(position)).if_add;
		String integral = ((IntegralRecordInfo) items.get(position)).add_subtract;
		
		holder.titleView.setText(title);
		holder.dateView.setText(date);
		// The add_subtract string is shown as given, with no sign or formatting added.
		holder.integralView.setText(integral);
		return convertView;
	}

	/**
	 * Caches the three text views found once per inflated row.
	 */
	public class IntegralRecordViewHolder {
		/** 标题 */
		public TextView titleView;
		/** 积分时间 */
		public TextView dateView;
		/** 消耗或增加的积分 */
		public TextView integralView;
	}

}
