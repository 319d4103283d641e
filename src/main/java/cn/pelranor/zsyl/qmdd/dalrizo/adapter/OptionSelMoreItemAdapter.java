/*
 * Renders multi-choice filter option rows with a square tag, where a row counts as checked when
 * its id, as a string, is a key in selectedItems. Clicking a row toggles that key and restyles
 * only the clicked row, without refreshing the list. restoreSelection rebuilds the map from a list
 * of id strings and attaches the matching beans from items, and clearCache empties the selection
 * before the base cache is cleared.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;


// 入驻 | 筛选 | 内容选择多个
public class OptionSelMoreItemAdapter extends BaseListAdapter<BaseTypeBean> {

	private final LayoutInflater inflater;

	public HashMap<String, BaseTypeBean> selectedItems = new HashMap<>();

	/** 橙色 */
	int orangeColor;

	/** 黑色 */
	int blackColor;

	/**
	 * Colors are resolved once so binding a row needs no resource lookups.
	 */
	public OptionSelMoreItemAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		blackColor = context.getResources().getColor(R.color.black_2b2b2b);
		orangeColor = context.getResources().getColor(R.color.orange_fa6401);
	}

	/**
	 * 修改筛选显示状态
	 * 
	 * @param state
	 *            1选中，0未选
	 */
	private void updateCheckState(AreaHolder holder, int state) {
		holder.nameView.setTextColor(state == 1 ? orangeColor : blackColor);
		holder.tagView.setImageResource(state == 1 ? R.drawable.option_square_orange__40x40 : R.drawable.option_square_black__40x40);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AreaHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popview_option_item, null);
			holder = new AreaHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.option_name);
			holder.tagView = (ImageView) convertView.findViewById(R.id.option_tag);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}

		// A position past the end of items returns the view without rebinding it.
		if (position >= items.size()) {
			return convertView;
		}

		final BaseTypeBean bean = (BaseTypeBean) items.get(position);
		// Keys are String.valueOf(id), so id 12 becomes "12"; beans sharing an id share one entry
		// and are checked or unchecked together.
		final String key = String.valueOf(bean.getId());
		String name = bean.getTitle();
		holder.nameView.setText(name);
		// Styled in both directions on every bind because recycled views keep the previous row's
		// look.
		updateCheckState(holder, selectedItems.containsKey(key) ? 1 : 0);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int checkState = 0; // 未选中
				if (selectedItems.containsKey(key)) { // 去掉
					selectedItems.remove(key);
					checkState = 0;
				} else { // 添加
					selectedItems.put(key, bean);
					checkState = 1;
				}
				// v is the row view, whose tag is the holder set when it was inflated, so only
				// this row is restyled and other rows are left as they were.
				updateCheckState((AreaHolder) v.getTag(), checkState);
			}
		});
		return convertView;
	}

	@Override
	public void clearCache() {
		if (selectedItems != null) {
			selectedItems.clear();
		}
		// Selections are emptied first, then the base adapter clears its own cache.
		super.clearCache();
	}

	/**
	 * 外部列表恢复已选中的列表数据(在初始化数据之后操作)
	 */
	public void restoreSelection(ArrayList ids) {
		selectedItems.clear();
		// The list is treated as Strings, which must match the String.valueOf(id) form used as
		// keys in getView.
		for (String id : (ArrayList<String>) ids) {
			selectedItems.put(id, null);
		}

		// Ids with no matching bean stay mapped to null yet still count as checked; e.g. ids "3"
		// and "9" with item ids 3 and 5 give {"3": bean 3, "9": null}.
		for (BaseTypeBean bean : (ArrayList<BaseTypeBean>) items) {
			String id = String.valueOf(bean.getId());
			if (selectedItems.containsKey(id)) {
				selectedItems.put(id, bean);
			}
		}
	}


	static class AreaHolder {
		TextView nameView;
		ImageView tagView;
	}
}
