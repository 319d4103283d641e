/*
 * Fills a wrapping layout with one tappable text chip per choice of a single filter option. Each
 * chip is sized to its text within fixed limits, and the staged choice is highlighted. The
 * constructor seeds the staged set_pos from sel_pos, and taps change only set_pos. When the option
 * depends on another entry through param_sel, its choices come from type_map, keyed by that
 * entry's staged item; refresh rebuilds the chips from the current state.
 */
package popup;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ParamFilterView {

	android.content.Context context;
	cn.pelranor.zsyl.qmdd.ui.LineWrapLayout container;
	LayoutInflater inflater;
	FilterInfo filterInfo;
	FilterOptionInfo option;
	ItemClickListener listener;
	/**
	 * Maps chip position to its holder so a tap can restyle the previously staged chip.
	 */
	SparseArray holders = new SparseArray();
	int selectedBackground = R.drawable.rounded_corners_red_fe5100_2dp;
	int normalBackground = cn.pelranor.zsyl.R.drawable.lucid;
	int selectedColor;
	int normalColor;
	int itemPadding;
	int maxWidth;
	int minWidth;
	int itemHeight;
	int index;
	Paint paint;

	public ParamFilterView(int index, cn.pelranor.zsyl.qmdd.ui.LineWrapLayout container, android.content.Context context, FilterInfo filterInfo, ItemClickListener listener){
		this.index = index;
		this.container = container;
		this.context = context;
		this.filterInfo = filterInfo;
		this.listener = listener;
		// All sizes scale by screenScale. Example: screenWidth 1080 and scale 3 give maxWidth 963,
		// minWidth 240 and itemHeight 90.
		itemPadding = (int) (5 * AppState.screenScale);
		maxWidth = AppState.screenWidth - (int) (39 * AppState.screenScale);
		minWidth = maxWidth / 4;
		itemHeight = (int) (30 * AppState.screenScale);
		selectedColor = context.getResources().getColor(R.color.red_FE5100);
		normalColor = context.getResources().getColor(R.color.gray_575958);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		option = filterInfo.filter.get(index);
		// The staged position starts from the committed one each time a view is created.
		option.set_pos = option.sel_pos;
		buildItems();
	}

	private void buildItems() {
		if (container.getChildCount() > 0) {
			container.removeAllViews();
			holders.clear();
		}

		// The lookup uses the other entry's staged set_pos, so chips follow a change there before
		// it is committed. A missing map entry leaves the layout empty, and a staged position past
		// the new list resets to 0.
		if(option.param_sel >= 0 && option.param_sel < filterInfo.filter.size()){
			FilterOptionInfo param_option = filterInfo.filter.get(option.param_sel);
			String param_id = param_option.type_array.get(param_option.set_pos).id;
			option.type_array = option.type_map.get(param_id);
			if(option.type_array == null) return;
			if(option.set_pos >= option.type_array.size()) option.set_pos = 0;
		}

		for (int pos = 0, size = option.type_array.size(); pos < size; pos++) {
			final ParamViewHolder holder = new ParamViewHolder();
			final int position = pos;
			View convertView = inflater.inflate(R.layout.pop_type_view_param_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.param_title);
			SimpleBean bean = option.type_array.get(pos);
			// A single Paint, given the first chip's text size, measures every chip's text.
			if(paint == null){
				paint = new Paint();
				paint.setTextSize(holder.textView.getTextSize());
			}
			// Width is the text width plus four paddings, clamped. Example: text 100 and padding
			// 15 give 160, raised to a minWidth of 240.
			int width = (int) (paint.measureText(bean.name) + itemPadding * 4);
			if(width > maxWidth) width = maxWidth;
			if(width < minWidth) width = minWidth;
			convertView.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, itemHeight));

			holder.textView.setText(bean.name);
			if (option.set_pos == position) {
				holder.textView.setTextColor(selectedColor);
				holder.textView.setBackgroundResource(selectedBackground);
			} else {
				holder.textView.setTextColor(normalColor);
				holder.textView.setBackgroundResource(normalBackground);
			}

			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the staged chip does nothing. Otherwise the old chip is restyled
					// through holders, the new one is highlighted, set_pos is stored, and the
					// position and this view's index go to the listener.
					if (option.set_pos == position) return;
					ParamViewHolder pre_holder = (ParamViewHolder) holders.get(option.set_pos);
					pre_holder.textView.setTextColor(normalColor);
					pre_holder.textView.setBackgroundResource(normalBackground);
					holder.textView.setTextColor(selectedColor);
					holder.textView.setBackgroundResource(selectedBackground);
					option.set_pos = position;
					if(listener != null) listener.onItemClick(position, index);
				}
			});

			holders.put(position, holder);
			container.addView(convertView);
		}
	}

	/**
	 * Unlike refresh, this only empties the layout and holders without rebuilding.
	 */
	public void clearItems() {
		if (container.getChildCount() > 0) {
			container.removeAllViews();
			holders.clear();
		}
	}

	public void refresh(){
		buildItems();
	}

	public class ParamViewHolder {

		TextView textView;
	}
}
