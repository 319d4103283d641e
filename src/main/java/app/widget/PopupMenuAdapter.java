/*
 * Supplies the rows of a popup menu from a String array, one TextView per item, and draws the
 * selected index in a highlight colour. Clicking a row dismisses popupWindow when it is set and
 * showing. It then records the new selection in the public selected field, redraws the list and
 * sends message 3 to the caller's Handler.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class PopupMenuAdapter extends BaseAdapter {
	final Context context;
	String[] items;
	public int padding;
	public int selected;
	int normalColor;
	int selectedColor;
	Handler handler;
    AbsListView.LayoutParams itemParams;
    public PopupWindow popupWindow;
    public PopupMenuAdapter(Context context, String[] items, int selected, Handler handler) {
		this.context = context;
		this.items = items;
		this.selected = selected;
        this.handler = handler;
		// Padding is 10 scaled by screenScale, e.g. 15 px at a scale of 1.5.
		padding = (int) (AppState.screenScale * 10);
		normalColor = context.getResources().getColor(R.color.white);
		selectedColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.orange_f7c37d);
        // Rows fill the list width and wrap their content height.
        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is exposed; callers work from the position or from selected.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			TextView textView = new TextView(context);
			view = textView;
			holder.label = textView;
			view.setLayoutParams(itemParams);
            holder.label.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_bottom_white_gray_up);
            holder.label.setTextColor(context.getResources().getColor(R.color.heaser_more));
            holder.label.setTextAppearance(context, R.style.view_title);
            holder.label.setPadding(padding, padding, padding, padding);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Positions beyond the array return the row without binding it.
		if(position >= items.length) return view;
		holder.label.setText(items[position]);
		// This colour replaces the rounded background drawable set when the row was created.
		holder.label.setBackgroundColor(selected == position ? selectedColor : normalColor);

		holder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
				selected = position;
				// Redraws every row so the old highlight clears and the new one shows.
				notifyDataSetChanged();
				handler.sendMessage(handler.obtainMessage(3));
			}
		});
		return view;
	}


	public class ViewHolder {
		TextView label;
	}
}
