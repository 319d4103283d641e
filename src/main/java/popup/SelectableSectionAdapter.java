/*
 * Adapts a list of SimpleBean entries in which entry 0 is held back for a separate 'no limit' view
 * and entries 1 onward become rows. Each row has a section letter from its time field and a title.
 * selectedPosition and selectedId refer to indexes in the full list, not to ListView rows, while
 * the SectionIndexer methods work in row numbers. Tapping a row or calling selectFirst updates the
 * selection, recolours the no limit view and redraws.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;

public class SelectableSectionAdapter extends RecycledViewAdapter implements SectionIndexer {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds an index into items: 0 means the no limit entry, and row r of the list is items index
	 * r + 1.
	 */
	public int selectedPosition;
	public String selectedId;
	public int selectedColor;
	public int normalColor;
	boolean showSymbols = true;
	TextView noLimitView;

	public SelectableSectionAdapter(Context context, TextView textView, int selectedPosition, String selectedId) {
		this.context = context;
		this.selectedPosition = selectedPosition;
		this.selectedId = selectedId;
		noLimitView = textView;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		normalColor = context.getResources().getColor(R.color.black_171A1D);
		selectedColor = context.getResources().getColor(R.color.red_FE5100);
	}

	@Override
	public int getCount() {
		// A list that is null or holds only the no limit entry shows no rows; five entries give
		// four rows.
		if (items == null || items.size() <= 1) {
			return 0;
		}
		return items.size() - 1;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			// Row i reads entry i + 1, and the method returns the row number i, which is what
			// ListView.setSelection expects.
			if (((SimpleBean) items.get(i + 1)).time.toUpperCase()
					.charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return ((SimpleBean) items.get(position + 1)).time.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AttrViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.pop_project_item, null);
			holder = new AttrViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.project_title);
			holder.symbolView = (TextView) view.findViewById(R.id.project_symbol);
			view.setTag(holder);
		} else {
			holder = (AttrViewHolder) view.getTag();
		}
		int pos = position + 1;
		if (pos >= items.size()) return view; //超出数据范围

		final SimpleBean item = (SimpleBean) items.get(pos);
		final String title = FormatUtils.nullToEmpty(item.name);
		final String letter = FormatUtils.nullToEmpty(item.time);
		holder.titleView.setText(title);
		holder.symbolView.setText(letter);

		if (!showSymbols){ //全部隐藏第一个字母
			holder.symbolView.setVisibility(View.GONE);
		}else if (position == 0) { //第一个首字母必显
			holder.symbolView.setVisibility(View.VISIBLE);
		} else {
			// items.get(position) is the entry just before the current one, since the current one
			// sits at position + 1.
			String previous = FormatUtils.nullToEmpty(((SimpleBean) items.get(position)).time); //上一个条目的首字母
			if (letter.equals(previous)) { // 当前首字母和上一个首字母一样，则隐藏首字母
				holder.symbolView.setVisibility(View.GONE);
			} else {
				holder.symbolView.setVisibility(View.VISIBLE);
			}
		}

		if (selectedPosition == pos) { //点选的
			holder.titleView.setTextColor(selectedColor);
			selectedPosition = pos;
		} else if (selectedId != null && selectedId.equals(item.id)) { //当前id
			holder.titleView.setTextColor(selectedColor);
			selectedPosition = pos;
		} else {
			holder.titleView.setTextColor(normalColor);
		}

		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the already selected row changes nothing; otherwise the no limit view
				// turns back to the normal colour.
				if (selectedPosition == pos) return;
				if (noLimitView != null) {
					noLimitView.setTextColor(normalColor);
				}
				selectedPosition = pos;
				selectedId = item.id;
				notifyDataSetChanged();
			}
		});

		return view;
	}

	public void selectFirst(){
		if (noLimitView != null) {
			noLimitView.setTextColor(selectedColor);
		}
		selectedPosition = 0;
		// Requires a non-empty list, as entry 0's id becomes selectedId.
		selectedId = ((SimpleBean) items.get(0)).id;
		notifyDataSetChanged();
	}

	static class AttrViewHolder {
		TextView symbolView, titleView;
	}
}
