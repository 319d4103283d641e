/*
 * Binds AttentionListBean items into rows that show the author name, an attention count, a logo
 * and a checkbox. The public editMode flag and the selectedIds map are shared by getView, the row
 * click listener, selectAll and toggleEditMode. In edit mode a row tap adds or removes the item's
 * id in selectedIds. Outside edit mode, a tap on an item whose author type is "502" opens
 * ClubDetailActivity. selectAll and toggleEditMode change this shared state and then call
 * notifyDataSetChanged, so the rows rebind from it.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.AttentionListBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;

import java.util.HashMap;

import app.text.FormatUtils;

public class AttentionListAdapter extends RecycledViewAdapter{
	private LayoutInflater inflater;
	public boolean editMode = false;
	/**
	 * Only whether a key is present matters, since presence means checked. The stored value 1 is
	 * never read.
	 */
	public HashMap<String, Object> selectedIds = new HashMap<String, Object>(); // 选中的item id
	int logoWidth;
	int logoHeight;
	private Context context;
	
	public AttentionListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The logo is square, with a side of 60 scaled by screenScale; for example, a scale of 2
		// gives 120 by 120.
		logoWidth = (int) (AppState.screenScale * 60);
		logoHeight = logoWidth;
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  // A null result means no row exists yet for this position. The new row is inflated, given
	  // its holder as a tag and stored with putCachedView.
	  View view = super.getView(position, convertView, parent);
	  ViewHolder holder;
	  if(view==null){            	
	   view = inflater.inflate(R.layout.listview_attention_list_adapter, null);
	   holder = new ViewHolder();
	   holder.titleView = (TextView)view.findViewById(R.id.txt1);
	   holder.attentionNumView = (TextView)view.findViewById(R.id.txt2);
	   holder.logoView = (ImageView)view.findViewById(R.id.img);	
	   holder.checkBox = (CheckBox)view.findViewById(R.id.selct_member);
	   view.setTag(holder);
       putCachedView(position, view);
	  }else{
	   holder = (ViewHolder)view.getTag();
	  }
	  // Positions past the end of items return the row unbound instead of reaching items.get.
	  if(position >= items.size())
	   return view;
	  // The listener captures these final copies, but it reads editMode and selectedIds when the
	  // click happens, not when the row is bound.
	  final ViewHolder viewHolder = holder;
	  final String id = ((AttentionListBean)items.get(position)).id;
	  final String authorName = ((AttentionListBean)items.get(position)).author_name;
	  final String authorType = ((AttentionListBean)items.get(position)).author_type;
	  final String authorId = ((AttentionListBean)items.get(position)).author_id;
	  viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
	  // The checkbox state is recomputed on every bind, so a reused row never keeps another item's
	  // check.
	  viewHolder.checkBox.setChecked(selectedIds.get(id) != null);
	  viewHolder.titleView.setText(((AttentionListBean)items.get(position)).author_name);
	  viewHolder.attentionNumView.setText(context.getString(R.string.attention_num, ((AttentionListBean)items.get(position)).attention_num));
	  
	  String logo = FormatUtils.nullToEmpty(((AttentionListBean)items.get(position)).author_logo);
	  ImageCache.showPictureWithOptions(cacheKeys, viewHolder.logoView, logo, logoWidth, logoHeight, 2, false, 1);
	 	
	  // A new listener replaces the old one on each bind, so a reused row always acts on the
	  // current item's id.
	  view.findViewById(R.id.listview_attention_list_adapter).setOnClickListener(new View.OnClickListener() {
       	 public void onClick(View v) {
       		 if (editMode) {  // 编辑模式单击事件
       			// Each tap toggles the id: it is added if absent and removed if present, and then
       			// the box is synced to the result.
       			Object has = selectedIds.get(id);
       			if (has == null) {
       				selectedIds.put(id, 1);
       			} else {
       				selectedIds.remove(id);
       			}
       			viewHolder.checkBox.setChecked(selectedIds.get(id) == null ? false : true);
       		 } else {  // 非编辑模式单击事件
       			 // Items of other author types do nothing on tap. The context is cast to Activity
       			 // here, so the adapter must be built with an Activity for this path.
       			 if (authorType.equals("502")) {
	       			Intent intent = new Intent();
	       			intent.putExtra("club_id", authorId);
	       			intent.putExtra("club_name", authorName);
	       			intent.setClass(context, ClubDetailActivity.class);
	       			((Activity) context).startActivity(intent);
       			 }
       		 }
         }
		});
	  return view;
	 }  
	
	/**
	 * 设置选中项
	 * 
	 */
	public void selectAll() {
		// Every current item id is added; ids already present are simply overwritten. editMode is
		// not changed here.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			AttentionListBean item = (AttentionListBean) items.get(i);
			selectedIds.put(item.id, 1);
		}
		this.notifyDataSetChanged();
	}
	
	public void toggleEditMode() {
		// Leaving edit mode also clears the selection. Entering it keeps any ids already selected.
		if (editMode) {
			editMode = false;
			selectedIds.clear();
		} else {
			editMode = true;
		}
		this.notifyDataSetChanged();
	}
	
	public class ViewHolder{
		TextView titleView;
		TextView attentionNumView;
		ImageView logoView;		
		CheckBox checkBox;
	}
}
