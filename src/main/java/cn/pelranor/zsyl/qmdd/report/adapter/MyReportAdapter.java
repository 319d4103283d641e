/*
 * Binds each MyReportBean in the inherited item list to a report_item row of six EditShowView
 * fields, and makes the row open MyReportDetailActivity for that report's id. The constructor
 * loads the inflater and two date pattern strings once, and getView reuses them for every row.
 * Looked-up views are cached in a ViewHolder stored as the row's tag.
 */
package cn.pelranor.zsyl.qmdd.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.report.MyReportDetailActivity;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportBean;
import cn.pelranor.zsyl.qmdd.util.EditShowView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.dateutil.DateUtil;

/**
 * 我的举报Adapter
 */


public class MyReportAdapter extends RecycledViewAdapter {
	private final LayoutInflater inflater;
	private Context context = null;
	String dateYmdhms;
	String dateYmdhm;
	
	public MyReportAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateYmdhms = context.getString(R.string.date_ymdhms);
		dateYmdhm = context.getString(R.string.date_ymdhm);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.report_item, null);
			holder = new ViewHolder();
			holder.code = (EditShowView) convertView.findViewById(R.id.tv_code);
			holder.type = (EditShowView) convertView.findViewById(R.id.tv_type);
			holder.content = (EditShowView) convertView.findViewById(R.id.tv_rcontent);
			holder.reason = (EditShowView) convertView.findViewById(R.id.tv_reason);
			holder.state = (EditShowView) convertView.findViewById(R.id.tv_state);
			holder.time = (EditShowView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The entry is cast to MyReportBean, so every element of items must be of that type.
		final MyReportBean report = (MyReportBean) this.items.get(position);
		holder.code.setContent(report.code);
		holder.type.setContent(report.report_type_name);
		holder.content.setContent(report.connect_title);
		holder.reason.setContent(report.report_reason_name);
		holder.state.setContent(report.audit_status_name);
		holder.time.setContent(DateUtil.reformatDate(report.add_time, dateYmdhms, dateYmdhm));
		// The listener is set on every bind, not only on inflation, so a recycled row opens the
		// report it now shows rather than the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyReportDetailActivity.class);
				// The cast needs the adapter's context to be an Activity, and 1021 is the request
				// code that Activity's onActivityResult receives.
				intent.putExtra("id", report.id);
				((Activity) context).startActivityForResult(intent, 1021);
			}
		});
		return convertView;
	}

	/**
	 * 节点视图的组装实体
	 */
	public class ViewHolder {
		EditShowView code;
		EditShowView type;
		EditShowView content;
		EditShowView reason;
		EditShowView state;
		EditShowView time;
	}
}
