/*
 * Builds a row of filter options inside a LinearLayout, binding each item either as a plain text
 * option or as a sort option with up and down arrows. The constructor fixes sizes scaled by the
 * screen scale. In mode 1 it also swaps in a button layout and a divider. replaceItems shrinks the
 * minimum width so the options fit the screen before the base class takes the list. Bound text
 * views and sort holders are recorded by parsed option id, and the sort click handler uses those
 * holders to clear every other sort option before reporting the id and position.
 */
package app.basetype;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;

import java.util.ArrayList;

/**筛选选项适配器  
 * mode 0 文字样式，1 按钮样式（带分隔）
 * */
public class FilterOptionAdapter extends AbstractLinearAdapter
{
	/**
	 * Text views of bound options, keyed by parsed option id; a later binding with the same id
	 * replaces the earlier entry.
	 */
	public SparseArray textViewsById = new SparseArray();
	/**
	 * Holders of sort options, keyed by parsed option id, read by the sort click handler to
	 * uncheck the other sort options.
	 */
	public SparseArray holdersById = new SparseArray();
	int gravity = Gravity.CENTER;
	int textStyle = R.style.textsize_39px;
	
	public int layoutRes = R.layout.filter_text_arrow_view;
	public int mode;
	int minWidth;
	int minHeight;
	
	public FilterOptionAdapter( LinearLayout root, Context context, ItemClickListener listener)
	{
		this(root, context, listener, 0);
	}
	
	public FilterOptionAdapter( LinearLayout root, Context context, ItemClickListener listener, int textStyleRes)
	{
		this(root, context, listener, textStyleRes, 0);
	}
	
	/**
	 * A textStyleRes of 0 or less falls back to the default text size style. A jmode of 1 selects
	 * the button layout with a divider; any other value keeps the text layout.
	 */
	public FilterOptionAdapter( LinearLayout root, Context context, ItemClickListener listener, int textStyleRes, int jmode)
	{
		super( root, context, listener );
		
		float scaleRate = AppState.screenScale;
		// For example, a screen scale of 1.5 gives a minimum width of 180 and a minimum height of
		// 66 pixels.
		minWidth = (int)(120*scaleRate);
		minHeight = (int)(44*scaleRate);
		textStyle = textStyleRes > 0 ? textStyleRes : R.style.textsize_39px;
		mode = jmode;
		if (mode == 1)
		{
			setDivider((int)(10*scaleRate), cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
			layoutRes = R.layout.filter_button_arrow_view;
		}
	}

	@Override
	public View createView(Object o, int position, View convertView) {
		return getOptionView( (FilterOptionInfo)o, position, convertView );
	}
	
	@Override
	public void replaceItems(ArrayList as, boolean refresh) {
		//所有item的宽度之和不能大于屏幕宽度
		if (as.size() > 0)
		{
			// For example, a screen width of 720 with 8 options gives 90, which replaces any
			// larger minimum width. The value only ever shrinks, so a later list with fewer items
			// keeps the smaller width. An empty list leaves it unchanged.
			int newWidth = AppState.screenWidth / as.size();
			minWidth = minWidth > newWidth ? newWidth : minWidth;
		}
		super.replaceItems(as, refresh);
	}
	
	private View bindTextView( final FilterOptionInfo optionInfo, final int position, View convertView )
	{		
		FilterViewHolder holder;
		View view;
		if( convertView == null )
		{
			view = View.inflate( context, layoutRes, null);
			holder = new FilterViewHolder();
			holder.text = (TextView) view.findViewById( R.id.tv_option );
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.filter_text_arrow_view);
			// Size and gravity are applied only when the row is first inflated, so a recycled row
			// keeps the values that were current at its creation.
			layout.setMinimumWidth(minWidth);
			if (mode == 0)
			{
				int gravityMode = gravity;
				// With centered gravity, the first option is aligned left instead, and only in
				// text mode.
				if (gravity == Gravity.CENTER && position == 0)
				{
					gravityMode = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				}
				layout.setGravity(gravityMode);
			}
			holder.text.setMinimumHeight(minHeight);
			holder.text.setTextAppearance(context, textStyle);
			view.setTag(holder );
		}
		else
		{
			holder = (FilterViewHolder) convertView.getTag();
			view = convertView;
		}
		// A hide value of 1 collapses the option; otherwise a recycled row is set back to visible.
		view.setVisibility(optionInfo.hide == 1 ? View.GONE : View.VISIBLE);
		int id = FormatUtils.parseInt( optionInfo.id );
		// A non-empty selected name takes precedence over the option's plain name.
		holder.text.setText( FormatUtils.nullToEmpty(optionInfo.sel_name).length() > 0 ? optionInfo.sel_name : optionInfo.name );
		textViewsById.put(id, holder.text );
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( itemListener != null )
					itemListener.onItemClick( FormatUtils.parseInt(optionInfo.id), position);
			}
		});
		return view;
	}
	

	public View getOptionView( FilterOptionInfo option, int position, View convertView )
	{
		// An is_order of 1 marks a sort option; any other value is bound as a text option.
		if( option.is_order == 1 )
			return bindOrderView(option, position, convertView );
		else return bindTextView(option, position, convertView );
	}
	
	private View bindOrderView(final FilterOptionInfo option, final int position,
			View convertView ) {
		FilterViewHolder holder;
		View view;
		if( convertView == null )
		{
			view = View.inflate( context, R.layout.filter_text_tb_arrow_view, null);
			holder = new FilterViewHolder();
			
			holder.text = (TextView) view.findViewById( R.id.tv_option );
			holder.arrowUp = (CheckBox) view.findViewById( R.id.arrow_up );
			holder.arrowDown = (CheckBox) view.findViewById( R.id.arrow_down );
			holder.text.setTextAppearance(context, textStyle);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.filter_text_tb_arrow_view);
			layout.setMinimumWidth(minWidth);
			layout.setGravity(gravity);
			layout.setMinimumHeight(minHeight);
			
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (FilterViewHolder) convertView.getTag();
		}
		// The click handler needs a final reference to the holder bound here.
		final FilterViewHolder boundHolder = holder;
		holdersById.put(FormatUtils.parseInt(option.id), holder);
		
		holder.text.setText( option.name );
		textViewsById.put(FormatUtils.parseInt(option.id), holder.text );
		
		// A sel_pos of 1 checks the up arrow, 2 checks the down arrow, and any other value clears
		// both.
		if( option.sel_pos == 1)
		{
			holder.arrowUp.setChecked(true);
			holder.arrowDown.setChecked(false);
		}
		else if( option.sel_pos == 2)
		{
			holder.arrowUp.setChecked(false);
			holder.arrowDown.setChecked(true);
		}
		else
		{
			holder.arrowUp.setChecked(false);
			holder.arrowDown.setChecked(false);
		}
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( itemListener != null )
				{
					// Each tap cycles sel_pos: 0 goes to 1, 1 goes to 2, and any other value goes
					// back to 0.
					if( option.sel_pos == 0 )
					{
						option.sel_pos =1;					
						
						boundHolder.arrowUp.setChecked(true);
						boundHolder.arrowDown.setChecked(false);
					}
					else if( option.sel_pos == 1 )
					{
						option.sel_pos =2;
						
						boundHolder.arrowUp.setChecked(false);
						boundHolder.arrowDown.setChecked(true);
					}
					else
					{
						option.sel_pos =0;
						boundHolder.arrowUp.setChecked(false);
						boundHolder.arrowDown.setChecked(false);
					}
					
					// sel_id mirrors sel_pos as a string, for example "2" while the down arrow is
					// checked.
					option.sel_id = String.valueOf(option.sel_pos);
					
					// 其它排序项恢复为未选中
					for( int i=0, size = items.size(); i < size; i++ )
					{
						// Only one sort option stays active. Every other sort option is reset to
						// 0, and its arrows are unchecked through the holder recorded when it was
						// bound.
						if( ((FilterOptionInfo) items.get(i)).is_order == 1 && i != position)
						{
							((FilterOptionInfo) items.get(i)).sel_pos =0;
							((FilterOptionInfo) items.get(i)).sel_id = String.valueOf(0);
							FilterViewHolder otherHolder = (FilterViewHolder) holdersById.get(FormatUtils.parseInt(((FilterOptionInfo) items.get(i)).id));
							otherHolder.arrowUp.setChecked(false);
							otherHolder.arrowDown.setChecked(false);
						}
					}
					
					// The listener runs only after the state of every sort option has been
					// updated.
					itemListener.onItemClick( FormatUtils.parseInt(option.id), position);
				}
			}
		});
		return view;
	}

	/**
	 * Both values are read only when a row is inflated, so this affects only rows created after
	 * the call.
	 */
	public void setMinWidthAndGravity(int width, int g)
	{
		minWidth = width;
		gravity = g;
	}
	
	public void setMinWidthAndMinHeight(int width, int height)
	{
		minWidth = width;
		minHeight = height;
	}
	
	public class FilterViewHolder
	{
		public TextView text;
		public CheckBox arrowUp;
		public CheckBox arrowDown;
	}

}
