/*
 * Shows the user's friends in a list with a letter side bar and a header row for new-friend
 * requests, and lets the user search, add and delete friends. onCreate builds the views and then
 * calls onRetry, which runs loadRunnable on a background thread. That thread reads friends from
 * FriendDb, asks FriendListLoader to fetch them once if the table is empty, tags and sorts them,
 * and posts message 0 with the list and message 2 with the unread count to handleCustomMessage.
 * loadThread is the shared guard: a load or refresh starts only while it is null, and each
 * runnable sets it back to null at its end. The static refreshListener lets other code ask for a
 * reload through freshView while an instance is registered.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.contacts.FriendListInfoComparator;
import app.contacts.ListCallback;
import app.contacts2.FriendListAdapter;
import app.crowd.sync.DeleteFriendThread;
import app.crowd.sync.FriendListLoader;
import app.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 通讯录类主要对联系人进行显示和管理
 */
public class Activity_txl extends NetworkTipsBaseActivity implements ListCallback {
	public final String TAG=Activity_txl.class.getSimpleName();
	/**
	 * Written by the background runnables and shown when message 0 or 2 is handled.
	 */
	int unreadCount=0; //未读数量
	private ListView listView;
    private TextView selectShowView;
    private FriendListInfoComparator pinyinComparator;
	public FriendListAdapter adapter;
    private SideBar sideBar;
	/**
	 * Non-null while a load or refresh thread runs; onRetry and onResume start nothing while it is
	 * set.
	 */
	Thread loadThread;
	Button moreButton;
	/**
	 * Set to this in onCreate and cleared in onDestroy, so freshView only reaches a live instance.
	 */
	private static ListCallback refreshListener;
	public TextView unreadCountView;

	/**
	 * 外部刷新好友
	 */
	public static boolean freshView() {
		// Returns false when no instance is registered; otherwise onRefresh2 posts message 6,
		// which runs onRetry.
		if(refreshListener==null)
			return false;
		refreshListener.onRefresh2();
		return true;
	}


	//线程读取好友信息并排序
	private Runnable loadRunnable=new Runnable() {
		@Override
		public void run() {
			// The list is sent as msg.obj even when empty, so message 0 then shows the no-friend
			// state.
			ArrayList list= FriendDb.getFriendList();
			if(list.size()>0)
				sortFriends(list);
			else { //如果数据库中好友没有数据
				FriendListLoader.loadFriendList();
				//再次读取数据
				list= FriendDb.getFriendList();
				if(list.size()>0)
					sortFriends(list);
			}
			handler.sendMessage(handler.obtainMessage(0,list));
			// The count is read after message 0 is sent, so message 0 may show the previous count;
			// message 2 then shows the new one.
			unreadCount= NewFriendDb.getUnreadNewFriendCount();
			handler.sendMessage(handler.obtainMessage(2));
			loadThread=null;
		}
	};

	//刷新新朋友未读数量
	private Runnable refreshRunnable=new Runnable() {
		// Updates only the new-friend badge and leaves the list alone; onResume uses it.
		@Override
		public void run() {

			unreadCount= NewFriendDb.getUnreadNewFriendCount();
			handler.sendMessage(handler.obtainMessage(2));
			loadThread=null;
		}
	};

    /**
     * 初始化列表组件
     */
    private void initViews() {
        pinyinComparator = new FriendListInfoComparator();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sideBar.getLayoutParams();
        // Pushes the side bar down by five spacing units.
        lp.setMargins(0, spacing*5, 0, 0);
        sideBar.setLayoutParams(lp);
        selectShowView = (TextView) findViewById(R.id.select_show);
        sideBar.setTextView(selectShowView);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps the list to the first row of the touched letter.
                if (adapter != null) {
                    // 该字母首次出现的位置
                    adapter.scrollToSection(s, listView);
                }
            }
        });

        listView=(ListView)findViewById(R.id.listview);
        // The header's clicks go to LoginClick, whose item_basetype_notice_right case opens the
        // new-friend screen.
        View head= LayoutInflater.from(this).inflate(R.layout.item_basetype_notice_right,null);
        head.setOnClickListener(this::LoginClick);
        unreadCountView=(TextView)head.findViewById(R.id.type_num);
        // Kept hidden until a count above zero arrives.
        unreadCountView.setVisibility(View.GONE);
        listView.addHeaderView(head);
		setTimeoutPadding(spacing*6);
        // The adapter gets the same handler that handleCustomMessage serves.
        adapter = new FriendListAdapter(this, handler, AppState.screenWidth);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll closes an open swiped row.
                if (adapter != null)
                    adapter.closeSwipe();
            }
        });
    }

    /**
     * 对数据进行排序
     * @param listHashMap
     */
    public void sortFriends(ArrayList<FriendListInfo> listHashMap) {
        // Index errors are printed and other throwables are dropped; either way the caller gets
        // the list in whatever state it had reached.
        try {
            try {
                for (int i = 0; i < listHashMap.size(); i++) {
                    String pinyin = PinyinConverter.toPinyin(listHashMap.get(i).getShowName());
                    String initial = "#";
                    if (pinyin.length()<1) { //如果没有汉字字母
                        initial = "#";
                    } else { //如果存在汉字字母则采用第一个汉字的拼音字母
                        initial = pinyin.substring(0, 1).toUpperCase();
                    }
                    if (initial.matches("[A-Z]")) {
                        listHashMap.get(i).setInitial(initial.toUpperCase());
                    } else {
                        listHashMap.get(i).setInitial("#");
                    }
                }
                // The list is sorted in place, and loadRunnable sends this same object to the
                // handler.
                Collections.sort(listHashMap, pinyinComparator);
                return;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }
        } catch (Throwable th) {
        }
    }

	@Override
	public void LoginClick(View v) {
		switch (v.getId()){
			case R.id.back: //返回
				finish();
				break;
			case R.id.header_search_view: //搜索朋友
				Intent it=new Intent(this,FrendSearchActivity.class);
				// The same search screen is opened with "friend" true for searching friends and
				// false for adding one.
				it.putExtra("friend",true);
				startActivity(it);
				break;
			case R.id.more: //添加朋友
				Intent addFriendIntent=new Intent();
				addFriendIntent.putExtra("friend",false);
				addFriendIntent.setClass(this,FrendSearchActivity.class);
				startActivity(addFriendIntent);
				break;
			case R.id.item_basetype_notice_right: //新朋友
				Intent newFriendIntent=new Intent();
				newFriendIntent.setClass(this,FriendAddMsgActivity.class);
				// Request code 1010 makes onActivityResult reload the list when the screen returns
				// RESULT_OK.
				startActivityForResult(newFriendIntent,1010);
				// The badge is cleared at once and is not first read again from NewFriendDb.
				unreadCount=0;
				unreadCountView.setText(String.valueOf(unreadCount));
				unreadCountView.setVisibility(unreadCount<=0?View.GONE:View.VISIBLE);
				break;
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The refresh runs only once the list has items and no thread is running, so the first
        // resume, while onCreate's load is still running, skips it.
        if(adapter.items.size()>0&&loadThread==null) {
            loadThread = new Thread(refreshRunnable);
            loadThread.start();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK, and request codes other than 1010, change nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 1010:
				this.onRetry();
				break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_btn);//添加标题栏布局
		addHeadView(R.layout.header_search_button);//添加搜索栏布局
		setContentLayout(R.layout.listview_sidebar);//添加内容布局
		// Registered before the first load so freshView works from the start.
		refreshListener=this; //处理其余地方希望对此类进行刷新的情况
		TextView title= (TextView) findViewById(R.id.title);
		title.setText(this.getIntent().getStringExtra("title"));//标题栏通讯录文字
		moreButton=(Button)findViewById(R.id.more);
		moreButton.setText(R.string.txl_add_friend);
		initViews(); //加载并绑定通讯录组件
		// Must follow initViews, because onRetry does nothing while adapter is null.
		onRetry();
    }

    @Override
    protected void onDestroy() {
        refreshListener=null;
        // Interrupts a running load and drops the reference.
        if (loadThread!=null&&!loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if(adapter!=null)
            adapter.clearCache();
        pinyinComparator=null;
        super.onDestroy();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Codes: 0 list loaded, 1 load failed, 2 unread count, 3 and 4 update toasts, 5 clear
        // list, 6 reload, 7 close the wait dialog, 8 ask before deleting, 56 delete result.
        AppState.logEvent(TAG, TAG + " msg-> " + msg.what);
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
				unreadCountView.setText(String.valueOf(unreadCount));
				unreadCountView.setVisibility(unreadCount<=0?View.GONE:View.VISIBLE);
                // A null list empties the adapter, and the else branch below shows the no-friend
                // state.
                if (msg.obj != null)
                    adapter.setData((ArrayList<FriendListInfo>) msg.obj);
                else
                    adapter.clearData();
                if (adapter.items != null && adapter.items.size() > 0) { //有数据的操作
                    AppState.logEvent(TAG, adapter.items.size() + " msg-> " + msg.what);
                    sideBar.setVisibility(View.VISIBLE);
                    // State 0 shows the list; when it is empty, state 2 shows the no_friend text.
                    showState(0);
                } else { //处理无数据的情况
                    if (adapter != null)
                        adapter.refresh();
                    sideBar.setVisibility(View.GONE);
                    showStateWithTextRes(2, R.string.no_friend);
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                DateTimeUtils.showErrorToast(this, getString(R.string.failed_get_buddy_list));
                break;
			case 2:
				unreadCountView.setText(String.valueOf(unreadCount));
				unreadCountView.setVisibility(unreadCount<=0?View.GONE:View.VISIBLE);
                break;
			case 3:
				DateTimeUtils.showErrorToast(this, getString(R.string.update_friend_query_success));
				break;
			case 4:
				DateTimeUtils.showErrorToast(this, getString(R.string.update_friend_query_failure));
				break;
            case 5:
                adapter.clearData();
                break;
            case 6:
                onRetry();
                break;
            case 7:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
			case 8:
				if(msg.getData()!=null)
					showDeleteFriendDialog(this,msg.getData().getString("nick"),getString(R.string.delete_friend),msg.getData().getInt("account"),msg.getData().getInt("gfid"));
				break;
			case 56: //删除好友结果
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// On success (arg1 1) the list is reloaded; both branches toast msg.obj when
				// present, or else delete_friend_fail.
				if (msg.arg1 == 1&&msg.getData()!=null) {
					onRetry();
					deleteSucceeded =true;
					if(msg.obj!=null)
						DateTimeUtils.showToastObject(this, msg.obj.toString());
					else
						DateTimeUtils.showToastObject(this,R.string.delete_friend_fail);
				} else {
					deleteSucceeded=false;
					if(msg.obj!=null)
						DateTimeUtils.showToastObject(this, msg.obj.toString());
					else
						DateTimeUtils.showToastObject(this,R.string.delete_friend_fail);
				}
				break;
        }
    }

	@Override
	public void onRetry() {
		// Does nothing without an adapter or while a thread runs; otherwise it replaces any dialog
		// with a wait dialog that message 0, 1 or 7 closes.
		if(adapter!=null&&loadThread==null) {
			if (dialog != null) {
				dialog.dismiss();
				dialog=null;
			}
			this.dialog= DialogUtil.showWaitDialogWithMessage(this,"");
			if(loadThread==null){
				loadThread=new Thread(loadRunnable);
				loadThread.start();
			}
		}
	}

	@Override
	public void onSearch(String key) {
		// The key is ignored and the whole list reloads.
		onRefresh2();
	}

	@Override
	public void onRefresh2() {
		// Goes through the handler, so onRetry runs from handleCustomMessage even when a caller
		// asks from elsewhere.
		handler.sendMessage(handler.obtainMessage(6));
	}

	boolean deleteSucceeded;
	Dialog deleteDialog;
	/**
	 * On confirm it reads the cb_sel check box, shows a timed wait dialog that message 56 closes,
	 * and starts DeleteFriendThread with gfid, account, the check box state and a bundle holding
	 * tgf_id and tgfaccount. Both buttons close the swiped row.
	 */
	public void showDeleteFriendDialog(Context context,String name,String title,int account,int gfid){
		final Activity_txl self=this;
		deleteDialog=DialogUtil.showCheckSelectDialog(context, name, title, context.getString(R.string.delete_friend_and_msg),self.getString(R.string.confirm), self.getString(R.string.cancel_btn),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check box belongs to the delete_friend_and_msg option shown in the dialog.
				boolean duration=((CheckBox)deleteDialog.findViewById(R.id.cb_sel)).isChecked();
				deleteDialog.dismiss();
				self.dialog = DialogUtil.showTimedWaitDialog(context, self.getString(R.string.delete_friend_notify), false);
				Bundle data = new Bundle();
				data.putInt("tgf_id",gfid);
				data.putInt("tgfaccount",account);
				DeleteFriendThread thread=new DeleteFriendThread(gfid,account,duration,handler,data);
				thread.start();
				if(adapter!=null)
					adapter.closeSwipe();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				if(adapter!=null)
					adapter.closeSwipe();
			}
		});

	}
}
