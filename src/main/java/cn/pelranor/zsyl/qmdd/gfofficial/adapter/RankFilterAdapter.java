package cn.pelranor.zsyl.qmdd.gfofficial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.GFClubFilter;
import cn.pelranor.zsyl.qmdd.ui.ArrayAdapterBase;

import java.util.ArrayList;

/**
 * The rank filters in the filter popup, each with its chosen option. It shows the given list
 * itself, so changes to it show after notifyDataSetChanged. Grade 0 hides country and area
 * (filters 3 and 4), grade 1 hides the area, as RankActivity.openFilter maps the positions.
 */
public class RankFilterAdapter extends ArrayAdapterBase<GFClubFilter> {
	private LayoutInflater inflater;

	public RankFilterAdapter(Context context, String tag, ArrayList<GFClubFilter> filters) {
		this.items = filters;
		this.inflater = LayoutInflater.from(context);
	}

	private int hidden() {
		if (items.size() < 5) return 0;
		int grade = items.get(2).getSelect_id();
		return grade == 0 ? 2 : (grade == 1 ? 1 : 0);
	}

	private int indexAt(int position) {
		return position > 4 - hidden() ? position + hidden() : position;
	}

	@Override
	public int getCount() {
		return items.size() - hidden();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(indexAt(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gf_rank_filter_select_list_item, null);
		}
		GFClubFilter filter = items.get(indexAt(position));
		((TextView) convertView.findViewById(R.id.filter_title)).setText(filter.getTitle() + "  " + filter.getSelect_show_title());
		return convertView;
	}
}
