/*
 * Lists friend requests in rows that are horizontal scrollers whose content is wider than the
 * screen, so a delete button can be revealed by swiping left. Each row shows an avatar, name,
 * message and either an agree button or a state label. Agree sends a message to the handler,
 * delete starts a background thread, and tapping the row opens either a user profile or a reply
 * screen. One shared pair, openedRow and rowOpen, keeps at most one row open at a time: a touch on
 * any other row first closes it, and removeItem and closeOpenedRow reset the pair.
 */
package app.contacts2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendReplyActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.RightHorizontalScrollView;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.crowd.sync.DeleteAddFriendMsgThread;

public class NewFriendAdapter extends RecycledViewAdapter {
	private Context context;
	Handler handler;
	/**
	 * Width of the hidden delete area (50 units scaled), and also the scroll offset that reveals
	 * it.
	 */
	int revealWidth;
	int minWidth;
	/**
	 * How far a release must be past before it counts as a swipe open, in pixels.
	 */
	int swipeThreshold;
	// 滑动状态跟踪变量
	RightHorizontalScrollView openedRow;
	/**
	 * True while openedRow is held open by a swipe; it is read together with openedRow in the
	 * touch handler.
	 */
	boolean rowOpen = false;
	String searchKey;
    int groupType;

	public NewFriendAdapter(Context context, String searchKey, Handler handler, int type) {
		this.context = context;
		this.searchKey = searchKey;
		this.handler = handler;
	    this.groupType = type;
	    
		int iconSize = (int)(40 * AppState.screenScale);
		this.imageOptions = new ImageRequest2(AppState.icCachePath, null, iconSize, iconSize).setOriginal(false).setCacheKeys(cacheKeys);

		revealWidth = (int)(50 * AppState.screenScale);
		// Row content is screen width plus the reveal width, so with a width of 1080 and a scale
		// of 3.0 it is 1080 + 150 = 1230 and the row can scroll 150 pixels.
		minWidth = AppState.screenWidth + revealWidth;
		int moveSlope = (int)(2 * 10);
		// 20 units times the screen scale, so a scale of 3.0 gives a 60 pixel threshold.
		swipeThreshold = (int)(moveSlope * AppState.screenScale);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With an empty list or a position past the end, the incoming view is returned as it is,
		// before any holder work.
		if(this.items.size() == 0 || this.items.size() <= position)
			return convertView;
		
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sj_add_friend_item, null);
			
			holder.avatar = (MyImageView) convertView.findViewById(R.id.img);
			holder.avatar.imageLoader = new ImageRequest(context, imageOptions).into(holder.avatar);
			holder.titleText = (TextView) convertView.findViewById(R.id.notify_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.notify_content);
			holder.agreeButton = (Button) convertView.findViewById(R.id.add_agree_btn);
			holder.stateText = (TextView) convertView.findViewById(R.id.msg_state);
			holder.deleteButton = (Button) convertView.findViewById(R.id.delete_btn);
			holder.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.sj_add_friend_item_scroll);
			holder.itemView = convertView.findViewById(R.id.sj_add_friend_item);
			// Forcing the item wider than the screen gives the scroll view room to slide the
			// delete button into view.
			holder.itemView.setMinimumWidth(minWidth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewFriendBean friend = (NewFriendBean) this.items.get(position);

		// gfid is parsed to an int now, while account stays a string and is parsed only when agree
		// is tapped.
		final int gfid = FormatUtils.parseInt(((NewFriendBean)items.get(position)).gfid);
		final String account = ((NewFriendBean)items.get(position)).gf_account;
		
		String content=FormatUtils.nullToEmpty(((NewFriendBean)items.get(position)).ask_msg);

		final String title = FormatUtils.nullToEmpty(((NewFriendBean)items.get(position)).gf_name);
		final int state = ((NewFriendBean)items.get(position)).state;
		
		final int apply_type = friend.apply_type;
		final String imgurl = ((NewFriendBean)items.get(position)).gf_icon;

		holder.avatar.imageLoader.resource(title).url(imgurl).build();
		holder.titleText.setText(title);
        
		holder.contentText.setText(content);
		// The agree button shows only for state 0 with apply_type 1, and the state label shows in
		// every other case, so the two never appear together.
		holder.agreeButton.setVisibility((state == 0 && friend.apply_type==1)?View.VISIBLE:View.GONE);
		holder.stateText.setVisibility((state == 0 && friend.apply_type==1)?View.GONE:View.VISIBLE);
		
		// Label choice: state 0 with apply_type 0 reads wait-for-reply, state 1 reads agreed,
		// state 2 reads refused, and any other case reads invalid, including state 0 with
		// apply_type 1, where the label is hidden anyway.
		if (apply_type == 0 && state == 0){
			holder.stateText.setText(R.string.add_friend_wait_reply);
		}else if (state == 1){
			holder.stateText.setText(R.string.agreed_btn);
		}else
			holder.stateText.setText((state==2)? R.string.refused_btn : R.string.invalid);
		
		holder.agreeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// When the context is a MyBaseActivity and isCloseAllowed(false) returns false,
				// the tap is dropped and no message is sent.
				if (context instanceof MyBaseActivity)
			    	if(!((MyBaseActivity)context).isCloseAllowed(false))
			    		return;
				// Message uses what 56, arg1 1 and arg2 gfid, and the bundle adds the position and
				// request details so the handler can act on this row.
				Message msg=handler.obtainMessage(56, 1, gfid);
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putString("apply_id", friend.apply_id);
				data.putInt("gfid", gfid);
				data.putInt("gf_account", FormatUtils.parseInt(account));
				data.putString("title", title);
				data.putString("imgurl", imgurl);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});

		convertView.findViewById(R.id.sj_add_friend_item).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// apply_type 0 or state 3 opens the profile and anything else opens the reply
				// screen. Both use request code 1040, and the cast needs the context to be an
				// Activity.
				if(friend.apply_type == 0 || friend.state == 3)
				{
				    //打开用户信息页
					intent.putExtra("gfid", friend.gfid);
					intent.putExtra("add", 1);
					// The row position goes along so the returned result can be matched to this
					// row.
					intent.putExtra("add_position", position);
		    		intent.setClass(context, FUserInfoActivity.class);
		    		((Activity)context).startActivityForResult(intent, 1040);
				}else
				{
					//打开好友验证回复界面
					int pos = position;
					intent.putExtra("pos", pos);
					intent.putExtra("apply_id", friend.apply_id);
					// The whole request is passed to the reply screen as a JSON string.
					intent.putExtra("apply_json", ((JsonBeanUtil) null).toJsonString(friend));
					intent.putExtra("apply_date", friend.apply_date);
					intent.setClass(context, FriendReplyActivity.class);
					((Activity)context).startActivityForResult(intent, 1040);
				}
			}
		});
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				//删除消息
				DeleteAddFriendMsgThread thread = new DeleteAddFriendMsgThread(friend.apply_id,position,handler,groupType);
				thread.start();
			}
		});

		holder.scrollView.setOnTouchListener(new View.OnTouchListener() 
		{
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
        		// The item's x offset is compared with swipeThreshold when the finger lifts. With
        		// a threshold of 60, an offset of -40 gives 20 > 0 and the row closes, while -100
        		// gives -40 and the row opens.
        		int offset=DateTimeUtils.getViewX(holder.itemView);
                // If a different row is open, any touch on this row closes that row and is
                // consumed. The shared state is cleared only on up or cancel, so the rest of the
                // gesture is swallowed too.
                if(rowOpen && openedRow != null && holder.scrollView !=  openedRow)
                {
                	openedRow.scrollTo(0, 0);// 如果之前有打开的行，点击其他地方先关闭它
                	if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                	{
            			rowOpen=false;
            			openedRow=null;
            		}
                	return true;
                }
            	// Only a release decides whether the row ends open or closed, and moves just let
            	// the scroll view follow the finger.
            	if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                {
                	// Enters when the row is short of the threshold, or when this same row was
                	// already open and is still past it. Any other release past the threshold
                	// falls to the open branch below.
                	if(offset+swipeThreshold>0 || rowOpen && holder.scrollView==openedRow && offset+swipeThreshold<=0)
                	{
                		// Closes unless this row was already open and is still past the threshold,
                		// in which case it snaps back to fully open.
                		if(!rowOpen || offset+swipeThreshold>0 || holder.scrollView!=openedRow)
                		{
                			holder.scrollView.scrollTo(0, 0);// 关闭当前滑动项    		
	                    	// Clears rowOpen and openedRow after scrolling this row shut.
	                    	closeOpenedRow(); //复位状态
                		}else
                		{
                			openedRow=holder.scrollView;
                			holder.scrollView.scrollTo(revealWidth, 0);
                		}
                	}else
                	{
                		openedRow=holder.scrollView;
                		holder.scrollView.scrollTo(revealWidth, 0);
                		// A fresh swipe past the threshold records this row as the single open
                		// one.
                		rowOpen=true;
                	}
                }                		
            	// Returning true on release skips the scroll view's own release handling, so the
            	// row stays at the position set here. Moves return false so it keeps scrolling
            	// with the finger.
            	if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
 					return true;
 				}else
 	           		return false;
            }
        });
		return convertView;
	}
	
	final class ViewHolder {
		RightHorizontalScrollView scrollView;
		MyImageView avatar;
		TextView titleText;
		TextView contentText;
		Button agreeButton;
		TextView stateText;
		Button deleteButton;
        View itemView;	
	}
	
	@Override
    public void removeItem(int pos) {
	    // The swipe state is reset before the list changes, so no stale open row is held after
	    // removal.
	    closeOpenedRow();   // 清理滑动状态
	    super.removeItem(pos);
	}

	// 关闭已打开的行
	public void closeOpenedRow() {
	    // The flag is cleared even when no row is recorded.
	    rowOpen = false;
	    if (openedRow != null) {
	        openedRow.scrollTo(0, 0);
	        openedRow = null;
	    }
	}
}
