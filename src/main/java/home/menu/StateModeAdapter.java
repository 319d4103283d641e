/*
 * Renders a row of text tabs from SimpleBean items and tracks a single selection by both position
 * and id. Mode 1 uses narrow tiles and gives the selected item white text on a rounded orange
 * background. Other modes use wider tiles and show the selected item in orange with a larger
 * style, plus an orange underline when underlined is set. Clicking a different item stores it and
 * calls the inherited reset() when canReset allows, then notifies the listener; clicking the
 * selected item only notifies. Binding also records each id's first position and writes the
 * measured text width into bean.width.
 */
package home.menu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;

import java.util.HashMap;

public class StateModeAdapter extends AbstractLinearAdapter {

	/**
	 * A value of -1 together with a null selectedId means nothing has been chosen yet.
	 */
	public int selectedPosition = -1;
	public String selectedId = null;
	/**
	 * Maps an id to the first position it was bound at. Later binds never overwrite an entry.
	 */
	public HashMap positionById = new HashMap();
	int mode = 0;
	public Typeface selectedFont = Typeface.DEFAULT_BOLD;
	boolean underlined = true;
	/**
	 * The two text sizes are style resource ids passed to setTextAppearance, not pixel values.
	 */
	int normalColor, selectedColor, normalTextSize = R.style.textsize_39px, selectedTextSize = R.style.textsize_45px_bold;
	int bgColor, selColor;
	public int itemWidth4, itemHeight4, gapWidth;
	public boolean canReset = true;
	Paint paint = new Paint();
	public StateModeAdapter(LinearLayout container, Context ctx, ItemClickListener itemListener, int mode) {
		// The shorter constructor always shows the underline on the selected item.
		this(container, ctx, itemListener, mode, true);
	}

	public void setNormalTextSize(int size) {
		// The new style applies only to views bound after this call.
		normalTextSize = size;
	}

	public StateModeAdapter(LinearLayout container, Context ctx, ItemClickListener itemListener, int mode, boolean bottomline) {
		super(container, ctx, itemListener);
		context = ctx;
		this.mode = mode;
		// Sizes are scaled by AppState.screenScale. At a scale of 2, mode 1 tiles are 120 by 80,
		// other modes are 240 by 80, and gapWidth is 14.
		float width = mode == 1 ? 60 : 120;
		itemWidth4 = (int) (width * AppState.screenScale);
		itemHeight4 = (int) (40 * AppState.screenScale);
		gapWidth = (int) (7 * AppState.screenScale);
		normalColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		selectedColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		bgColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		selColor = context.getResources().getColor(R.color.orange_ff7e00);
		underlined = bottomline;
	}

	@Override
	public View createView(Object object, int position, View convertView) {
		return bindView((SimpleBean) object, position, convertView);
	}

	public View bindView(final SimpleBean bean, final int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_state_mode_item, null);
			holder.container = convertView.findViewById(R.id.select_state_mode_item);
			FrameLayout.LayoutParams lp;
			lp = new FrameLayout.LayoutParams(itemWidth4, itemHeight4);
			holder.container.setLayoutParams(lp);
			holder.divider = convertView.findViewById(R.id.line);
			holder.titleView = convertView.findViewById(androidx.media.R.id.title);
			holder.titleView.setTextAppearance(context, normalTextSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position at or past the end of items returns the view without setting its text,
		// selection or click listener.
		if (position >= items.size()) {
			return convertView;
		}

		final String id = bean.id;
		holder.titleView.setText(bean.name);
		if (positionById.get(id) == null) {
			positionById.put(id, position);
		}
		// The divider is reset to bgColor on every bind, so a reused view loses any underline left
		// from an earlier selection.
		holder.divider.setBackgroundColor(bgColor);
		// with nothing chosen yet the first item counts as selected
		if (selectedPosition == -1 && selectedId == null && position == 0 || position == selectedPosition || selectedPosition == -1 && id.equals(selectedId)) {
			selectedPosition = selectedPosition == -1 ? position : selectedPosition;
			selectedId = id;
			holder.titleView.setTypeface(selectedFont);
			if (mode == 1) {
				holder.titleView.setTextColor(selectedColor);
				holder.titleView.setBackgroundResource(R.drawable.rounded_orange_4dp);
				holder.titleView.setTextAppearance(context, normalTextSize);
			} else {
				holder.titleView.setTextColor(selColor);
				holder.titleView.setTextAppearance(context, selectedTextSize);
				holder.divider.setBackgroundColor(underlined ? selColor : bgColor);
			}
		} else {
			holder.titleView.setTypeface(Typeface.DEFAULT);
			holder.titleView.setTextColor(normalColor);
			holder.titleView.setTextAppearance(context, normalTextSize);
			if (mode == 1) {
				holder.titleView.setBackgroundColor(bgColor);
			}
		}
		// The width is measured at the size set by the style just applied. In modes other than 1,
		// a selected name is therefore measured at the larger size.
		paint.setTextSize(holder.titleView.getTextSize());
		bean.width = (int) paint.measureText(bean.name);
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the item that is already selected passes its position to the listener
				// as both arguments, without calling reset().
				if (selectedPosition == position) {
					if (itemListener != null) {
						itemListener.onItemClick(position, position);
					}
					return;
				}
				// When canReset is false, the selection stays unchanged and the listener is still
				// notified.
				if (canReset) {
					selectedPosition = position;
					selectedId = id;
					reset();
				}
				if (itemListener != null) {
					itemListener.onItemClick(position, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Stored as the view's tag so that reused views skip the lookups and sizing.
	 */
	final class ViewHolder {
		View container;
		View divider;
		TextView titleView;
	}
}
