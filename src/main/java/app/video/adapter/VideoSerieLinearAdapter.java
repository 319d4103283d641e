/*
 * Shows a series' episodes as title rows inside a LinearLayout and keeps their selection state
 * across rebinds and taps. When an ItemClickListener is given, the rows act as a single selection:
 * the chosen row is drawn orange, the previous one black, and the listener is told the new
 * position. When no listener is given, a tap toggles a check mark instead, and the checked beans
 * are kept in checkedItems. getItemView and selectPosition both rely on titleViews, which holds
 * the last bound title view for each position.
 */
package app.video.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;
import cn.pelranor.zsyl.qmdd.zxing.R;

import app.basetype.AbstractLinearAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class VideoSerieLinearAdapter extends AbstractLinearAdapter{
    /**
     * Maps a row position to its bean. A key's presence alone means the row is checked, so
     * removing the key unchecks it.
     */
    public SparseArray checkedItems = new SparseArray();
    private final LayoutInflater inflater;
    public String selectedId;
    /**
     * Holds the title view last bound at each position, so the previous selection's color can be
     * reset without rebinding it.
     */
    public SparseArray titleViews = new SparseArray();
    /**
     * Updated both when a bound row's id matches selectedId and when a row is tapped.
     */
    public int selectedPos;
    int normalColor,selectedColor;
    
    public VideoSerieLinearAdapter(LinearLayout _linearlayout, Context _context, ItemClickListener _listener) {
    	super(_linearlayout, _context, _listener);
    	itemListener = _listener;
		inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		normalColor = _context.getResources().getColor(R.color.black);
		selectedColor = _context.getResources().getColor(R.color.darkorange);
		// The divider is 10 units scaled by screen density. For example, a screenScale of 2.5
		// gives (int) 25.0 = 25 px.
		int divider = (int) (10 * AppState.screenScale);
		setDivider(divider, R.color.white);
	}
	@Override
	public View createView(Object obj, int position, View convertView) {
		return getItemView((VideoSerieBean) obj, position, convertView);
	}
	
	public class VideoSerieLinearHolder{
		ImageView selectIcon;
		TextView titleView;
	}
	/**
	 * Reuses the holder stored in the view tag when convertView is recycled. It then restyles the
	 * row from selectedId and checkedItems, because a recycled view keeps the previous row's color
	 * and icon.
	 */
	public View getItemView(final VideoSerieBean bean, final int position, View convertView){
		VideoSerieLinearHolder holder;
		if(convertView==null){
			holder = new VideoSerieLinearHolder();
			convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.video_series_item, null);
			holder.selectIcon = (ImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.item_sel);
			holder.titleView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.item_title);
			convertView.setTag(holder);
		}else holder = (VideoSerieLinearHolder) convertView.getTag();
		String title = bean.video_series_title;
		holder.titleView.setText(title);
		titleViews.put(position, holder.titleView);
		// nullToEmpty makes a null selectedId compare as an empty string. Binding the matching row
		// is also what records selectedPos.
		if(FormatUtils.nullToEmpty(selectedId).equals(bean.id)){
			selectedPos = position;
			holder.titleView.setTextColor(selectedColor);
		}else holder.titleView.setTextColor(normalColor);
		int check = checkedItems.get(position)!=null?1:0;
		holder.selectIcon.setVisibility(check==1?View.VISIBLE:View.GONE);
		final VideoSerieLinearHolder final_holder = holder;
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In listener mode a tap on the current selection does nothing. Any other tap
				// moves the highlight, records the new id and position, then reports the position
				// with 0 as the first argument.
				if(itemListener!=null){
					if(FormatUtils.nullToEmpty(selectedId).equals(bean.id))return;
					((TextView)titleViews.get(selectedPos)).setTextColor(normalColor);
					final_holder.titleView.setTextColor(selectedColor);
					selectedId = bean.id;
					selectedPos = position;
					itemListener.onItemClick(0, selectedPos);
					return;
				}
				// In check mode a tap toggles the position in checkedItems. The icon is then
				// reread from the map, so it always matches what the map holds.
				int check = checkedItems.get(position)!=null?1:0;
				if(check==1){
					checkedItems.remove(position);
				}else{
					checkedItems.put(position, bean);
				}
				check = checkedItems.get(position)!=null?1:0;
				final_holder.selectIcon.setVisibility(check==1?View.VISIBLE:View.GONE);
			}
		});
		return convertView;
	}
	/**
	 * Selects a row from code with the same steps as a tap, but only in listener mode. A position
	 * equal to the current one is ignored.
	 */
	public void selectPosition(int position) {
		if(itemListener!=null){
			if(position==selectedPos)return;
			((TextView)titleViews.get(selectedPos)).setTextColor(normalColor);
			((TextView)titleViews.get(position)).setTextColor(selectedColor);
			selectedId = ((VideoSerieBean) items.get(position)).id;
			selectedPos = position;
			itemListener.onItemClick(0, selectedPos);
		}
		
	}

}
