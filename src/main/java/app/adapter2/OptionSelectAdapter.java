/*
 * Renders BaseTypeBean options as rows with a name, a notify text taken from the bean's string_id
 * and a tag icon. It keeps the chosen option as a bean reference plus a position. Selection starts
 * at an optional preset id, or else at the first non-hidden row that gets bound. A click on a
 * non-hidden row stores that row, redraws the list and reports the position to selectionListener.
 * Rows with hide == 1 cannot be chosen.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class OptionSelectAdapter extends BaseListAdapter {

	int unselectedIconRes = R.drawable.option_circular_black__40x40;
	int selectedIconRes = R.drawable.option_circular_orange__40x40;

	public BaseTypeBean selectedItem;
	/**
	 * Only a click sets this, so it stays -1 when the selection came from a preset or from the
	 * automatic first-row choice.
	 */
	public int selectedPosition = -1;

	int normalColor, selectedColor;

	private final LayoutInflater inflater;
	public ItemClickListener selectionListener;

	public int itemMargin;
	int itemPadding;

	/**
	 * -1 means no preset; any other value is matched against row ids during binding.
	 */
	int initialSelectedId = -1;

	public OptionSelectAdapter(Context context, ItemClickListener itemListener) {
		this(context, itemListener, -1);
	}

	public OptionSelectAdapter(Context context, ItemClickListener itemListener,
			int initialSelectedId) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectionListener = itemListener;
		this.initialSelectedId = initialSelectedId;

		selectedColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		normalColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);

		itemPadding = itemMargin = (int) (AppState.screenScale * 10);
	}

	/**
	 * This only takes effect while selectedItem is still null, because getView checks the preset
	 * only in that state.
	 */
	public void setInitialSelectedId(int initialSelectedId) {
		this.initialSelectedId = initialSelectedId;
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
			holder.notifyView = (TextView) convertView
					.findViewById(R.id.option_notify);
			holder.tagView = (ImageView) convertView
					.findViewById(R.id.option_tag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int id = ((BaseTypeBean) items.get(position)).getId();
		final String title = ((BaseTypeBean) items.get(position)).getTitle();
		final int hide = ((BaseTypeBean) items.get(position)).getHide();
		final String notify=((BaseTypeBean) items.get(position)).string_id;

		holder.nameView.setText(title);

		// Select the preset item, or the first selectable one when no preset is given
		if (initialSelectedId != -1 && selectedItem == null) {
			// Matching is by id alone. For example, with a preset of 5 and rows with ids 3 and 5,
			// the row with id 5 becomes selected when it is bound. If no bound row matches,
			// nothing is selected, and the first-row fallback below does not run either.
			if (initialSelectedId == id) {
				selectedItem = (BaseTypeBean) items.get(position);
			}
		} else if (initialSelectedId == -1 && selectedItem == null && hide != 1) {
			selectedItem = (BaseTypeBean) items.get(position);
		}
		
		holder.notifyView.setText(notify);

		// The comparison uses ids, not object identity, so a selected option still shows as
		// selected after the list is refilled with new beans that carry the same id.
		if (selectedItem != null && selectedItem.getId() == id) {
			holder.nameView.setTextColor(selectedColor);
			holder.tagView.setImageResource(selectedIconRes);
		} else {
			// Unselected rows that can be chosen use the same text color as the selected row, and
			// hidden rows use the normal color. Only the tag icon tells the selected row apart.
			holder.nameView.setTextColor(hide == 1 ? normalColor
					: selectedColor);
			holder.tagView.setImageResource(unselectedIconRes);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hide == 1) {
					return;
				}
				// Both fields are set before the listener is called, so a listener can read
				// selectedItem and selectedPosition.
				selectedPosition = position;
				selectedItem = (BaseTypeBean) items.get(selectedPosition);
				notifyDataSetChanged();

				// The type argument is always 0 and the second argument is the clicked row's
				// position.
				if (selectionListener != null)
					selectionListener.onItemClick(0, position);
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		TextView nameView;
		ImageView tagView;
		TextView notifyView;
	}
}
