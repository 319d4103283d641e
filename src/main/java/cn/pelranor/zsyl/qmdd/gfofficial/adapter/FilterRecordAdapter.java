/*
 * Shows each RankRecord as one line of its joined titles and turns a tap into a handler message.
 * Records can be swapped with setRecords, which redraws the list.
 */
package cn.pelranor.zsyl.qmdd.gfofficial.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.gfofficial.RankRecord;

import java.util.ArrayList;

/**
 * The remembered rank filters in the filter popup. A tap sends message 8 with the record's
 * position in arg1, which applies that record's filters.
 */
public class FilterRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<RankRecord> records;
	private Handler handler;

	public FilterRecordAdapter(Context context, ArrayList<RankRecord> records, Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.records = records;
		this.handler = handler;
	}

	public void setRecords(ArrayList<RankRecord> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so it shifts when records are replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gf_rank_filter_select_list_item, null);
		}
		// The line joins the type, project, level, group and sex titles with "-", for example
		// "A-B-C-D-E"; country and area are not shown.
		RankRecord record = records.get(position);
		((TextView) convertView.findViewById(R.id.filter_title)).setText(record.getTypeTitle() + "-" + record.getProjectTitle()
				+ "-" + record.getLevelTitle() + "-" + record.getGroupTitle() + "-" + record.getSexTitle());
		// The listener is set again on every call, so a recycled row sends its current position
		// and not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg1 is the position in the records list at the time of the tap, so the handler
				// must index that same list.
				handler.obtainMessage(8, position, 0).sendToTarget();
			}
		});
		return convertView;
	}
}
