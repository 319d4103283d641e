/*
 * Renders a row of text tabs and keeps one of them selected, tracking the selection both by
 * position and by parsed tab id. Each bind styles a tab as selected or normal, records its id's
 * first position in idPositions, and measures its name width into the bean. A tap on another tab
 * updates both selection fields, calls reset(), then notifies the listener with the id and
 * position.
 */
package app.ui.gallery;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import app.basetype.AbstractLinearAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class RealtimeTabAdapter extends AbstractLinearAdapter {

	final class TabViewHolder{
		TextView title;
		View container;
		View line;
	}
	/**
	 * -1 means no tab has been chosen by position yet; the first matching bind sets it.
	 */
	public int selectedIndex = -1;
	/**
	 * Starts as the constructor id, so a tab can be preselected by id before any positions are
	 * known.
	 */
	public int selectedId = -1;
	public HashMap idPositions = new HashMap();
	int selectedStyle = R.style.textsize_45px_bold;
	int normalStyle =  R.style.textsize_45px;
	int itemWidth9;
	int itemHeight8;
	Paint measurePaint;

	int selectedColor;
	int normalColor;
	int lineColor;

	public RealtimeTabAdapter(LinearLayout layoutParent, Context context, ItemClickListener listener, int id_) {
		super(layoutParent, context, listener);
		selectedId = id_;
		itemWidth9 = LinearLayout.LayoutParams.WRAP_CONTENT;
		itemHeight8 = (int)(35* AppState.screenScale);
		dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
		selectedColor = this.context.getResources().getColor(R.color.orange_ff7e00);
		normalColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		lineColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		render();
	}


	@Override
	public View createView(Object bean_, int position, View downView_) {
		return getTabView((RTInfoTabInfo) bean_, position, downView_);
	}


	@Override
	public void clear(){
		// Dismisses the dialog held by any tab's type_view.
		for (RTInfoTabInfo info : (ArrayList<RTInfoTabInfo>)items){
			if (info.type_view != null)
				info.type_view.dismissDialog();
		}
	}

	public View getTabView(final RTInfoTabInfo bean_, final int position_, View downView_) {
		View footView;
		TabViewHolder holder;
		final int id;
		if (downView_ == null) {
			holder = new TabViewHolder();
			footView = LayoutInflater.from(context).inflate(R.layout.select_state_mode_item, null);
			holder.container = footView.findViewById(R.id.select_state_mode_item);
			holder.container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth9, itemHeight8));
			holder.line = footView.findViewById(R.id.line);
			holder.title = (TextView) footView.findViewById(androidx.media.R.id.title);
			footView.setTag(holder);
		} else {
			holder = (TabViewHolder) downView_.getTag();
			footView = downView_;
		}
		if (position_ >= items.size())
			return footView;
        final int position = position_;
		id = FormatUtils.parseInt(bean_.id);
		holder.title.setText(bean_.name);
		// Only the first position seen for an id is kept, so a later duplicate id never overwrites
		// it.
		if (idPositions.get(id) == null) {
			idPositions.put(id, position);
		}
		// With nothing selected, position 0 wins; otherwise a matching index wins, or a matching
		// id while no index is set, e.g. constructor id 12 at position 3 makes selectedIndex 3.
		if ((selectedIndex == -1 && -1 == selectedId && position == 0) || position == selectedIndex || (selectedIndex == -1 && id == selectedId)) {
			selectedIndex = selectedIndex == -1 ? position : selectedIndex;
			selectedId = id;
			holder.title.setTextColor(selectedColor);
			holder.title.setTextAppearance(context, selectedStyle);
			holder.line.setBackgroundColor(selectedColor);
		} else {
			holder.title.setTextColor(normalColor);
			holder.title.setTextAppearance(context, normalStyle);
			holder.line.setBackgroundColor(lineColor);
		}
		// The paint takes the first bound title's text size and keeps it for every later
		// measurement.
		if (measurePaint == null) {
			measurePaint = new Paint();
			measurePaint.setTextSize(holder.title.getTextSize());
		}
		bean_.width = (int) measurePaint.measureText(bean_.name);
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int prev = selectedIndex;
				// Tapping the already selected tab does nothing.
				if (prev == position) return;
				selectedIndex = position;
				selectedId = id;
				reset();
				if (itemListener != null) {
					itemListener.onItemClick(id, position);
				}
			}
		});
		return footView;
	}
}
