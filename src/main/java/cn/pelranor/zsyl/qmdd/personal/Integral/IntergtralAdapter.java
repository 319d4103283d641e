/*
 * Renders each points record in the IntegralActivity list as a title, a date and a signed amount.
 * Row views are reused through a ViewHolder kept in each view's tag. Rows come from the items list
 * of BaseListAdapter, which IntegralActivity fills through addData.
 */
package cn.pelranor.zsyl.qmdd.personal.Integral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class IntergtralAdapter extends BaseListAdapter<IntegralInfo.IntegralItem> {
	private final LayoutInflater inflater;

	public IntergtralAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * A single holder field is reused across calls; during getView it points at the holder of the
	 * row being bound.
	 */
	private ViewHolder holder;

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Views are inflated and looked up only for a new row; a recycled row gives back its
		// holder through the tag.
		if (v == null) {
			v = inflater.inflate(R.layout.qualification_integral_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.title_service);
			holder.dateView = (TextView) v.findViewById(R.id.date_years);
			holder.integralView = (TextView) v.findViewById(R.id.integral);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.titleView.setText(items.get(position).getTitle());
		holder.dateView.setText(items.get(position).getDate());
		// Type 1 shows the amount with a plus sign and type 2 with a minus sign; for any other
		// type the amount view keeps its earlier text.
		if (items.get(position).getType().equals("1")){
			holder.integralView.setText("+"+items.get(position).getIntegral());
		} else if (items.get(position).getType().equals("2")) {
			holder.integralView.setText("-"+items.get(position).getIntegral());
		}
		return v;
	}

	public class ViewHolder {
		TextView titleView, dateView, integralView;
	}
}
