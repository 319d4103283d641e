/*
 * Fills a LinearLayout with team member rows, each with an avatar, a name and an action button,
 * through AbstractLinearAdapter. bindItem treats an entry with getVersion() equal to 1 as
 * read-only and shows its getGRQM text on a gray button. Other entries get a blue cancel button
 * and, when that text is present, a coloured state suffix after the name. In delete mode a click
 * removes the row and rebuilds the layout before the ItemClickListener is called; clicks on the
 * user's own entry are ignored.
 */
package app.game2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class GameTeamMemberAdapter extends AbstractLinearAdapter {
	private LayoutInflater inflater;
	/**
	 * The three spans are built once and reused. Setting one span object on several strings is
	 * allowed.
	 */
	private ForegroundColorSpan blueSpan,  redSpan, greenSpan;
	boolean showDelete=false;
	public int grayColor,blueColor;

	public GameTeamMemberAdapter(LinearLayout linearLayout, Context context, ItemClickListener l) {
		super(linearLayout, context, l);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		grayColor=this.context.getResources().getColor(R.color.gray_909090);
		blueColor=this.context.getResources().getColor(R.color.blue_297fd6);
		blueSpan=new ForegroundColorSpan(blueColor);
		redSpan=new ForegroundColorSpan(this.context.getResources().getColor(R.color.red_db1003));
		greenSpan=new ForegroundColorSpan(this.context.getResources().getColor(R.color.green_00c25e));
		int ic_w=(int)(34*AppState.screenScale);
		// Avatars are requested at 34 units scaled to pixels, as a square. The shared loader
		// registers its work in pendingLoads.
		imageLoader=new ImageRequest2(AppState.icCachePath, null, ic_w, ic_w).setCacheKeys(pendingLoads);
	}

	@Override
	public View createView(Object item, int position,final View convertView) {
		return bindItem((FriendListInfo)item,position, convertView);
	}
	
	public class ViewHolder {
		MyImageView avatar;
		TextView nameView;
		Button actionButton;
	}
	
	public  View bindItem(final FriendListInfo friend,final int position, View convertView){
		final ViewHolder holder;
		if (convertView == null) {
    		holder=new ViewHolder();
    		convertView = inflater.inflate(R.layout.game_project_enter_item, null);
    		holder.avatar = (MyImageView) convertView.findViewById(R.id.game_team_member_logo);
    		// Each row's image view gets its own request that wraps the shared loader, created
    		// only when the row view is first inflated.
    		holder.avatar.imageLoader=new ImageRequest(context, imageLoader).into(holder.avatar);
    		holder.nameView = (TextView) convertView.findViewById(R.id.game_team_member_name);
    		holder.actionButton=(Button)convertView.findViewById(R.id.game_team_member_del);
    		convertView.setTag(holder);
    	} else  {
    		holder = (ViewHolder) convertView.getTag();
        }
		
		if (position >= items.size()+1) {return convertView;}
		String avaterUrl = FormatUtils.nullToEmpty(((FriendListInfo)items.get(position)).getTX());
		String showName = FormatUtils.nullToEmpty(((FriendListInfo)items.get(position)).getShowName());
		String showStr= FormatUtils.nullToEmpty(((FriendListInfo)items.get(position)).getGRQM());
		int mod = ((FriendListInfo)items.get(position)).getZT();
		int ifadd_idpic = ((FriendListInfo)items.get(position)).getIfadd_idpic();
		// The show name is passed as the resource along with the URL, and nullToEmpty turns
		// missing values into empty strings.
		holder.avatar.imageLoader.resource(showName).url(avaterUrl).build(); 
		holder.nameView.setText(showName);
		// Version 1 entries show the getGRQM text on a gray, always visible button, and their name
		// stays plain.
		if (friend.getVersion()==1) {
		
			holder.actionButton.setText(showStr);
			holder.actionButton.setTextColor(grayColor);
			holder.actionButton.setVisibility(View.VISIBLE);
		}else {
			holder.actionButton.setText(R.string.cancel_btn);
			holder.actionButton.setTextColor(blueColor);
			// The cancel button shows when ifadd_idpic is 1 or delete mode is on, and is hidden
			// otherwise.
			holder.actionButton.setVisibility(ifadd_idpic==1||showDelete?View.VISIBLE:View.GONE);
			
			if (showStr.length()>0) {
				String stateText= context.getString(R.string.game_enter_invite_member_state,showName,showStr);
				SpannableString spanStr = new SpannableString(stateText);
				ForegroundColorSpan colorSpan;
				// getZT 372 selects green and 373 red; any other value keeps the default blue.
				if (mod==372) {
					colorSpan=greenSpan;
				}else if (mod==373) {
					colorSpan=redSpan;
				}else {//默认蓝色
					colorSpan=blueSpan;
				}
				// Colour starts one character past the name. With the name "Li", the span runs
				// from index 3 to the end, so it covers the state only if the formatted text
				// begins with the name and one separator character.
				spanStr.setSpan(colorSpan, showName.length()+1, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.nameView.setText(spanStr);
			}
		}
		
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current user's own entry never reacts, so it can't be removed or reported.
				if (friend.getGF_ID()==AppState.userId) {
					return;
				}
				
				if (showDelete) {
					// The position is fixed when the row is bound, and reset() rebinds the rows so
					// later positions stay aligned with items.
					items.remove(position);
					GameTeamMemberAdapter.this.reset();
				}
				
				if(itemListener!=null){
					// The listener runs after any removal, so in delete mode the position it gets
					// no longer points at the removed member.
					itemListener.onItemClick(position, position);
				}
			}
		});
		return convertView;
	}
	
	public void setShowDelete(boolean showDelete){
		this.showDelete=showDelete;
	}

}
