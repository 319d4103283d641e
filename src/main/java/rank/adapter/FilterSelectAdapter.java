/*
 * Shows the title of each ClubProject in a list as one text row, reusing recycled rows through a
 * view holder.
 */
package rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜筛选选择列表
 */
public class FilterSelectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List items = new ArrayList();
	private String selectedKey;

	public FilterSelectAdapter(Context context, String selectedKey, List items) {
		this.selectedKey = selectedKey;
		// The given list replaces the default empty one and is used directly. Its elements must be
		// ClubProject, because getView casts each one.
		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FilterHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gf_rank_filter_select_list_item, null);
			holder = new FilterHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.filter_title);
			convertView.setTag(holder);
		} else {
			holder = (FilterHolder) convertView.getTag();
		}

		// A position past the end of the list returns the row without binding it.
		if (position >= items.size()) return convertView;

		// Builds a new holder when a recycled row carries no tag, so binding can still find the
		// title view.
		if (holder == null) holder = new FilterHolder();
		if(holder.titleView==null){
			holder.titleView = (TextView) convertView.findViewById(R.id.filter_title);
		}

		ClubProject filterBean = (ClubProject) items.get(position);


		// The title goes through nullToEmpty before it is passed to setText.
		String title = FormatUtils.nullToEmpty(filterBean.getTitle());

		holder.titleView.setText(title);

		return convertView;
	}

	public class FilterHolder {
		TextView titleView;
	}
}
