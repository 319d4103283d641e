/*
 * Shows selectable text tags in a vertically centered LinearLayout, with one selected position
 * drawn in the selected style, color and background. Each binding also measures the label with a
 * Paint and stores the width on the bean, kept between minWidth and maxWidth. It also hides tags
 * whose content lacks the current filter keyword. Selection and filter changes call reset on the
 * base class, while setFixedStyle turns off selection and gives both states one look.
 */
package app.basetype;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.ui2.ItemClickListener;

import java.util.HashMap;

/** 可选中的文字标签列表 */
public class TextTagAdapter extends AbstractLinearAdapter
{		
	/**
	 * A value of 0 or less means there is no maximum width.
	 */
	public int maxWidth = -1;  //最大宽
	/**
	 * Label views keyed by position, replaced as positions are rebound.
	 */
	private SparseArray viewsByPosition = new SparseArray();		//当前页面的view
	/**
	 * Maps each bean id to the position it was last bound at.
	 */
	private HashMap positionById = new HashMap();
	public int selectedPosition = 0;	

	private int normalTextStyle = R.style.textsize_36px;
	private int selectedTextStyle = R.style.textsize_36px;
	private int normalBackground = cn.pelranor.zsyl.R.drawable.lucid;
	private int selectedBackground = cn.pelranor.zsyl.R.drawable.lucid;
	/**
	 * Cleared by setFixedStyle; while it is false, taps never change the selection.
	 */
	private boolean clickable = true;
	
	public boolean allowReselect = false;
	public int paddingH;	
	public int minWidth;
	public int minHeight;
	public int gravity = Gravity.CENTER;
	public boolean visibleFlag = true;

	/**
	 * While null, every tag is shown.
	 */
	private String filterKeyword;
	
	int normalTextColor; //默认字体颜色
	int selectedTextColor;//选中的字体颜色
	int extraWidth; //测量文字宽度时额外增加的宽度
	Paint paint = new Paint();
	
	public TextTagAdapter( LinearLayout root, final Context context, ItemClickListener listener )
	{		
		super( root, context, listener );
		dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
		
		root.setGravity(Gravity.CENTER_VERTICAL);
		float scale = AppState.screenScale;
		paddingH = (int)(5*scale);
		minWidth = (int)(60*scale);
		minHeight = (int)(30*scale);		
		// For example, a screen scale of 1.5 gives 7 padding (7.5 truncated), 90 minimum width, 45
		// minimum height and 3 extra width pixels.
		extraWidth = (int)(scale*2);
		normalTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		selectedTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
	}	
	
	@Override
	public View createView(Object o, int position, View convertView) {
		return bindTextView( (SimpleBean)o, position, convertView );
	}	
	
	public View bindTextView( SimpleBean bean, final int position, View convertView )
	{		
		TagViewHolder holder;
		View view;
		if( convertView == null )
		{
			holder = new TagViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.viewpage_state_text_item, null);			
			holder.textView = (TextView) view.findViewById(R.id.viewpage_state_text_item);
			// A minimum height of 0 lets the label wrap. The size, width limits and gravity apply
			// only to newly inflated rows.
			holder.textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, minHeight == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : minHeight));
			holder.textView.setMinWidth(minWidth);
			if (maxWidth > 0)
				holder.textView.setMaxWidth(maxWidth);			
			holder.textView.setGravity(gravity);
			holder.textView.setTextAppearance(context, normalTextStyle);
			// Sets the typeface back to the default after the text appearance is applied.
			holder.textView.setTypeface(Typeface.DEFAULT);			
			view.setTag(holder);		
		}
		else
		{
			view = convertView;
			holder = (TagViewHolder) convertView.getTag();		
		}
		
		if( position >= items.size() ) return view;
		
		positionById.put(bean.id, position);
		
		holder.textView.setText( bean.name );
		
		if( position == selectedPosition )
		{
			holder.textView.setTextColor(selectedTextColor);
			holder.textView.setBackgroundResource(selectedBackground);
			// The appearance is applied after the color, so a style that carries its own text
			// color overrides the one just set.
			holder.textView.setTextAppearance(context, selectedTextStyle);
		} else
		{	
			holder.textView.setTextColor(normalTextColor);
			holder.textView.setBackgroundResource(normalBackground);
			holder.textView.setTextAppearance(context, normalTextStyle);	
		}
		viewsByPosition.put(position, holder.textView);
		// A tag is hidden only when a keyword is set and its content is non-empty and lacks the
		// keyword. For example, the keyword "ab" hides content "xyz" but keeps a tag with empty
		// content.
		view.setVisibility(filterKeyword != null && bean.content.length() > 0 && bean.content.indexOf(filterKeyword) == -1 ? View.GONE : View.VISIBLE);
		paint.setTextSize(holder.textView.getTextSize());
		// For example, text measuring 50.7 pixels plus 3 extra gives 53. This is raised to
		// minWidth if smaller, then capped at maxWidth when one is set.
		bean.width = (int) paint.measureText(bean.name) + extraWidth;
		if (bean.width < minWidth)
			bean.width = minWidth;
		if (maxWidth > 0)
			bean.width = bean.width > maxWidth ? maxWidth : bean.width;
		// The listener is set on the text view rather than the row, so only the label receives
		// taps.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(position);
			}
		});
		return view;
	}
	
	public void setStyle(int minWidth, int minHeight, int normalStyle, int normalColor, int selectedColor)
	{
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		normalTextStyle = normalStyle;
		selectedTextStyle = normalStyle;
		normalTextColor = context.getResources().getColor(normalColor);
		selectedTextColor = context.getResources().getColor(selectedColor);
	}
	public void setStyleWithBackground(int minWidth, int minHeight, int normalStyle, int selectedStyle, int normalColor, int selectedColor, int normalBg, int selectedBg)
	{
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		normalTextStyle = normalStyle;
		selectedTextStyle = selectedStyle;
		normalTextColor = context.getResources().getColor(normalColor);
		selectedTextColor = context.getResources().getColor(selectedColor);
		normalBackground = normalBg > 0 ? normalBg : cn.pelranor.zsyl.R.drawable.lucid;
		selectedBackground = selectedBg > 0 ? selectedBg : cn.pelranor.zsyl.R.drawable.lucid;
	}
	
	/**
	 * A new position is stored and reset is called before the listener receives the position as
	 * both arguments. A repeat tap, or any tap when not clickable, is only reported when
	 * allowReselect is set.
	 */
	public void selectItem(int position)
	{
		if (clickable && selectedPosition != position)
		{
			selectedPosition = position;
			reset();
			if( itemListener != null )
				itemListener.onItemClick(position, position);
		}
		else if (allowReselect)
		{
			if( itemListener != null )
				itemListener.onItemClick(position, position);
		}
	}
	
	/**
	 * A background id of 0 or less falls back to the default, and the result is used for both
	 * states.
	 */
	public void setFixedStyle(int minWidth, int minHeight, int maxWidth, int normalStyle, int normalColor, int normalBg)
	{
		clickable = false;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.maxWidth = maxWidth;
		normalTextStyle = normalStyle;
		selectedTextStyle = normalStyle;
		normalTextColor = context.getResources().getColor(normalColor);
		selectedTextColor = context.getResources().getColor(normalColor);
		normalBg = normalBg > 0 ? normalBg : cn.pelranor.zsyl.R.drawable.lucid;
		normalBackground = normalBg;
		selectedBackground = normalBg;
	}
	
	/**
	 * When items exist, reset is called at once so visibility follows the new keyword; with no
	 * items the keyword is only stored.
	 */
	public void setFilterKeyword(String key)
	{
		filterKeyword = key;
		if (items.size() > 0)
			reset();
	}
	
	public void setTextStyle(int normalStyle)
	{
		normalTextStyle = normalStyle;
		selectedTextStyle = normalStyle;
	}
	
	final class TagViewHolder
	{		
		TextView textView;
	}	
}
