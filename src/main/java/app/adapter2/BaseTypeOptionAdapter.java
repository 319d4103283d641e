/*
 * Renders a list of BaseTypeBean options as rows with a name and a circular tag icon, and keeps
 * the chosen option's id and title in the BaseTypeInforBean held in selectedInfo. Each getView
 * call binds one row. While FormatUtils.parseInt of the held id is zero or less, it copies in the
 * first non-hidden item it binds. It then colors the row by its state and installs a click handler
 * that writes the row's id and title into selectedInfo and redraws the list. Rows with hide == 1
 * are drawn gray and ignore clicks.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class BaseTypeOptionAdapter extends BaseListAdapter {

	int unselectedIconRes = R.drawable.option_circular_black__40x40;
	int selectedIconRes = R.drawable.option_circular_orange__40x40;

	int normalColor, selectedColor, disabledColor;

	private final LayoutInflater inflater;
	/**
	 * The constructor stores the caller's bean by reference, so selections are written straight
	 * into that object and the caller can read the result from it.
	 */
	public BaseTypeInforBean selectedInfo;

	public int itemMargin;
	int itemPadding;

	public BaseTypeOptionAdapter(Context context,
			BaseTypeInforBean selectedInfor) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		selectedColor = context.getResources().getColor(R.color.red_FE5100);
		normalColor = context.getResources().getColor(R.color.black_333333);
		disabledColor = context.getResources().getColor(R.color.gray_808080);

		selectedInfo = selectedInfor == null ? new BaseTypeInforBean()
				: selectedInfor;

		// Margin and padding share one scaled value, for example a screen scale of 3 gives 30 px.
		itemPadding = itemMargin = (int) (AppState.screenScale * 10);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.popview_bottom_list_option_item, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.option_name);
			holder.tagView = (ImageView) convertView
					.findViewById(R.id.option_tag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The id is turned into a String so it can be compared with selectedInfo's string id
		// below.
		final String id = String.valueOf(((BaseTypeBean) items.get(position))
				.getId());
		final String title = ((BaseTypeBean) items.get(position)).getTitle();
		final int hide = ((BaseTypeBean) items.get(position)).getHide();

		holder.nameView.setText(title);

		// Fall back to the first selectable item while no valid selection exists
		if (FormatUtils.parseInt(selectedInfo.getString_id()) <= 0
				&& hide != 1) {
			selectedInfo.setString_id(id);
			selectedInfo.setType_title(title);
		}

		// Selection is matched by id text, so any row whose id equals the held string id is drawn
		// as selected.
		if (selectedInfo.getString_id().equals(id)) {
			holder.nameView.setTextColor(selectedColor);
			holder.tagView.setImageResource(selectedIconRes);
		} else {
			holder.nameView.setTextColor(hide == 1 ? disabledColor : normalColor);
			holder.tagView.setImageResource(unselectedIconRes);
		}

		// A new listener is set on every bind so that a recycled row view captures the current
		// row's id, title and hide flag, not those of the row it last showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hide == 1) {
					return;
				}
				selectedInfo.setString_id(id);
				selectedInfo.setType_title(title);

				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		TextView nameView;
		ImageView tagView;
	}
}
