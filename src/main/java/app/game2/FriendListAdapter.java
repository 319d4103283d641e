/*
 * Binds a friend list with single-letter group headers and a selectable circle per row, for
 * choosing people to add. getView fills each row from a FriendListInfo and picks one of three
 * icons from selectedMembers and existingMembers. A click on an unselected row is refused once the
 * maxSelect limit is reached. Otherwise the click flips the icon and passes the row position to
 * the ItemClickListener. The adapter never adds to or removes from selectedMembers itself, so
 * whoever handles the listener must keep that map in step for the icons and the limit check to
 * stay right. The SectionIndexer methods let a letter index bar jump to the first row of a letter.
 */
package app.game2;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.image.ImageCache;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;

public class FriendListAdapter extends RecycledViewAdapter implements SectionIndexer{
	/**
	 * Keyed by friend id (getGF_ID). Only a non-null entry is tested, so any non-null value marks
	 * a row selected, and selected wins over existing when an id is in both maps.
	 */
	public SparseArray selectedMembers=new SparseArray();
	/**
	 * -1 means no limit. With 3, a click on a fourth unselected row is refused while
	 * selectedMembers already holds 3 entries.
	 */
	int maxSelect=-1;
	String limitMessage="";
	public SparseArray disabledMembers=new SparseArray();
	/**
	 * Ids in this map draw the fixed member icon, and clicks on their rows are ignored, so they
	 * can't be picked again.
	 */
	public HashMap existingMembers=new HashMap();
	ItemClickListener selectionListener;
	private Context context;
	public int avatarSize;
	int selectedIcon=R.drawable.circle_selected_orange_48x48; 
	int unselectedIcon=R.drawable.circle_unselected_gray_48x48;
 
    public FriendListAdapter(Context context,ItemClickListener selectionListener) {
         this.context = context;
         this.selectionListener=selectionListener;
         // Scales a 50-unit avatar to pixels. For example, a screenScale of 2.0 gives 100 px,
         // which is used as both width and height in ImageCache.loadCover.
         avatarSize=(int)(50*AppState.screenScale);
     }

	/**根据索引相应的Item的位置*/
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first row whose uppercased initial matches. This only lands
		// on a whole group if items are sorted by initial.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((FriendListInfo) items.get(i)).getInitial().toUpperCase();
			char firstChar = sortStr.charAt(0);
			// The section is a character code, so section 65 matches rows whose initial starts
			// with 'A'.
			if (firstChar == section) {
				return i;
			}
		}
		// No row has that letter, so callers get -1 rather than a position.
		return -1;
	}

	/**根据ListView的当前位置获取分类的首字母的char ascii值*/
	@Override
	public int getSectionForPosition(int position) {
		// Returns the uppercased first character as an int, so every initial must be non-empty or
		// charAt(0) throws.
		return ((FriendListInfo) items.get(position)).getInitial().toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder viewHolder = null;
         if (convertView == null) {
        	 viewHolder = new ViewHolder();
        	 convertView = LayoutInflater.from(context).inflate(R.layout.game_add_team_member_item, null); 
        	 viewHolder.initialView =  (TextView) convertView.findViewById(R.id.friend_py);
        	 viewHolder.selectIcon =  (ImageView) convertView.findViewById(R.id.selct_member);
             viewHolder.avatar = (ImageView) convertView.findViewById(R.id.ivIcon);
             viewHolder.nameView = (TextView) convertView.findViewById(R.id.friend_nc);
             viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.tvText2);
             convertView.setTag(viewHolder);  
         } else {
             viewHolder = (ViewHolder) convertView.getTag();  
         } 
         // Headers start hidden because a recycled view may still show one from an earlier row.
         viewHolder.initialView.setVisibility(View.GONE); 
         final String picUrl = ((FriendListInfo)items.get(position)).getTX();
         final int friend_id = ((FriendListInfo)items.get(position)).getGF_ID();
         String initial= ((FriendListInfo)items.get(position)).getInitial();
         ImageCache.loadCover(cacheKeys, picUrl, null, viewHolder.avatar, avatarSize, avatarSize, 0, false);
         viewHolder.nameView.setText(((FriendListInfo)items.get(position)).getShowName());
         viewHolder.subtitleView.setText(((FriendListInfo)items.get(position)).getGRQM()); 
         
         if(selectedMembers.get(friend_id)!=null){
        	 viewHolder.selectIcon.setImageResource(selectedIcon);
         }else if(existingMembers.get(friend_id)!=null){
        	 viewHolder.selectIcon.setImageResource(R.drawable.flock_a5_1230_r2_c1);
         }else{
        	 viewHolder.selectIcon.setImageResource(unselectedIcon);
         }
         // A header shows only on the first row or where the initial differs from the row above.
         // For initials A, A, B, headers appear at positions 0 and 2.
         if(position==0 || (position>0 && !initial.equals(((FriendListInfo)items.get(position-1)).getInitial()))){
        	 viewHolder.initialView.setVisibility(View.VISIBLE);  
             viewHolder.initialView.setText(initial);
         }
         // A final copy is needed so the anonymous click listener can reach this row's icon view.
         final ViewHolder holderRef=viewHolder;
         convertView.findViewById(R.id.linear_item_tree).setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Existing members can't be toggled, and the listener is not told about the click.
 				if(existingMembers.get(friend_id)!=null) return;
 				if(selectedMembers.get(friend_id)!=null){
 	                holderRef.selectIcon.setImageResource(unselectedIcon);
 	            }else{
 	            	// The limit applies only when adding; unselecting a row is always allowed.
 	            	if(maxSelect!=-1 &&  selectedMembers.size()>=maxSelect){
 	            		// An empty limitMessage refuses the click silently.
 	            		if(limitMessage.length()>0){
 	            			DateTimeUtils.showErrorToast(context, limitMessage);
 	            		}
 	            		return;
 	            	}
 	                holderRef.selectIcon.setImageResource(selectedIcon);
 	            }
 				// The listener gets 0 as its first argument and the row position as its second,
 				// and it is expected to update selectedMembers.
 				if(selectionListener!=null){
 	                selectionListener.onItemClick(0, position);
 	            }
 	             
 			}
 		});
         return convertView;  
 	}
    
    final class ViewHolder {   
        ImageView avatar;
        TextView nameView;
        TextView subtitleView;
        ImageView selectIcon;
        TextView initialView;
    }
    
    @Override
    public void clearCache(){
    	// Besides the base cache, all three member maps are emptied, so selections do not carry
    	// over once the cache is cleared.
    	super.clearCache();
    	selectedMembers.clear();
    	disabledMembers.clear();
    	existingMembers.clear();
    }
    
    public void setMaxSelect(int maxSelect,String limitMessage){
    	this.maxSelect=maxSelect;
    	this.limitMessage=limitMessage;
    }
}
