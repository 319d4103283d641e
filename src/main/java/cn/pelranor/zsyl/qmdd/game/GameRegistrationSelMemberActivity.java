/*
 * Lets the user pick friends to invite for a game entry, up to an optional limit, and hands the
 * picks back to the calling screen. onCreate reads the limit, the preselected friends and a comma
 * list of fixed member ids from the intent. It seeds the adapter's maps on a background thread and
 * starts CanInviteFriendsThread, whose result arrives in handleCustomMessage as message 0 and
 * fills the list. Taps toggle a friend in both the adapter's selectedMembers map and the
 * selectedFriends list, and update the count on the bottom button. The bottom button, or a message
 * 2 with arg1 0, returns selectedFriends as the "select_friend" extra with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.contacts.FriendListInfoComparator;
import app.game2.FriendListAdapter;
import app.game3.CanInviteFriendsThread;
import app.ui2.ItemClickListener;

import app.text.FormatUtils;
import app.text.TextHelper;

import java.util.ArrayList;

public class GameRegistrationSelMemberActivity extends NetworkTipsBaseActivity {
	public FriendListAdapter adapter;
	
	/**
	 * Maximum number of friends that may be picked, from the "total" extra; -1 means no limit, and
	 * the selection checks then skip the size test.
	 */
	int total = -1;
	/**
	 * Friends currently picked, holding FriendListInfo items; it starts from the caller's list and
	 * is what gets returned as the "select_friend" extra.
	 */
	ArrayList selectedFriends;
	
	String title;
	Button bottomButton;
	View bottomLayout3;
	String typeId, notEdit;
	/**
	 * Set while a CanInviteFriendsThread is running and cleared by message 0, so onRetry never
	 * starts a second load.
	 */
	Thread loadThread;
	/**
	 * Comma-separated ids from the "changeless_friend" extra, each marked in the adapter's
	 * existingMembers map.
	 */
	String changelessFriend;
	ListView listView;
	
	private TextView selectShowView;
	private SideBar sideBar;
	private FriendListInfoComparator memberSelectHelper;
	
	private void initViews(){
		memberSelectHelper = new FriendListInfoComparator();
		sideBar = (SideBar)findViewById(R.id.sidebar);
		selectShowView = (TextView)findViewById(R.id.select_show);
		sideBar.setVisibility(View.VISIBLE);
		sideBar.setTextView(selectShowView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row for the touched index letter; -1 means no row starts with
				// it, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		listView = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		// Back closes without setting a result, while the bottom button finishes with the current
		// picks.
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.bottom_btn) {
			returnSelectedFriends();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void handleCustomMessage(Message msg) {
		try {
			int intv;
			boolean refresh;
			
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				// The load has finished, so clearing loadThread lets onRetry start a new one; only
				// a successful result (arg1 0) carrying an ArrayList is appended.
				loadThread = null;
				if(msg.arg1==0){
					if(msg.obj!=null&&msg.obj instanceof ArrayList){		
						adapter.addData((ArrayList)msg.obj);
				}
				}

				// The side bar and the confirm button bar, which onCreate hides, are shown only
				// once the list holds at least one friend; otherwise the no-member text is shown.
				if(adapter.items.size()>0){
					sideBar.setVisibility(View.VISIBLE);
					showState(0);
					bottomLayout3.setVisibility(View.VISIBLE);
				} else {
					sideBar.setVisibility(View.GONE);
					showStateWithTextRes(2, R.string.no_enter_member);
				}			
				break;
				
			case 2:
				// arg1 0 returns the selection at once; any other value except -1, with a list in
				// obj, lists friends in a dialog, and everything else shows the timeout toast.
				if(msg.arg1==0){
					returnSelectedFriends();
				} else if(msg.arg1!=-1&&msg.obj!=null){
				if (dialog != null) {
					dialog.dismiss();
				}
					ArrayList list=(ArrayList)msg.obj;
					StringBuffer account=new StringBuffer();
					int size=list.size();
					for(int i=0;i<size;++i){
						// Each Integer in obj is used as a key into disabledMembers, and each one
						// adds a line of name, tab and account to the dialog text, so two entries
						// give two lines.
						int position=(Integer)list.get(i);
						account.append("\n");
						account.append(((FriendListInfo) adapter.disabledMembers.get(position)).getGF_NAME());
						account.append("\t");
						account.append(((FriendListInfo) adapter.disabledMembers.get(position)).getGF_ACCOUNT());
					}
					
					dialog = DialogUtil.showNormalDialog(GameRegistrationSelMemberActivity.this, getString(
							R.string.game_enter_invite_friend_notify, account.toString()), "", getString(
							R.string.ok_btn), "", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
	} else {
	if (dialog != null) {
		dialog.dismiss();
	}
	DateTimeUtils.showToastResource(this, R.string.link_outtime3);
}
	
break;
	// Same toggle as the adapter's click listener, driven by a message whose arg2 is the row
	// position.
	case 1:
		intv = ((FriendListInfo) adapter.items.get(msg.arg2)).getGF_ID();
		refresh = false;
		int size = selectedFriends.size();
		// A friend is added only while selectedFriends is below the limit and the id is not yet in
		// selectedMembers; adding also records it in disabledMembers. With total 3 and three
		// picks, tapping a new friend does nothing, while tapping a picked one falls through to
		// the removal below.
		if (total == -1 || size < total) {
			if (adapter.selectedMembers.get(intv) == null) {
				adapter.selectedMembers.put(intv, ((FriendListInfo) adapter.items.get(msg.arg2)).getGF_NAME());
				selectedFriends.add((FriendListInfo) adapter.items.get(msg.arg2));
				refresh = true;
				adapter.disabledMembers.put(intv, (FriendListInfo) adapter.items.get(msg.arg2));
			}
		}
		if (refresh) {
			;
		} else if (adapter.selectedMembers.get(intv) != null) {
			adapter.selectedMembers.remove(intv);
			// Removes only the first entry with the same id whose ZT is not -1; the loop bound is
			// the size read before any change, and break stops it right after the removal.
			for (int i = 0; i < size; ++i) {
				if (((FriendListInfo) selectedFriends.get(i)).getZT() != -1
						&& ((FriendListInfo) selectedFriends.get(i)).getGF_ID() == intv) {
								selectedFriends.remove(i);
								break;
							}
						}
					}
					// The label shows the size of selectedMembers against total, for example 2 of
					// 5.
					intv = adapter.selectedMembers.size();
					bottomButton.setText(getString(R.string.ok_num_btn, intv, total));
					break;
				case 3:
					if (dialog != null) {
						dialog.dismiss();
					}
					// Shows the server text if there is one, else a generic failure text; only
					// arg1 0 closes the screen, with RESULT_OK and no data attached.
					if (msg.obj != null) {
						DateTimeUtils.showToastObject(GameRegistrationSelMemberActivity.this, 
								msg.obj.toString());
					} else{
						DateTimeUtils.showToastObject(GameRegistrationSelMemberActivity.this, R.string.link_outtime2);
					}
					if (msg.arg1 == 0) {
						setResult(RESULT_OK);
						finish();
					}
					break;
			}
			} catch (Exception e) {
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
				DateTimeUtils.showToastResource(this, R.string.link_outtime3);
			}
	}
	
	@Override
	public void onRetry() {
		// A load that is already running makes retry a no-op.
		if (loadThread != null) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		loadThread = new CanInviteFriendsThread(typeId,handler, 0);
		loadThread.start();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.normal_text_notice);
		setContentLayout(R.layout.listview_sidebar);
		addBottomView( R.layout.layout_bottom_button_wm);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// -1 when the caller gives no limit.
		total = intent.getIntExtra("total", -1);
		typeId = intent.getStringExtra("type_id");
		notEdit = FormatUtils.nullToEmpty(intent.getStringExtra("not_edit"));
		selectedFriends = intent.getParcelableArrayListExtra("select_friend");
		changelessFriend = FormatUtils.nullToEmpty(intent
				.getStringExtra("changeless_friend"));
		// A missing preselection becomes an empty list, so the size and add calls below work.
		if (selectedFriends == null) {
			selectedFriends = new ArrayList();
		}
		TextView textView = (TextView)findViewById(androidx.media.R.id.title);
		textView.setText(title);
		textView.setGravity(Gravity.CENTER);
		textView = (TextView)findViewById(R.id.normal_textview);
		textView.setText(R.string.game_join_invite_member_notice);

		bottomLayout3 = findViewById(R.id.layout_bottom_button_wm);

		bottomLayout3.setPadding(spacing * 2,spacing * 2,spacing * 2,spacing * 2);
		bottomLayout3.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.all_view_bg));
		// Stays hidden until message 0 brings at least one friend.
		bottomLayout3.setVisibility(View.GONE);
		bottomButton = (Button) findViewById(R.id.bottom_btn);
		bottomButton.setText(getString(R.string.ok_num_btn, selectedFriends.size(),total));
		
		
		
		showStateWithMessage(2,"");
		// initViews has to run here because it assigns listView, which receives the adapter below.
		initViews();
		
		adapter = new FriendListAdapter(this, new ItemClickListener(){

			@Override
			public void onItemClick(int status, int position) {
				//点击列表某项
				int userId=((FriendListInfo) adapter.items.get(position)).getGF_ID();
				boolean update=false;
				int  size=selectedFriends.size();
				// Toggles the tapped friend under the same rules as message 1 in
				// handleCustomMessage.
				if (total==-1||size<total){
					if(adapter.selectedMembers.get(userId)==null){
						adapter.selectedMembers.put(userId, ((FriendListInfo) adapter.items.get(position)).getGF_NAME());
						selectedFriends.add((FriendListInfo) adapter.items.get(position));
						update=true;
						adapter.disabledMembers.put(userId, (FriendListInfo) adapter.items.get(position));
					}
				}
			if(update){
			}
		else	if (adapter.selectedMembers.get(userId) != null) {
		adapter.selectedMembers.remove(userId);
		for (int i = 0; i < size; ++i) {
		if (((FriendListInfo) selectedFriends.get(i)).getZT() != -1 &&((FriendListInfo) selectedFriends.get(i)).getGF_ID() ==userId) {
		selectedFriends.remove(i);
		break;
				}
			}
		}
					int intv = adapter.selectedMembers.size();
					bottomButton.setText(getString(R.string.ok_num_btn, intv, total));


				
			}  	
        });
        adapter.setMaxSelect(total, "");
        listView.setAdapter(adapter);
        
		//处理已选好友的信息
		new Thread(loadSelectedRunnable).start();
		
		// Starts the friend load right after seeding; its result comes back as message 0.
		loadThread = new CanInviteFriendsThread(typeId,handler, 0);
		loadThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
		if(selectedFriends!=null){
			selectedFriends.clear();
			selectedFriends = null;
		}
	}
	
	public Runnable loadSelectedRunnable=new Runnable(){

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void run() {
			int uid;
			String name;
			// Runs off the main thread. It copies each preselected friend's id and name into
			// selectedMembers, then marks each id from changelessFriend in existingMembers.
			int mySize=selectedFriends.size();
			for(int i=0;i<mySize;++i){
				uid=((FriendListInfo) selectedFriends.get(i)).getGF_ID();
				name=((FriendListInfo) selectedFriends.get(i)).getGF_NAME();
				adapter.selectedMembers.put(uid, name);
			}
			
			ArrayList<String> splitToList = TextHelper.splitToList(changelessFriend, ",", true);
			for(int i = 0, len = splitToList.size(); i < len; i ++){
				// Each piece is parsed separately, so "12,34" gives ids 12 and 34.
				int id = FormatUtils.parseInt(splitToList.get(i));
				adapter.existingMembers.put(id, Boolean.TRUE);
			}
			splitToList.clear();
			
		}

	};
	
	/**
	 * Sends back the list object held in selectedFriends with RESULT_OK and closes the screen.
	 */
	public void returnSelectedFriends(){
		Intent intent=new Intent();
	intent.putParcelableArrayListExtra("select_friend",selectedFriends);
    setResult(RESULT_OK,intent);
    finish();
}
	
}
