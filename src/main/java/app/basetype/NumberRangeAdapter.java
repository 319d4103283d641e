/*
 * Feeds a list view with consecutive integers starting at minValue, each shown as a centred
 * TextView, and colours the value equal to selectedValue differently. Changing the range or the
 * selection calls notifyDataSetChanged, so the list redraws.
 */
package app.basetype;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class NumberRangeAdapter extends BaseAdapter {

	private Context context;
	private int selectedColor;
	private int normalColor;
	int itemPadding;
	AbsListView.LayoutParams itemLayoutParams;
	private int minValue = 0;
	private int maxValue = 0;
	private int selectedValue = 0;

	public NumberRangeAdapter(Context context, int minValue, int maxValue,
			int selectedValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.selectedValue = selectedValue;
		selectedColor = context.getResources().getColor(R.color.orange_ff7e00);
		normalColor = context.getResources().getColor(R.color.black_1a1a1a);
		itemPadding = (int) (8 * AppState.screenScale);
		itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	public void setRange(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		notifyDataSetChanged();
	}

	public void setRangeAndSelect(int minValue, int maxValue, int selectedValue) {
		// The selection is stored before setRange, so the notification that setRange sends already
		// redraws with the new selection.
		this.selectedValue = selectedValue;
		setRange(minValue, maxValue);
	}

	@Override
	public int getCount() {
		// maxValue is not counted: min 1 and max 13 give 12 rows showing 1 to 12.
		return maxValue - minValue;
	}

	@Override
	public Object getItem(int position) {
		// The item and its id are both the value shown at the position; for example, position 0 is
		// minValue.
		return minValue + position;
	}

	@Override
	public long getItemId(int position) {
		return minValue + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView textView;
		// Layout params, style and padding are set only when a view is created; reused views keep
		// them.
		if (view == null) {
			textView = new TextView(context);
			textView.setLayoutParams(itemLayoutParams);
			textView.setTextColor(normalColor);
			textView.setTextAppearance(context, R.style.textsize_42px);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setPadding(0, itemPadding, 0, itemPadding);
			view = textView;
		}
		else {
			textView = (TextView)view;
		}
		int value = minValue + position;
		if (value > maxValue) {
			return view;
		}
		textView.setText(String.valueOf(value));
		// The colour is reset on every bind because a reused view may still have the selected
		// colour.
		textView.setTextColor(value == selectedValue ? selectedColor : normalColor);
		return view;
	}
}
