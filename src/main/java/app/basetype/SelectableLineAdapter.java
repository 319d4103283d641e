/*
 * Shows labels inside a LinearLayout that share its width equally. The selected position is marked
 * by a text style, a color and a background on the line under the label. setStyle replaces the
 * sizes, styles, colors and backgrounds. Taps go through selectItem, which refreshes the old and
 * new positions and then reports 0 and the position to the listener.
 */
package app.basetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;
import app.ui2.ItemClickListener;

public class SelectableLineAdapter extends AbstractLinearAdapter
{
	public int selectedIndex = 0;
	
	public int normalTextStyle = R.style.large_tag;
	public int selectedTextStyle = R.style.large_tag;
	
	int normalBackground = cn.pelranor.zsyl.R.drawable.lucid;
	int selectedBackground = cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_orange_fb8406_2dp;
	
	boolean selectable = true;
	public boolean allowReselect = false;
	
	public int paddingH;
	public int minWidth;
	public int height;
	
	int normalTextColor; //默认字体颜色
	int selectedTextColor;//选中的字体颜色

	/**
	 * A single layout params object is shared by every inflated row, so setStyle changing its
	 * height changes the object each row holds.
	 */
	LinearLayout.LayoutParams lineParams;
	
	public SelectableLineAdapter( LinearLayout root, final Context context, ItemClickListener listener )
	{		
		super( root, context, listener );
		dividerColor = R.color.lucid;

		float scale = AppState.screenScale;
		paddingH = (int)(5*scale);
		minWidth = (int)(60*scale);
		height = (int)(30*scale);	
		normalTextColor = context.getResources().getColor(R.color.black);
		selectedTextColor = context.getResources().getColor(R.color.darkorange);
		
		lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		// A weight of 1 on every row splits the parent's width equally among the labels.
		lineParams.weight = 1;
	}
	
	@Override
	public View createView(Object o, int position, View convertView) {
		return bindLineView( (SimpleBean)o, position, convertView );
	}
	
	public View bindLineView( SimpleBean bean, final int position, View convertView )
	{
		AreaHolder holder;
		View view;
		if( convertView == null )
		{
			holder = new AreaHolder();
			view = LayoutInflater.from(context).inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.viewpage_state_text_line2_item, null);	
			holder.nameView = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.name);
			view.setLayoutParams(lineParams);
			holder.line = (ImageView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.line);		
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.line.getLayoutParams();
			// Makes the line span the full label width instead of its size in the layout.
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			holder.line.setLayoutParams(params);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (AreaHolder) convertView.getTag();
		}
		
		if( position >= items.size() )	return view;	
		holder.nameView.setText( bean.name );
		
		if( position == selectedIndex )
		{
			// The style is applied before the color because a text appearance can carry its own
			// color; setting the color afterwards keeps the chosen one.
			holder.nameView.setTextAppearance(context, selectedTextStyle);
			holder.nameView.setTextColor(selectedTextColor);
			holder.line.setBackgroundResource(selectedBackground);			
		} else
		{
			holder.nameView.setTextAppearance(context, normalTextStyle);
			holder.nameView.setTextColor(normalTextColor);
			holder.line.setBackgroundResource(normalBackground);			
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(position);
			}
		});
		return view;
	}
	
	/**
	 * A background id of 0 or less falls back to the default drawable for that state.
	 */
	public void setStyle(int minWidth, int height, int normalStyle, int selectedStyle, int normalColor, int selectedColor, int normalBg, int selectedBg)
	{
		this.minWidth = minWidth;
		this.height = height;
		normalTextStyle = normalStyle;
		selectedTextStyle = selectedStyle;
		normalTextColor = context.getResources().getColor(normalColor);
		selectedTextColor = context.getResources().getColor(selectedColor);
		normalBackground = normalBg > 0 ? normalBg : cn.pelranor.zsyl.R.drawable.lucid;
		selectedBackground = selectedBg > 0 ? selectedBg : cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_orange_fb8406_2dp;
		
		// Updates the shared params so that rows already inflated take the new height as well.
		lineParams.height = this.height;
	}
	
	public void selectItem(int position)
	{
		// Reselecting, or any tap while selection is off, reports the tap only when allowReselect
		// is set.
		if (!selectable || selectedIndex == position)
		{
			if (allowReselect)
			{
				if( itemListener != null )
					itemListener.onItemClick(0, position);				
			}
			return;
		}

		int oldPosition = selectedIndex;
		selectedIndex = position;
		refreshItem(oldPosition);
		refreshItem(position);
		
		if( itemListener != null )
			itemListener.onItemClick(0, position);
	}
}
