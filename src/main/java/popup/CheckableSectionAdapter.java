/*
 * Adapts a list of SimpleBean entries into rows that each have a section letter, a title and a
 * check mark; the item's time field supplies the letter. The SectionIndexer methods let a side bar
 * jump to the first row whose letter matches. getView hides the letter when it repeats the
 * previous row's, so each letter heads one run of rows. Selection is kept in selectedPosition and
 * selectedId, and tapping a title notifies the listener and then moves both to that row.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;
import app.ui2.ItemClickListener;

/**
 * 带分组可选listview
 */
public class CheckableSectionAdapter extends RecycledViewAdapter implements SectionIndexer {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A row counts as selected if its index equals selectedPosition or its item id equals
	 * selectedId; either match makes getView rewrite selectedPosition to that row.
	 */
	public int selectedPosition;
	public String selectedId;
	public int selectedColor;
	public int normalColor;
	boolean showSymbols = true;
	ItemClickListener listener;

	public CheckableSectionAdapter(Context context, int selectedPosition, String selectedId,ItemClickListener listener) {
		this.context = context;
		this.selectedPosition = selectedPosition;
		this.selectedId = selectedId;
		this.listener = listener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		normalColor = context.getResources().getColor(R.color.black_171A1D);
		selectedColor = context.getResources().getColor(R.color.red_FE5100);
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		if (items == null || items.size() <= 0) {
			return 0;
		}
		return items.size();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			// The first character of time is upper-cased before it is compared with sectionIndex,
			// so a touch on 'A' also finds an item whose time starts with 'a'. With no match the
			// caller gets -1.
			if (((SimpleBean) items.get(i)).time.toUpperCase()
					.charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return ((SimpleBean) items.get(position)).time.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ProjectCheckHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.pop_project_item2, null);
			holder = new ProjectCheckHolder();
			holder.titleView = (TextView) view.findViewById(R.id.project_title);
			holder.symbolView = (TextView) view.findViewById(R.id.project_symbol);
			holder.checkView = (ImageView) view.findViewById(R.id.iv_sel);
			view.setTag(holder);
		} else {
			holder = (ProjectCheckHolder) view.getTag();
		}
		// Guards against a position past the current data by returning the recycled view
		// unchanged.
		if (position >= items.size()) return view; //超出数据范围

		final SimpleBean item = (SimpleBean) items.get(position);
		final String title = FormatUtils.nullToEmpty(item.name);
		final String letter = FormatUtils.nullToEmpty(item.time);
		holder.titleView.setText(title);
		holder.symbolView.setText(letter);

		if (!showSymbols){ //全部隐藏第一个字母
			holder.symbolView.setVisibility(View.GONE);
		}else if (position == 0) { //第一个首字母必显
			holder.symbolView.setVisibility(View.VISIBLE);
		} else {
			// Example: letters A, A, B show on rows 0 and 2 only, since row 1 repeats row 0's A.
			String previous = FormatUtils.nullToEmpty(((SimpleBean) items.get(position-1)).time); //上一个条目的首字母
			if (letter.equals(previous)) { // 当前首字母和上一个首字母一样，则隐藏首字母
				holder.symbolView.setVisibility(View.GONE);
			} else {
				holder.symbolView.setVisibility(View.VISIBLE);
			}
		}

		if (selectedPosition == position) { //点选的
			holder.titleView.setTextColor(selectedColor);
			holder.checkView.setVisibility(View.VISIBLE);
			selectedPosition = position;
		} else if (selectedId != null && selectedId.equals(item.id)) { //当前id
			holder.titleView.setTextColor(selectedColor);
			holder.checkView.setVisibility(View.VISIBLE);
			selectedPosition = position;
		} else {
			holder.titleView.setTextColor(normalColor);
			holder.checkView.setVisibility(View.GONE);
		}

		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null){
					// The listener is told before the early return, so tapping the already
					// selected row still reports it.
					listener.onItemClick(position,position);
				}
				if (selectedPosition == position) return;
				selectedPosition = position;
				selectedId = item.id;
				notifyDataSetChanged();
			}
		});

		return view;
	}


	static class ProjectCheckHolder {
		ImageView checkView;
		TextView symbolView, titleView;
	}
}
