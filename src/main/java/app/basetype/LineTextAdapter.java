/*
 * Shows a row of name labels inside a LinearLayout with one selected position, marked by its text
 * color, its background and the color of a bar under it. Sizes are scaled by the screen scale at
 * construction, and setStyle can replace them before rows are created. Tapping a label goes
 * through selectItem, which refreshes the old and new selected positions and then notifies the
 * listener with 0 and the position.
 */
package app.basetype;

import android.content.Context;
import android.view.Gravity;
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

public class LineTextAdapter extends AbstractLinearAdapter
{
	/**
	 * Starts at 0, so the first label is selected until another one is tapped.
	 */
	public int selectedIndex = 0;
	
	public int textStyle = R.style.large_tag;
	
	int normalBackground = cn.pelranor.zsyl.R.drawable.lucid;
	int selectedBackground = cn.pelranor.zsyl.R.drawable.lucid;
	
	boolean selectable = true;
	public boolean allowReselect = false;
	
	public int paddingH;
	public int minWidth;
	public int height;
	public int gravity = Gravity.CENTER;
	
	int normalTextColor; //默认字体颜色
	int selectedTextColor;//选中的字体颜色
	int normalBarColor;
	int selectedBarColor;
	
	public LineTextAdapter( LinearLayout root, final Context context, ItemClickListener listener )
	{		
		super( root, context, listener );
		dividerColor = R.color.lucid;

		float scale = AppState.screenScale;
		paddingH = (int)(5*scale);
		minWidth = (int)(60*scale);
		// For example, a screen scale of 2 gives 10 padding, 120 minimum width and 60 height in
		// pixels.
		height = (int)(30*scale);	
		normalTextColor = context.getResources().getColor(R.color.black);
		selectedTextColor = context.getResources().getColor(R.color.darkorange);
		
		normalBarColor = context.getResources().getColor(R.color.lucid);
		selectedBarColor = context.getResources().getColor(R.color.red);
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
			// The background line view stays hidden here; only the bar below the name shows the
			// selection.
			view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.bg_line).setVisibility(View.GONE);
			holder.nameView = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.name);
			// A height of 0 lets the label wrap its content.
			holder.nameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : height));
			holder.nameView.setMinWidth(minWidth);
			holder.nameView.setGravity(gravity);
			holder.nameView.setTextAppearance(context, textStyle);
			holder.line = (ImageView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.line);	
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (AreaHolder) convertView.getTag();
		}
		
		// Positions past the item list are returned without being rebound.
		if( position >= items.size() )	return view;		
		holder.nameView.setText( bean.name );
		
		if( position == selectedIndex )
		{
			holder.nameView.setTextColor(selectedTextColor);
			holder.nameView.setBackgroundResource(selectedBackground);
			holder.line.setBackgroundColor(selectedBarColor);
		} else
		{
			holder.nameView.setTextColor(normalTextColor);
			holder.nameView.setBackgroundResource(normalBackground);
			holder.line.setBackgroundColor(normalBarColor);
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
	 * The colors are resource ids resolved here; the sizes and style reach only rows inflated
	 * after this call.
	 */
	public void setStyle(int minWidth, int height, int normalStyle, int normalColor, int selectedColor)
	{
		this.minWidth = minWidth;
		this.height = height;
		textStyle = normalStyle;
		normalTextColor = context.getResources().getColor(normalColor);
		selectedTextColor = context.getResources().getColor(selectedColor);
	}
	
	public void selectItem(int position)
	{
		// Tapping the selected label again, or any label while selection is off, changes nothing
		// and reports the tap only when allowReselect is set.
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
		// Both the old and the new position are refreshed so the highlight moves from one to the
		// other.
		refreshItem(oldPosition);
		refreshItem(position);
		
		if( itemListener != null )
			itemListener.onItemClick(0, position);
	}
}
