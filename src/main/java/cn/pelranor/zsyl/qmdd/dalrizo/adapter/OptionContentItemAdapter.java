/*
 * Renders single-choice filter option rows: each row shows a bean's title, its img field as text,
 * and a circular tag, with the row whose id equals selectedId drawn orange and every other row
 * black. Clicking a row stores its id in selectedId and calls notifyDataSetChanged, so every
 * visible row is rebound through getView and restyled against the new id.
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


// 入驻 | 筛选 | 内容布图
public class OptionContentItemAdapter extends BaseListAdapter<BaseTypeBean> {

	private final LayoutInflater inflater;

	/**
	 * Public so callers can preset or read the chosen id; -1 matches no row unless some bean
	 * actually has id -1.
	 */
	public int selectedId = -1;

	/** 橙色 */
	int orangeColor;

	/** 黑色 */
	int blackColor;

	/**
	 * Both colors are resolved once here so getView does not look up resources for every row it
	 * binds.
	 */
	public OptionContentItemAdapter(Context context) {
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
	private void updateViewState(AreaHolder holder, int state) {
		// Any state other than 1 falls into the unselected black style.
		holder.nameView.setTextColor(state == 1 ? orangeColor : blackColor);
		holder.tagView.setImageResource(state == 1 ? R.drawable.option_circular_orange__40x40 : R.drawable.option_circular_black__40x40);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AreaHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popview_option_content_item, null);
			holder = new AreaHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.option_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.option_content);
			holder.tagView = (ImageView) convertView.findViewById(R.id.option_tag);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}

		// A position past the end of items returns the view without rebinding, so it keeps
		// whatever the last row bound into it.
		if (position >= items.size()) {
			return convertView;
		}

		final BaseTypeBean bean = (BaseTypeBean) items.get(position);
		final int id = bean.getId();
		String name = bean.getTitle();
		holder.contentView.setText(bean.img);
		holder.nameView.setText(name);
		// The style is set in both directions on every bind because a recycled view still carries
		// the previous row's colors.
		updateViewState(holder, selectedId == id ? 1 : 0); // 根据选中id设置item视图样式
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the row that is already selected does nothing, so a choice cannot be
				// cleared by clicking it again.
				if (selectedId == id)
					return;
				selectedId = id;
				// A full refresh is needed, not just restyling this view, because the previously
				// selected row must also turn back to black.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}


	static class AreaHolder {
		TextView contentView, nameView;
		ImageView tagView;
	}
}
