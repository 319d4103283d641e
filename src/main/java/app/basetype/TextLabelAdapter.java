/*
 * Shows up to four text labels as single-line TextViews in a LinearLayout, separated by
 * 4-scaled-pixel dividers in the lucid colour. Style settings are read only when a label view is
 * first inflated, so setStyle affects only views created after it.
 */
package app.basetype;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

/**
 * Text label adapter for activity tags and labels
 */
public class TextLabelAdapter extends AbstractLinearAdapter {


	int minWidth, minHeight, textColor, horizontalPadding, labelDrawable = R.drawable.rounded_blue_0089ff_6_3dp;
	int labelStyle = R.style.textsize_36px;
	private LayoutInflater inflater;
	private Context context2;

	public TextLabelAdapter(LinearLayout container, Context context) {
		super(container, context, null);
		context2 = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		float scale = AppState.screenScale;
		horizontalPadding = (int) (3 * scale);// 设置padding
		minWidth = (int) (50 * scale);
		minHeight = (int) (19 * scale);
		textColor = context.getResources().getColor(R.color.blue_1f6aa9);
		// Setting the divider here means renderFrom's vertical default never applies; 4 scaled
		// pixels is 8 at scale 2.
		super.setDivider((int) (4 * AppState.screenScale),
				cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);// 设置分隔行的厚度dimen
	}

	@Override
	public View createView(Object item, int position, View recycleView) {
		return bindText((String) item, position, recycleView);
	}

	@Override
	public void setItems(ArrayList incomingItems) {
		// Longer lists are cut to their first four entries in a new list, and the caller's list is
		// left intact. Lists of four or fewer are passed on with reset true, so they are emptied
		// after copying.
		if (incomingItems.size() > 4) {
			ArrayList labels = new ArrayList();
			for (int i = 0; i < 4; i++) {
				labels.add(((String)incomingItems.get(i)));
			}
			replaceItems(labels, true);
		}
		else
			replaceItems(incomingItems, true);
	}

	/**
	 * The tag holds the TextView itself rather than a holder object, and is read back when a view
	 * is reused.
	 */
	public View bindText(String item, final int position, View recycleView) {
		View view = recycleView;
		TextView textView;
		if (view == null) {
			view = inflater.inflate(R.layout.normal_textview, null);
			textView = (TextView) view
					.findViewById(R.id.normal_textview);
			textView.setMinWidth(minWidth);
			textView.setMinHeight(minHeight);
			textView.setTextAppearance(context2, labelStyle);
			textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(textColor);
			textView.setLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);// 在尾部加省略号
			textView.setBackgroundResource(labelDrawable);
			view.setTag(textView);
		} else {
			textView = (TextView) view.getTag();
		}
		// Positions past the list return the view without setting its text.
		if (position >= items.size()) return view;
		String text = (String) items.get(position);// 查找每一项的值
		textView.setText(text);
		return view;
	}

	public void setStyle(int minWidth, int minHeight, int textColor,
			int labelBg, int style) {
		// Zero or negative colour, background or style ids keep the current values, while minWidth
		// and minHeight are taken as given. textColor is a resource id resolved here.
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.textColor = textColor > 0 ? context2.getResources().getColor(
				textColor) : this.textColor;
		this.labelDrawable = labelBg > 0 ? labelBg : this.labelDrawable;
		this.labelStyle = style > 0 ? style : this.labelStyle;
	}

}
