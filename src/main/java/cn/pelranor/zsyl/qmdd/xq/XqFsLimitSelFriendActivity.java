/*
 * Lets the user pick friends for a label and hands the label back to the caller as the activity
 * result. Friends are read from FriendDb on a background Thread, filtered by the search box's
 * keyword and sorted by initial. They are posted as message 0 to handleCustomMessage, which fills
 * FriendListAdapter and the SideBar. Message 1 toggles one row in both adapter.selectedIds and the
 * label's select_friend list. A label that already has a group id can also be renamed (message 2)
 * or deleted (message 3), and the worker field lets only one of these background jobs run at a
 * time.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.list.FriendListAdapter;

import app.contacts.FriendListInfoComparator;

import app.pinyin.PinyinConverter;

import xq.GroupDeleteTask;
import app.xq.SetGroupAuthorityThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import java.util.ArrayList;
import java.util.Collections;

public class XqFsLimitSelFriendActivity extends NetworkTipsBaseActivity {
	/**
	 * Passed to FriendListAdapter together with the handler when the adapter is built.
	 */
	private final String TAG = XqFsLimitSelFriendActivity.class.getSimpleName();
	public FriendListAdapter adapter;
	/**
	 * The single running background job: a friend load, label save or label delete. While it is
	 * non-null, searches, retries and the save and delete buttons do nothing; replies 0, 2 and 3
	 * set it back to null.
	 */
	Thread worker;
	/**
	 * Holds the running selection in select_friend; never null after onCreate, and written into
	 * every label result.
	 */
	private XqfsLimitLableBean label;
	Button okButton;
	ListView listView;
	private EditText groupNameEdit,searchEdit;
	// 好友列表排序
	private FriendListInfoComparator pinyinComparator;
	private SideBar sideBar;
	private TextView selectShowView;
	/**
	 * Read by loadFriendsTask; it starts empty, so the first load in onCreate uses an empty
	 * keyword.
	 */
	String searchKeyword = "";
	
	/**
	 * Must run before the adapter is created, since onCreate then sets the adapter on listView and
	 * message 0 uses sideBar.
	 */
	private void initViews() {
	    pinyinComparator = new FriendListInfoComparator();
	    sideBar = (SideBar) findViewById(R.id.sidebar);
        selectShowView = (TextView) findViewById(R.id.select_show);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setTextView(selectShowView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s) {
			    // 该字母首次出现的位置
			    if (adapter != null) {
			        // Skipped until the adapter exists, so touching the bar early does nothing.
			        adapter.highlightSection(s, listView);
			    }
			}
		});
	    listView = (ListView) findViewById(R.id.listview);
	}
	
	/**
	 * A keyword typed while a job runs is not stored; message 0 calls this again with the box's
	 * text, so the latest keyword is still fetched. The return value tells the editor listener
	 * whether the key was consumed.
	 */
	private boolean startSearch(String newKeyword){
		if(worker!=null||searchKeyword.equals(newKeyword)){
			return false;
		}
		searchKeyword = newKeyword;
		worker = new Thread(loadFriendsTask);
		worker.start();
		return true;
	}
	
	public Runnable loadFriendsTask = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread. The handler copies the label's selected friends into
			// selectedIds so that matching rows show as selected.
			ArrayList<FriendListInfo> items=FriendDb.searchFriends(searchKeyword);
			if (items.size() > 0) {
			    sortByInitial(items);
                handler.sendMessage(handler.obtainMessage(0, items));
            }else {
                // An empty list clears the adapter's current data. The handler
                // then decides on the empty state from adapter.items.
                handler.sendMessage(handler.obtainMessage(0, items));
            }
			// The handler clears worker, which lets the next search or retry start.
		}
	};

	@Override
	public void LoginClick(View v) {
		// Dispatches the header and bottom buttons by view id.
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bottom_btn:
			// The bottom button is added only for a label with a group id, so delete always has an
			// id to send; its reply arrives as message 3.
			if (worker != null) return;
			if (dialog != null) dialog.dismiss();
			dialog = DialogUtil.showWaitDialogWithMessage(this, "");
			worker = new GroupDeleteTask(label, handler, 3);
			worker.start();
			break;
		case R.id.btn_more:
			// An empty selection is never returned; the user gets a toast instead.
			if (label.getSelect_friend().size() == 0) {
				DateTimeUtils.showToastResource(this, R.string.sel_from_txl_notice);
				return;
			}
			// A non-empty group id means an existing label is being edited: it is renamed and
			// saved (reply what=2). Otherwise the user is asked whether to save it as a new label:
			// not saving ends in returnResult at once, saving once the add screen has saved it.
			if (label.getGroup_id().length() > 0) {
			    if (worker != null) return;
                String name = groupNameEdit.getText().toString();
                // A name of only spaces is refused, but a non-blank name is stored untrimmed.
                if (name.trim().length() == 0) {
                    DateTimeUtils.showToastResource(this, R.string.txl_lable_name_input);
                    return;
                }
                label.setGroup_name(name);
                if (dialog != null) dialog.dismiss();
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                worker = new SetGroupAuthorityThread(label, handler, 2);
                worker.start();
			} else {
				if (dialog != null) dialog.dismiss();
				dialog = DialogUtil.showResDialog(this, R.string.txl_lable_add_notice, 0, R.string.txl_lable_save, R.string.dont_save_btn,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(XqFsLimitSelFriendActivity.this, XqFsLimitLableAddActivity.class);
								intent.putExtra("lable", label);
								// Request code 1; the outcome is handled in onActivityResult.
								startActivityForResult(intent, 1);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								returnResult();
							}
						});
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A saved label comes back with its new group id and is returned; a cancelled add leaves the pick open.
		if (resultCode == Activity.RESULT_OK && data != null) {
			label = data.getParcelableExtra("lable");
			returnResult();
		}
	}

	@Override
	public void onRetry() {
		// Reloads with the stored searchKeyword rather than the box's text; the follow-up search
		// in message 0 covers any difference.
		if (worker != null) return;
		worker = new Thread(loadFriendsTask);
		worker.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_btn2);
		setContentLayout(R.layout.listview_sidebar);
		// The same "lable" key is used for the reply. A missing extra gives an empty label, which
		// takes the new-label path.
		label = (XqfsLimitLableBean) getIntent().getParcelableExtra("lable");
		if (label == null) label = new XqfsLimitLableBean();
		TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.sel_from_txl);
		okButton = (Button) findViewById(R.id.btn_more);
		// With three preselected friends the button text is built with the count 3.
		if (label.getSelect_friend().size() > 0) okButton.setText(getString(R.string.ok_btn_selnum, label.getSelect_friend().size()));
		else okButton.setText(R.string.ok_btn);
		// groupNameEdit is found only here, so it stays null for a new label and is read only on
		// the existing-label path.
		if (label.getGroup_id().length() > 0) addHeadView(R.layout.sj_txl_lable_header);
		if (label.getGroup_id().length() > 0) {
		    groupNameEdit = (EditText) findViewById(R.id.lable_name);
		    groupNameEdit.setText(label.getGroup_name());
		    groupNameEdit.setSelection(label.getGroup_name().length());
		    addBottomView(R.layout.layout_bottom_button_wm);
            Button delBtn = (Button) findViewById(R.id.bottom_btn);
            delBtn.setText(R.string.txl_lable_del);
		}
		
		addHeadView(R.layout.sj_search_edit);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword=searchEdit.getText().toString();
				// Every text change tries a search; one dropped while a load runs is picked up
				// after message 0.
				startSearch(keyword);
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME send or search, or a hardware Enter, runs the search; the null check is
				// needed because an IME action can arrive without a key event.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || event != null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String keyword=searchEdit.getText().toString();
					return startSearch(keyword);
				}
				return false;
			}
		});
		// Shows the waiting state until the first message 0 arrives.
		showStateWithMessage(2, "");
		initViews();
		adapter = new FriendListAdapter(this, TAG, handler);
		listView.setAdapter(adapter);
		// Setting worker here makes typing during the first load wait for it instead of starting a
		// second one.
		worker = new Thread(loadFriendsTask);worker.start();
	}

	@Override
	public void handleCustomMessage(Message msg) {
		// An exception in any branch is caught and printed, so a bad message does not close the
		// screen.
		try {
			switch (msg.what) {
			// label saved
			case 2:
				if (dialog != null) dialog.dismiss();
				// Only arg1 of 0 with arg2 of 1 counts as saved; obj then holds the new group id.
				// Otherwise obj, if present, is shown as the error text.
				if (msg.arg1 == 0 && msg.arg2 == 1) {
					label.setGroup_id(msg.obj.toString());
					returnResult();
				} else {
					if (msg.obj != null) DateTimeUtils.showToastText(this, msg.obj.toString());
				}
				worker = null;
				break;
			// label deleted
			case 3:
				if (dialog != null) dialog.dismiss();
				if (msg.arg1 == 0) {
					Intent intent = new Intent();
					// Returns the caller's sel_pos, or -1, and the deleted label's id, without the
					// label itself.
					intent.putExtra("sel_pos", getIntent().getIntExtra("sel_pos", -1));
					intent.putExtra("lable_id", label.getGroup_id());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					if(msg.obj != null) DateTimeUtils.showToastText(this, msg.obj.toString());
				}
				worker = null;
				break;
			// friend list loaded
			case 0:
				if (dialog != null) dialog.dismiss();
				// Reseeds selectedIds from the label on every load, so a new search result still
				// marks friends picked earlier; repeated ids simply overwrite.
				for(int i=0; i<label.getSelect_friend().size(); i++){
					adapter.selectedIds.put(label.getSelect_friend().get(i).getGF_ID(),label.getSelect_friend().get(i).getGF_NAME());
				}
				if (msg.obj != null)
				    adapter.setData((ArrayList<FriendListInfo>) msg.obj);
				// The choice uses adapter.items after setData, so an empty search result hides the
				// SideBar and shows the no_friend text.
				if (adapter.items.size() > 0) {
				    sideBar.setVisibility(View.VISIBLE);
					showState(0);
				} else {
				    sideBar.setVisibility(View.GONE);
					showStateWithTextRes(2, R.string.no_friend);
				}
				worker = null;
				// Catches up a keyword typed during this load; if the text equals searchKeyword
				// nothing starts.
				startSearch(searchEdit.getText().toString());
				break;
			// selection toggled
			case 1:
				int index=msg.arg2;
				// arg2 is the tapped row's index into adapter.items, so it must match the list
				// currently shown.
				int GF_ID=((FriendListInfo) adapter.items.get(index)).getGF_ID();
				int num_=label.getSelect_friend().size();
				// An unselected friend is added to selectedIds, pendingIds and the label. A
				// selected one is removed from selectedIds, and the first label entry with that id
				// is dropped.
				if (adapter.selectedIds.get(GF_ID)==null) {
					adapter.selectedIds.put(GF_ID,((FriendListInfo) adapter.items.get(index)).getGF_NAME());
					label.getSelect_friend().add(((FriendListInfo) adapter.items.get(index)));
					adapter.pendingIds.put(GF_ID,adapter.items.get(index));
				}else if(adapter.selectedIds.get(GF_ID)!=null){
					adapter.selectedIds.remove(GF_ID);
					for (int i = 0; i < num_; i++) {
						// Entries with ZT of -1 are skipped, so they stay in the label even when
						// their id matches.
						if(label.getSelect_friend().get(i).getZT()==-1){
							continue;	
						}
						if(label.getSelect_friend().get(i).getGF_ID()==GF_ID){
							label.getSelect_friend().remove(i);
							break;
						}
					}
				}
				// The button shows the count while anything is selected; at zero it falls back to
				// the plain text.
				if (label.getSelect_friend().size() > 0) {
					okButton.setText(getString(R.string.ok_btn_selnum, label.getSelect_friend().size()));
				} else {
					okButton.setText(R.string.ok_btn);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs after any result has been set; it clears the adapter cache and the label's
		// selection list.
		adapter.clearCache();
		if(label!=null){
			label.getSelect_friend().clear();
		}
		super.onDestroy();
	}
	
	/**
	 * 根据首字母排序
	 */
	public void sortByInitial(ArrayList<FriendListInfo> items) {
	    // 把所有以非字母、非汉字组成的好友归为 #号 一组
        for (int i = 0; i < items.size(); i++) {
            // If the converted name starts with "b", the initial is "B"; if it starts with "3", it
            // is "#"; an empty conversion keeps the default "A".
            String item = items.get(i).getShowName();
            item = PinyinConverter.toPinyin(item);
            String sortString = "A";
            if (item.length() >= 1) sortString = item.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) items.get(i).setInitial(sortString.toUpperCase());
            else items.get(i).setInitial("#");
        }
        // 根据 A-Z 排序
        Collections.sort(items, pinyinComparator);
	}

	public void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("sel_pos", getIntent().getIntExtra("sel_pos", -1));
    	// sbBuffer collects GF_IDs and sbBuffer2 show names, both comma-separated in the label's
    	// list order: ids 12 then 7 give "12,7". With no adapter both stay empty.
    	StringBuffer sbBuffer=new StringBuffer();
    	StringBuffer sbBuffer2=new StringBuffer();
    	if(adapter!=null){
			int num_=label.getSelect_friend().size();
			for (int i = 0; i < num_; i++) {
				int GF_ID=label.getSelect_friend().get(i).getGF_ID();
				if(i!=0){
					sbBuffer2.append(",");
					sbBuffer.append(",");
				}
				sbBuffer2.append(label.getSelect_friend().get(i).getShowName());
				sbBuffer.append(GF_ID);
			}
    	}
		label.setMember_name_gfid(sbBuffer.toString());
		label.setMember_name(sbBuffer2.toString());
		// The caller receives the whole label with both joined strings, plus the sel_pos it passed
		// in.
		intent.putExtra("lable", label);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
