/*
 * Binds episode entries for an AdapterView in one of two layouts chosen by displayMode: a
 * fixed-size tile (0) or a full-width row (1). With a listener the adapter tracks one playing
 * selection, and tapping a row moves the highlight and reports the position. Without a listener it
 * acts as a download picker: each row's download state decides its icon, and taps go through
 * applySelection, which fills selectedItems and may open a definition chooser. refreshItemState
 * redraws one visible row in place from the same state. It needs setListView to have been called
 * first.
 */
package app.video.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.view.TCVSefinitionDownloadAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSerieListAdapter extends RecycledViewAdapter{
	/**
	 * Maps an Integer position to the bean picked for download. selectAll fills it, and
	 * applySelection adds and removes entries.
	 */
	public HashMap selectedItems = new HashMap();
	Context context;
	private final LayoutInflater inflater;
	int itemWidth,itemHeight;
	int spacing;
	public ItemClickListener listener;
	public String selectedId;
	/**
	 * Stays -1 until a bound row matches selectedId or a row is tapped.
	 */
	int selectedPos = -1;
	AdapterView listView;
	public VideoSerieListAdapter(Context _context, boolean _flag, ItemClickListener _listener){
		context = _context;
		listener = _listener;
		flag = _flag;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// spacing is 5 scaled units, truncated to an int. A tile is 8 spacings high and 10 wide.
		// For example, a scale of 3 gives spacing 15, a height of 120 and a width of 150.
		// setSeries later replaces the width.
		spacing = (int)(AppState.screenScale*5);
		itemHeight = spacing * 8;
		itemWidth = spacing * 10;
		paint.setTextSize(16*AppState.screenScale);
	}
	
	/**
	 * Stores the layout mode and tile width before handing the data to setData, so views built
	 * from the new data use them.
	 */
	public void setSeries(ArrayList data, boolean reset, int displayMode, int _itemWidth) {
		this.displayMode = displayMode;
		itemWidth = _itemWidth;
		super.setData(data, reset);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup){
		// A position past the end of items returns convertView unchanged, which may be null.
		if(position>=items.size())return convertView;
		if(displayMode==1)return getSingleItemView(convertView, position);
		return getListItemView(convertView,position);
	}
	public class VideoSerieListHolder{
		ImageView selectIcon,playIcon;
		TextView titleView;
	}
	boolean flag;
	private View getListItemView(View convertView,int position){
		VideoSerieListHolder holder;
		if(convertView==null){
			holder = new VideoSerieListHolder();
			convertView = inflater.inflate(R.layout.video_series_item, null);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.item_sel);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.item_play);
			convertView.setTag(holder);
		}else holder = (VideoSerieListHolder) convertView.getTag();
		VideoSerieBean bean = (VideoSerieBean)items.get(position);
		String title = bean.video_series_title;
		holder.titleView.setTag(bean.id);
		holder.titleView.setText(title);
		// Every tile gets the same fixed size from itemWidth and itemHeight.
		holder.titleView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,itemHeight));
		// The style and icons are reset first because a recycled view keeps the previous row's
		// look.
		holder.titleView.setTextAppearance(context, normalTextStyle);
		holder.selectIcon.setVisibility(View.GONE);
		holder.playIcon.setVisibility(View.GONE);
		if(displayMode==0) holder.titleView.setBackgroundResource(R.drawable.rounded_gray_f0f0f0_4dp);
		if(listener!=null){
			if(FormatUtils.nullToEmpty(selectedId).equals(bean.id)){
				selectedPos = position;
				holder.titleView.setTextAppearance(context, selectedTextStyle);
			}else holder.titleView.setTextAppearance(context, normalTextStyle);
		}else{
			// The play icon marks the current episode. INVISIBLE keeps its space, so titles do not
			// shift.
			holder.playIcon.setVisibility(FormatUtils.nullToEmpty(selectedId).equals(bean.id)?View.VISIBLE:View.INVISIBLE);
			// A downState of 0 or more shows a download icon: 2 shows the completed one and any
			// other non-negative value the in-progress one. A negative value falls back to the
			// selectedItems check.
			int check = bean.downState;
			if(check>=0){
				if(check==2) holder.selectIcon.setImageResource(R.drawable.download_complete_orange_32x32);
				else holder.selectIcon.setImageResource(R.drawable.download_orange_32x32);
				holder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				check = selectedItems.get(position)!=null?1:0;
				holder.titleView.setTextAppearance(context, check==1?selectedTextStyle:normalTextStyle);
				if(displayMode==0) holder.titleView.setBackgroundResource(check==1?R.drawable.rounded_gray_f0f0f0_orange_line_4dp:R.drawable.rounded_gray_f0f0f0_4dp);
				holder.selectIcon.setVisibility(check==1?View.VISIBLE:View.GONE);
				holder.selectIcon.setImageResource(cn.pelranor.zsyl.R.drawable.lucid);
			}
		}
		final VideoSerieListHolder final_holder = holder;
		// The listener is set again on each bind so that it captures this bean and position rather
		// than the recycled view's old ones.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					if(FormatUtils.nullToEmpty(selectedId).equals(bean.id))return;
					// The old position is saved before selectedPos is overwritten, so
					// refreshItemState can restore that row to the normal style. The tapped row is
					// restyled directly.
					final int pos = selectedPos;
					final_holder.titleView.setTextAppearance(context, selectedTextStyle);
					selectedId = bean.id;
					selectedPos = position;
					refreshItemState(pos);
					listener.onItemClick(0, position);					
				}else applySelection(final_holder, bean, position);
			}
		});
		return convertView;
	}
	private View getSingleItemView(View convertView,int position){
		VideoSerieListHolder holder;
		if(convertView==null){
			holder = new VideoSerieListHolder();
			convertView = inflater.inflate(R.layout.video_series_single_item, null);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.item_sel);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.item_play);
			convertView.setTag(holder);
		}else holder = (VideoSerieListHolder) convertView.getTag();
		VideoSerieBean bean = (VideoSerieBean)items.get(position);
		String title = bean.video_series_title;
		holder.titleView.setTag(bean.id);
		holder.titleView.setText(title);
		holder.titleView.setTextAppearance(context, normalTextStyle);
		if(listener!=null){
			holder.selectIcon.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.GONE);
			if(FormatUtils.nullToEmpty(selectedId).equals(bean.id)){
				selectedPos = position;
				holder.titleView.setTextAppearance(context, selectedTextStyle);
			}else holder.titleView.setTextAppearance(context, normalTextStyle);
		}else{
			// The title width is capped at the screen width minus spacing*73/5. For example,
			// spacing 15 gives 15*73/5 = 219 px, leaving room for the icons.
			holder.titleView.setMaxWidth(AppState.screenWidth-spacing*73/5);
			holder.selectIcon.setVisibility(View.VISIBLE);
			holder.playIcon.setVisibility(FormatUtils.nullToEmpty(selectedId).equals(bean.id)?View.VISIBLE:View.INVISIBLE);
			int check = bean.downState;
			if(check>=0){
				if(check==2) holder.selectIcon.setImageResource(R.drawable.download_complete_orange_32x32);
				else holder.selectIcon.setImageResource(R.drawable.download_orange_32x32);
			}else{
				check = selectedItems.get(position)!=null?1:0;
				holder.titleView.setTextAppearance(context, check==1?selectedTextStyle:normalTextStyle);
				holder.selectIcon.setImageResource(check==1?R.drawable.circle_selected_orange_32x32:R.drawable.circular_border_gray_32x32);
			}
		}
		final VideoSerieListHolder final_holder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					if(FormatUtils.nullToEmpty(selectedId).equals(bean.id))return;
					final int pos = selectedPos;
					final_holder.titleView.setTextAppearance(context, selectedTextStyle);
					selectedId = bean.id;
					selectedPos = position;
					refreshItemState(pos);
					listener.onItemClick(0, position);
				}else applySelection(final_holder, bean, position);
			}
		});
		return convertView;
	}
	@Override
	public int getItemViewType(int position) {
		return displayMode;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	String vid;
	/**
	 * Marks every position, including items that already have a download, then redraws the whole
	 * list.
	 */
	public void selectAll(){
		for(int i=0,len=items.size();i<len;i++){
			selectedItems.put(i, (VideoSerieBean)items.get(i));
		}
		this.notifyDataSetChanged();
	}
	PopupWindow definitionPopup;
	TCVSefinitionDownloadAdapter definitionAdapter;
	final Paint paint = new Paint();
	/**
	 * Also selects the layout in getView and the branch taken in applySelection and
	 * refreshItemState.
	 */
	int displayMode = 0;//0：video_series_item，1：video_series_single_item
	int normalTextStyle = R.style.textsize_36px_black, selectedTextStyle = R.style.textsize_36px_bold_orange;
	/**
	 * Handles a download-mode tap in three steps. An already selected row is deselected. A bean
	 * with more than one definition opens a chooser. Otherwise the tap is ignored if a download
	 * record exists for its URL, and the row is selected if not.
	 */
	private void applySelection(final VideoSerieListHolder holder, final VideoSerieBean bean, final int pos) {
		if(selectedItems.get(pos)!=null){
			selectedItems.remove(pos);
			holder.titleView.setTextAppearance(context, normalTextStyle);
			if(displayMode==1){
				holder.selectIcon.setImageResource(R.drawable.circular_border_gray_32x32);
			}else{
				holder.titleView.setBackgroundResource(R.drawable.rounded_gray_f0f0f0_4dp);
				holder.selectIcon.setVisibility(View.GONE);
			}
			return;
		}
		ArrayList<TCVDefinitionBean> list = bean.definition_data;
		// For multiple definitions, the download state is written through DownloadVideoDb before
		// the chooser opens. The row is selected only from inside the chooser, not here.
		if(list != null && list.size()>1){
			DownloadVideoDb.updateVideoDownState(vid, bean);
			if(definitionAdapter==null) definitionAdapter = new TCVSefinitionDownloadAdapter(context);
			definitionAdapter.setData(bean.definition_data, false);
			definitionPopup = ChannelFactory.showBottomListWithTitle(context, bean.video_series_title_show, true);
			definitionPopup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
			ListView list_view = (ListView) definitionPopup.getContentView().findViewById(R.id.listview);
			list_view.setDividerHeight((int)(2*AppState.screenScale));
			list_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			list_view.setAdapter(definitionAdapter);
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int definition_pos, long id) {
					// Only a definition whose state is -1 selects the row, and its index is saved
					// on the bean as definition_pos. State 2 shows the already-downloaded message,
					// and any other state shows the downloading message.
					int state = ((TCVDefinitionBean) definitionAdapter.items.get(definition_pos)).state;
					if(state == -1){
						bean.definition_pos = definition_pos;
						selectedItems.put(pos, bean);
						holder.titleView.setTextAppearance(context, selectedTextStyle);
						if(displayMode==1){
							holder.selectIcon.setImageResource(R.drawable.circle_selected_orange_32x32);
						}else{
							holder.titleView.setBackgroundResource(R.drawable.rounded_gray_f0f0f0_orange_line_4dp);
							holder.selectIcon.setVisibility(View.VISIBLE);
						}
					} else {
						int resId = state==2?R.string.download_ask_ed:R.string.download_ask_ing;
						DateTimeUtils.showToastResource(context, resId);
					}
					// The popup is closed after every choice, whether it selected the row or
					// showed a message.
					definitionPopup.dismiss();
				}
			});
			return;
		}
		// For an episode with a single definition, an existing download record for its URL blocks
		// selection.
		if(DownloadVideoDb.getDownloadVideoByUrl(bean.video_url)!= null) return;
		// Deselection already returned above, so reaching this point means pos was absent and the
		// bean is added.
		if(selectedItems.get(pos)!=null){
			selectedItems.remove(pos);
		}else{
			selectedItems.put(pos, bean);
		}
		int check = selectedItems.get(pos)!=null?1:0;
		if(displayMode==1){
			holder.titleView.setTextAppearance(context, check==1?selectedTextStyle:normalTextStyle);
			holder.selectIcon.setImageResource(check==1?R.drawable.circle_selected_orange_32x32:R.drawable.circular_border_gray_32x32);
		}else{
			holder.titleView.setTextAppearance(context, check==1?selectedTextStyle:normalTextStyle);
			holder.titleView.setBackgroundResource(check==1?R.drawable.rounded_gray_f0f0f0_orange_line_4dp:R.drawable.rounded_gray_f0f0f0_4dp);
			holder.selectIcon.setVisibility(check==1?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * This must be called before refreshItemState, which reads the visible range and child views
	 * from this view.
	 */
	public void setListView(AdapterView _listView) {
		listView = _listView;
	}
	//刷新选中和正在播放状态
    public void refreshItemState(int pos) {
    	// Converts the adapter position to a child index. For example, with first visible 4 and
    	// pos 6 the child is 2. Positions off screen return without work, since their views are
    	// bound afresh when they scroll in.
    	int firstVisible = listView.getFirstVisiblePosition();
    	int lastVisible = listView.getLastVisiblePosition();
    	int dif = pos - firstVisible;
    	if(dif<0 || pos>lastVisible)return;
		View convertView = listView.getChildAt(dif);
		if(convertView==null || convertView.getTag()==null || !(convertView.getTag() instanceof VideoSerieListHolder)) return;
		VideoSerieListHolder holder = (VideoSerieListHolder) convertView.getTag();
		VideoSerieBean bean = (VideoSerieBean)items.get(pos);
		// Binding stores the bean id in the title's tag. A different id means the child now shows
		// another item, so it is left alone.
		if(holder.titleView.getTag()!=null && !holder.titleView.getTag().toString().equals(bean.id))return;
		if(displayMode==1){
			if(listener!=null){
				if(FormatUtils.nullToEmpty(selectedId).equals(bean.id))
					holder.titleView.setTextAppearance(context, selectedTextStyle);
				else holder.titleView.setTextAppearance(context, normalTextStyle);
			}else{
				holder.playIcon.setVisibility(FormatUtils.nullToEmpty(selectedId).equals(bean.id)?View.VISIBLE:View.INVISIBLE);
				// Download state here comes from the database record for the URL, not from
				// bean.downState. The completed icon needs state 2 and a valid file path, and any
				// other record shows the in-progress icon.
				DownloadVideoBean entity = DownloadVideoDb.getDownloadVideoByUrl(bean.video_url);
				if(entity!=null){
					if(entity.getState() == 2 && MediaFileUtils.isValidPath(entity.getPath())) {
						holder.selectIcon.setImageResource(R.drawable.download_complete_orange_32x32);
					}else {
						holder.selectIcon.setImageResource(R.drawable.download_orange_32x32);
					}
					holder.selectIcon.setVisibility(View.VISIBLE);
				}else {
					int check = selectedItems.get(pos)!=null?1:0;
					holder.titleView.setTextAppearance(context, check==1?selectedTextStyle:normalTextStyle);
					if(displayMode==0) holder.titleView.setBackgroundResource(check==1?R.drawable.rounded_gray_f0f0f0_orange_line_4dp:R.drawable.rounded_gray_f0f0f0_4dp);
					holder.selectIcon.setVisibility(check==1?View.VISIBLE:View.GONE);
					holder.selectIcon.setImageResource(cn.pelranor.zsyl.R.drawable.lucid);
				}
			}
		}else{
			if(listener!=null){
				holder.selectIcon.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.GONE);
				if(FormatUtils.nullToEmpty(selectedId).equals(bean.id))
					holder.titleView.setTextAppearance(context, selectedTextStyle);
				else holder.titleView.setTextAppearance(context, normalTextStyle);
			}else{
				holder.titleView.setMaxWidth(AppState.screenWidth-spacing*73/5);
				holder.selectIcon.setVisibility(View.VISIBLE);
				holder.playIcon.setVisibility(FormatUtils.nullToEmpty(selectedId).equals(bean.id)?View.VISIBLE:View.INVISIBLE);
				// Same database check as above. A row with a record keeps its download icon, and
				// only rows without one show the selection circle.
				DownloadVideoBean entity = DownloadVideoDb.getDownloadVideoByUrl(bean.video_url);
				if(entity!=null){
					if(entity.getState() == 2 && MediaFileUtils.isValidPath(entity.getPath())) {
						holder.selectIcon.setImageResource(R.drawable.download_complete_orange_32x32);
					}else {
						holder.selectIcon.setImageResource(R.drawable.download_orange_32x32);
					}
				}else {
					int check = selectedItems.get(pos)!=null?1:0;
					holder.titleView.setTextAppearance(context, check==1?selectedTextStyle:normalTextStyle);
					holder.selectIcon.setImageResource(check==1?R.drawable.circle_selected_orange_32x32:R.drawable.circular_border_gray_32x32);
				}
			}
		}
	}
}
