/*
 * Lets the user pick friends from a sorted, letter-indexed list and hands the picks back to the
 * caller or, in type 7, sends them through an InsuranceTask. onCreate reads the limit, mode and
 * preselected friends from the intent, sets up the views and adapter, then starts loadRunnable on
 * a worker thread. The worker fills the adapter's selected and disabled maps through the handler,
 * loads friends from InsuranceFriendApi or FriendDb, sorts them by initial and sends message 0.
 * Message 1 toggles one friend in both selectedFriends and the adapter's maps, which must stay in
 * step. The more button either finishes with the joined ids and names or, in type 7, starts a task
 * and shows a wait dialog that a later message closes.
 */
package cn.pelranor.zsyl.qmdd.xq;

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

import app.api.InsuranceFriendApi;
import app.contacts.FriendListInfoComparator;
import app.insurance.InsuranceTask;
import app.list.FriendListAdapter;
import app.pinyin.PinyinConverter;
import app.text.FormatUtils;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import java.util.ArrayList;
import java.util.Collections;

public class XqFs_remind extends NetworkTipsBaseActivity {
	private final String TAG = XqFs_remind.class.getSimpleName();

	private EditText searchEdit;

	ListView listView;

	Button moreButton;

	/**
	 * Holds selectedIds, pendingIds and disabledMap keyed by GF_ID; this activity writes them
	 * directly, so they must be kept in step with selectedFriends.
	 */
	public FriendListAdapter adapter;
	/**
	 * The friends picked so far, in pick order; starts from the intent's select_friend list and is
	 * returned by finishWithResult. Set to null in onDestroy, which the work posted by
	 * loadRunnable checks.
	 */
	ArrayList selectedFriends;

	String notEdit;
	String changelessFriendIds;
	String extraId;
	/**
	 * -1 means no selection limit; type 7 forces it to 5.
	 */
	int totalCount = -1;
	String typeId;
	int msgTime;
	int msgType;
	String msgStr;
	/**
	 * Mode from the intent: 7 shares through an InsuranceTask, 8 adds the search box and its own
	 * button text, and other values return the picks directly; 5 and 6 only change the limit
	 * toast.
	 */
	int type = 0;
	/**
	 * Keyword of the load last started; unless text was typed during the first load, the call
	 * posted after that load finds the keyword unchanged and starts nothing.
	 */
	String searchKeyword = "";
	private String pendingKeyword = "";

	private SideBar sideBar;
	private TextView selectShowView;
	private FriendListInfoComparator sortComparator;
	private XqfsLimitLableBean limitLabelBean;

	/**
	 * Non-null while a load runs; searchFriends and onRetry use it as the guard, and the worker
	 * clears it itself when done.
	 */
	Thread loadThread;

	/**
	 * Must run before the adapter is set in onCreate, as it assigns listView; the letter listener
	 * reads adapter and listView only when touched, so setting the adapter afterwards is fine.
	 */
	private void initViews() {
		sortComparator = new FriendListInfoComparator();
		sideBar = (SideBar) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.sidebar);
		selectShowView = (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.select_show);
		// 初始化字母索引
		sideBar.setVisibility(View.VISIBLE);
		sideBar.setTextView(selectShowView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					adapter.highlightSection(s, listView);
				}
			}
		});
		listView = (ListView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.listview);
	}

	private boolean searchFriends(String keyword) {
		// Ignored while a load is still running or when the keyword has not changed, so at most
		// one load thread exists at a time. The latest keyword is kept in pendingKeyword and
		// searched when the running load ends. Returns false in that case, so the editor action
		// is not consumed.
		pendingKeyword = keyword;
		// Example: while "li" loads the user types "lin"; this call only stores "lin" in
		// pendingKeyword, and the call posted at the end of the load then starts it.
		if (loadThread != null || searchKeyword.equals(keyword)) {
			return false;
		}
		searchKeyword = keyword;
		loadThread = new Thread(loadRunnable);
		loadThread.start();
		return true;
	}

	/**
	 * Back closes the screen; more either sends the picks in type 7 or returns them to the caller.
	 */
	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		if (id == cn.pelranor.zsyl.qmdd.activity.R.id.btn_back) {
			finish();
		} else if (id == cn.pelranor.zsyl.qmdd.activity.R.id.btn_more) {
			if (type == 7) {
				// Type 7 sends the chosen GF_IDs comma-joined, so 12 and 34 become "12,34"; with
				// nothing chosen the tap does nothing.
				int size = selectedFriends.size();
				if (size == 0) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(((FriendListInfo) selectedFriends.get(i)).getGF_ID());
				}
				// Any open dialog is dismissed first so the wait dialog replaces it; it stays up
				// until a handled message dismisses it.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = DialogUtil.showTimedWaitDialog(this, "", false);
				InsuranceTask myFriendsTask = new InsuranceTask(typeId, sb.toString(), handler, 3);
				myFriendsTask.start();
			} else {
				finishWithResult(1);
			}
		}
	}

	// 处理消息
	@Override
	public void handleCustomMessage(Message msg) {
		// All cases run inside one try, so a bad cast or null in one message is printed and the
		// activity carries on.
		try {
			switch (msg.what) {
			// Takes the sorted list from loadRunnable; an empty list hides the side bar and shows
			// the no-friend state.
			case 0:

				if (msg.obj != null) {
					adapter.setItems((ArrayList) msg.obj);
				}
				if (adapter.items.size() > 0) {
					sideBar.setVisibility(View.VISIBLE);
					showState(0);
				} else {
					sideBar.setVisibility(View.GONE);
					showStateWithTextRes(2, cn.pelranor.zsyl.qmdd.activity.R.string.no_friend);
				}
				break;
			case 1:
				// arg2 is the index of the tapped friend in adapter.items.
				FriendListInfo info = (FriendListInfo) adapter.items.get(msg.arg2);
				int stGFID = info.getGF_ID();
				int arraySize = selectedFriends.size();

				// Adds when there is no limit or room under it and the friend is not yet picked.
				// Example with totalCount 5 and five picked: a sixth unpicked friend only gets the
				// toast, while tapping a picked one removes it.
				if ((totalCount == -1 || arraySize < totalCount) && adapter.selectedIds.get(stGFID) == null) {
					adapter.selectedIds.put(stGFID, ((FriendListInfo) adapter.items.get(msg.arg2)).getGF_NAME());
					selectedFriends.add(adapter.items.get(msg.arg2));
					adapter.pendingIds.put(stGFID, (FriendListInfo) adapter.items.get(msg.arg2));
				} else {
					if (adapter.selectedIds.get(stGFID) != null) {
						adapter.selectedIds.remove(stGFID);
						// Entries whose ZT is -1 are passed over, so such a friend stays in
						// selectedFriends even after leaving selectedIds.
						for (int i = 0; i < arraySize; i++) {
							if (((FriendListInfo) selectedFriends.get(i)).getZT() == -1) {
								continue;
							}
							if (((FriendListInfo) selectedFriends.get(i)).getGF_ID() == stGFID) {
								selectedFriends.remove(i);
								break;
							}
						}
					} else if (adapter.selectedIds.get(stGFID) == null) {
						int tipsResId = (type != 5 && type != 6) ? cn.pelranor.zsyl.qmdd.activity.R.string.xq_remind_friend_max : cn.pelranor.zsyl.qmdd.activity.R.string.share_send_most;
						DateTimeUtils.showToastResourceShort(this, tipsResId);
					}
				}
				// Button text uses the same three layouts as onCreate; type 7 counts
				// selectedFriends while the others count selectedIds.
				int selectNum = adapter.selectedIds.size();
				if (type == 7) {
					moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_num_btn, selectedFriends.size(), totalCount));
				} else if (type == 8) {
					if (selectNum > 0) {
						moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn_selnum, selectNum));
					} else {
						moreButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn);
					}
				} else {
					if (totalCount == -1) {
						if (selectNum > 0) {
							moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_btn, selectNum));
						} else {
							moreButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.complete_btn);
						}
					} else {
						moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_sel_btn, selectNum, totalCount));
					}
				}

				break;
			// Shows obj as text, or the timeout string resource when obj is null; arg1 0 returns
			// RESULT_OK and closes, any other value leaves the screen open.
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Object obj = msg.obj;
				DateTimeUtils.showToastObject(this, obj != null ? obj.toString() : Integer.valueOf(cn.pelranor.zsyl.qmdd.activity.R.string.link_outtime2));
				if (msg.arg1 == 0) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			// arg1 0 finishes with the picks; any other arg1 but -1 with an obj lists friends in a
			// dialog; otherwise a timeout toast.
			case 2:
				if (msg.arg1 == 0) {
					finishWithResult(1);
				} else if (msg.arg1 != -1 && msg.obj != null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// obj holds GF_IDs used as keys into pendingIds, the map filled when a friend
					// is picked; each becomes a line of name, tab and account in the dialog text.
					ArrayList<Integer> checkIndexs = (ArrayList<Integer>) msg.obj;
					int size = checkIndexs.size();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size; i++) {
						int checkIndex = checkIndexs.get(i);
						sb.append("\n");
						sb.append(((FriendListInfo) adapter.pendingIds.get(checkIndex)).getGF_NAME());
						sb.append("\t");
						sb.append(((FriendListInfo) adapter.pendingIds.get(checkIndex)).getGF_ACCOUNT());
					}
					dialog = DialogUtil.showNormalDialog(this, getString(cn.pelranor.zsyl.qmdd.activity.R.string.game_enter_invite_friend_notify, sb.toString())
							, "", getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn), "", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}, null);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					DateTimeUtils.showToastResource(this, cn.pelranor.zsyl.qmdd.activity.R.string.link_outtime3);
				}
				break;
			// Sets the shared AppState.dataChanged flag before returning RESULT_OK with no extras.
			case 4:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				AppState.dataChanged = true;
				setResult(RESULT_OK);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRetry() {
		// Does nothing while a load runs, so a retry never starts a second thread; it reloads with
		// the current searchKeyword.
		if (loadThread != null ) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	public Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Split on the worker; the list is captured by the posted runnable and cleared there
			// after use.
			final ArrayList<String> changelessFriends = TextHelper.splitToList(changelessFriendIds, ",", true);
			// Posted through handler so the adapter maps are filled on the handler's thread, and,
			// being queued before the message 0 sent below, before the new list arrives.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// selectedFriends is null after onDestroy, so work queued after destruction
					// stops here.
					if (selectedFriends == null) {
						return;
					}
					for (int i = 0; i < selectedFriends.size(); i++) {
						adapter.selectedIds.put(((FriendListInfo) selectedFriends.get(i)).getGF_ID(), ((FriendListInfo) selectedFriends.get(i)).getGF_NAME());
					}
					// Friends named in changeless_friend are marked in disabledMap by their parsed
					// GF_ID.
					for (String gfId : changelessFriends) {
						adapter.disabledMap.put(FormatUtils.parseInt(gfId), true);
					}
					changelessFriends.clear();
				}
			});
			ArrayList<FriendListInfo> friends = null;
			// Type 7 loads from InsuranceFriendApi with typeId and extraId and ignores the
			// keyword; other types search FriendDb.
			if (type == 7) {
				friends = InsuranceFriendApi.fetchNoRelationFriends(typeId, extraId);
			} else {
				friends = FriendDb.searchFriends(searchKeyword);
			}

			if (friends.size() > 0) {
				sortFriends(friends);
				handler.sendMessage(handler.obtainMessage(0, friends));
			} else {
				// With no friends, the empty list is passed on, so the adapter drops its previous
				// list, and the empty-state check in case 0 reads the empty list.
				handler.sendMessage(handler.obtainMessage(0, friends));
			}
			// Cleared before posting the follow-up, so searchFriends can start a new load for a
			// keyword typed during this one.
			loadThread = null;
			handler.post(new Runnable() {
				@Override
				public void run() {
					searchFriends(pendingKeyword);
				}
			});
		}
	};

	// 选择好友返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so any other result is ignored.
		if (resultCode != -1) {
			return;
		}
		// Request 1006 returns an edited select_friend list that replaces the picks in place,
		// keeping the same list object.
		if (requestCode == 1006) {
			if (data != null) {
				ArrayList<FriendListInfo> receiveArray = data.getParcelableArrayListExtra("select_friend");
				if (receiveArray != null) {
					selectedFriends.clear();
					selectedFriends.addAll(data.getParcelableArrayListExtra("select_friend"));
				}
			}
			moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_sel_btn, selectedFriends.size(), totalCount));

			int remindIntent = data.getIntExtra("ok", 0);
			// ok 1 returns at once with the new picks; otherwise selectedIds is rebuilt from the
			// list and the rows are redrawn.
			if (remindIntent == 1) {
				finishWithResult(1);
			} else {
				adapter.selectedIds.clear();
				int size=selectedFriends.size();
				for (int i = 0; i < size; i++) {
					adapter.selectedIds.put(((FriendListInfo) selectedFriends.get(i)).getGF_ID(), ((FriendListInfo) selectedFriends.get(i)).getGF_NAME());
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(cn.pelranor.zsyl.qmdd.activity.R.layout.header_view_btn2);
		addHeadView(cn.pelranor.zsyl.qmdd.activity.R.layout.sj_search_edit);
		setContentLayout(cn.pelranor.zsyl.qmdd.activity.R.layout.listview_sidebar);
		Intent intent = getIntent();
		String titleStr = intent.getStringExtra("title");
		// An absent total gives -1, no limit.
		totalCount = intent.getIntExtra("total", -1);
		type = intent.getIntExtra("type", 0);
		typeId = intent.getStringExtra("type_id");
		notEdit = FormatUtils.nullToEmpty(intent.getStringExtra("not_edit"));
		// An absent extra becomes an empty list below, so later code uses selectedFriends without
		// null checks.
		selectedFriends = intent.getParcelableArrayListExtra("select_friend");
		changelessFriendIds = FormatUtils.nullToEmpty(intent.getStringExtra("changeless_friend"));
		if (selectedFriends == null) {
			selectedFriends = new ArrayList();
		}
		TextView textView = (TextView) findViewById(androidx.media.R.id.title);
		textView.setText(titleStr == null ? "" : titleStr);
		moreButton = (Button) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.btn_more);
		findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.search_edit_view).setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.search_edit);
		// Only type 8 shows the search box. Each text change starts a search, or is searched
		// once the load already running has ended.
		if (type == 8) {
			findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.search_edit_view).setVisibility(View.VISIBLE);
			searchEdit.setHint(cn.pelranor.zsyl.qmdd.activity.R.string.search);
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					String keyword = searchEdit.getText().toString();
					searchFriends(keyword);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_SEARCH
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						String keyword = searchEdit.getText().toString();
						return searchFriends(keyword);
					}
					return false;
				}
			});
		}
		String limitStr = "";
		if (type == 7) {
			textView.setText(cn.pelranor.zsyl.qmdd.activity.R.string.share_to);
			msgTime = intent.getIntExtra("msg_time", -1);
			msgType = intent.getIntExtra("msg_type", -1);
			msgStr = intent.getStringExtra("msg_str");
			// Type 7 always caps at 5 friends, replacing the intent's total.
			int selectNum = 5;
			// 分享到
			totalCount = selectNum;
			moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_num_btn, selectedFriends.size(), selectNum));
			limitStr = getString(cn.pelranor.zsyl.qmdd.activity.R.string.share_select_most_friend);
		} else if (type == 8) {
			if (selectedFriends.size() > 0) {
				moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn_selnum, selectedFriends.size()));
			} else {
				moreButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn);
			}
		} else {
			if (totalCount == -1) {
				if (selectedFriends.size() > 0) {
					moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_btn, selectedFriends.size()));
				} else {
					moreButton.setText(cn.pelranor.zsyl.qmdd.activity.R.string.complete_btn);
				}
			} else {
				moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_sel_btn, selectedFriends.size(), totalCount));
			}
		}
		// State 2 with an empty message stays until case 0 chooses the real state.
		showStateWithMessage(2, "");

		initViews();

		// The adapter gets the handler and the limit with its message; limitStr stays empty except
		// in type 7.
		adapter = new FriendListAdapter(this, TAG, handler);
		adapter.setLimit(totalCount, limitStr);
		listView.setAdapter(adapter);

		// First load, with searchKeyword still empty.
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling selectedFriends here makes runnables posted by a late load return early.
		adapter.clearCache();
		if (selectedFriends != null) {
			selectedFriends.clear();
			selectedFriends = null;
		}
		if (limitLabelBean != null) {
			limitLabelBean = null;
		}
	}

	/**
	 * Sets each friend's initial from the first letter of its pinyin, then sorts with
	 * sortComparator; it runs on the load worker before the list is handed over. Example: pinyin
	 * "li" gives "L", a first character outside A-Z gives "#", and empty pinyin gives "A".
	 */
	public void sortFriends(ArrayList list) {
		for (int i = 0; i < list.size(); i++) {
			// 汉字转换成拼音
			String pinyin = PinyinConverter.toPinyin(((FriendListInfo) list.get(i)).getShowName());
			String sortString = pinyin.length() >= 1 ? pinyin.substring(0, 1).toUpperCase() : "A";
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				((FriendListInfo) list.get(i)).setInitial(sortString.toUpperCase());
			} else {
				((FriendListInfo) list.get(i)).setInitial("#");
			}
		}
		Collections.sort(list, sortComparator);
	}

	/**
	 * Returns ids joined by "|" and names joined by a full-width comma, so ids 12 and 34 give
	 * "12|34" and names "Li，Wang", plus the list and the ok flag; with no adapter both strings
	 * stay empty.
	 */
	public void finishWithResult(int remindIntent) {
		Intent intent = new Intent();

		StringBuffer remindIds = new StringBuffer();
		StringBuffer remindNames = new StringBuffer();
		if (adapter != null) {
			int size = selectedFriends.size();
			for (int i = 0; i < size; i++) {
				int gfId = ((FriendListInfo) selectedFriends.get(i)).getGF_ID();
				if (i == 0) {
					remindIds.append(gfId);
				} else {
					remindIds.append("|");
					remindIds.append(gfId);
					remindNames.append("，");
				}
				remindNames.append(((FriendListInfo) selectedFriends.get(i)).getShowName());
			}
		}
		intent.putExtra("ok", remindIntent);
		intent.putExtra("remind_gfid", remindIds.toString());
		intent.putExtra("remind_str", remindNames.toString());
		intent.putParcelableArrayListExtra("select_friend", selectedFriends);
		setResult(RESULT_OK, intent);
		finish();
	}
}
