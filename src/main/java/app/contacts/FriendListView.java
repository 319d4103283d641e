/*
 * Shows the friend list with a "new friends" header row, an alphabetical side index and
 * swipe-to-delete rows. loadFriendsTask runs on a background thread: it reads friends from
 * FriendDb, fetches them through FriendListLoader when the database is empty, gives each friend an
 * initial from pinyin, sorts, then posts message 0 with the list and message 2 after reading the
 * unread new-friend count. loadThread is shared by the UI and worker threads; the worker clears it
 * when it ends, and loadFriends skips while it is set. Deleting goes confirm dialog, then
 * DeleteFriendThread, then message 56, then reload.
 */
package app.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.sj.FrendSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendAddMsgActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.contacts2.FriendListAdapter;
import app.crowd.sync.DeleteFriendThread;
import app.crowd.sync.FriendListLoader;
import app.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Most handler messages are dispatched in onMessage by their what code; clicks go to
 * onThrottledClick.
 */
public class FriendListView extends BaseLayoutHelper implements ListCallback
{
    /**
     * Holds the most recently resumed FriendListView. Each resume replaces it, so refreshIfActive
     * targets that instance.
     */
    private static ListCallback instance;	// 当前活动的实例

    /**
     * Volatile because the UI thread assigns it and the worker thread resets it; null means no
     * load or count refresh is running.
     */
    volatile Thread loadThread;				// 加载线程
    Dialog deleteDialog;					// 删除好友确认对话框
    /**
     * Set from the outcome carried by message 56.
     */
    boolean deleteSucceeded;				// 删除好友成功标志
    public TextView	newFriendCount;			// 新朋友数量
    public FriendListAdapter friendAdapter;	// 朋友列表适配器
    private ListView friendList;			// 朋友列表视图
    private SideBar sideBar;				// 侧边字母表索引
    private TextView selectShow;			// 字符显示
    /**
     * Written on the worker thread and shown on the handler thread after message 2 or message 0.
     */
    int newFriendNum = 0;					// 新朋友数量
    int filterMode;							// 过滤状态
    /**
     * Comparator passed to Collections.sort in sortFriends.
     */
    private FriendListInfoComparator friendCache;	// 朋友列表信息的字符串比较器
    
    // 构造函数
    public FriendListView(Activity activity)
    {
        super(activity, R.layout.listview_sidebar);
        // 添加头表头视图(搜索表头)
        addHeadView(R.layout.header_search_button);
        // 设置根视图背景
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        // 设置搜索
        findView(R.id.header_search_view).setOnClickListener(this::onClick);
        // 设置过滤状态
        filterMode = AppState.filterMode;
        // 初始化控件
        initViews();
    }
    
    // 初始化控件
    private void initViews() {
    	// 设置字符串比较器
    	friendCache = new FriendListInfoComparator();
    	// 获取好友列表视图
    	friendList = (ListView)findView(R.id.listview);
    	// 获取新朋友视图
        View newFriendView = LayoutInflater.from(this.activity).inflate(R.layout.sj_txl_new_friend, null);
        // The header is a list header view, so it scrolls with the rows and occupies list position
        // 0.
        newFriendView.setOnClickListener(this::onClick);
        // 获取新朋友数量视图
        newFriendCount = (TextView)newFriendView.findViewById(R.id.type_num);
        // Hidden until a positive unread count arrives.
        newFriendCount.setVisibility(View.GONE);
        // 将新朋友视图设为新朋友列表头部
        friendList.addHeaderView(newFriendView);
        // 设置好友列表
        friendAdapter = new FriendListAdapter(this.activity, this.handler, AppState.screenWidth);
        // The adapter receives this page's handler and the screen width.
        friendList.setAdapter(friendAdapter);
        friendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动屏幕时，将删除按钮去掉
                if(friendAdapter!=null){
                	// Any scroll closes an open swipe row so its delete button does not stay
                	// exposed.
                	friendAdapter.closeSwipe();
                }
            }
        });
        // Content and side bar are both offset by five times the base padding, so the index starts
        // level with the list.
        setContentPadding(padding*5);
        sideBar = (SideBar)findView(R.id.sidebar);
        ViewGroup.MarginLayoutParams params= (FrameLayout.LayoutParams)sideBar.getLayoutParams();
        params.setMargins(0,padding*5,0,0);//4个参数按顺序分别是左上右下
        sideBar.setLayoutParams(params);//将设置好的布局参数应用到控件中
        // selectShow is found here but not used elsewhere in this class.
        selectShow =  (TextView)findView(R.id.select_show);
        sideBar.setOnTouchingLetterChangedListener( new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// Touching a letter on the side bar asks the adapter to scroll the list to that
				// letter's section.
				if (friendAdapter != null)
					friendAdapter.scrollToSection(s, friendList);
			}
		});
    }

	// 处理消息
    @Override
    public void onMessage(Message mag) {
    	// 分类处理
    	switch (mag.what)
	    {
	        // obj carries the sorted list from loadFriendsTask; with no list the adapter just
	        // refreshes what it has.
	        case 0:	// 更新列表
	        	// 关闭等待对话框
	        	if (this.dialog != null)
	        	{
	        		this.dialog.dismiss();
	        		this.dialog = null;
	        	}
	        	// 显示新朋友数量
	        	newFriendCount.setText(String.valueOf(newFriendNum));
	        	// e.g. newFriendNum 0 hides the badge, 2 shows "2".
	        	newFriendCount.setVisibility(newFriendNum > 0 ? View.VISIBLE : View.GONE);
	        	// 获取传递的朋友列表
	        	ArrayList<FriendListInfo> friendList = (mag.obj != null) ? (ArrayList<FriendListInfo>)mag.obj : null;
	        	// 如果传递了朋友列表则设置它，否则重新加载
	        	if (friendList != null)
        		{	//从线程中传过来的值
	        		// After this, an empty adapter hides the side bar and shows the no-friend
	        		// state; otherwise the normal state is shown.
	        		friendAdapter.setItems(friendList);
        		}
	            else
	            {
	            	friendAdapter.refresh();
	            }
	        	// 更新侧边分类并设置状态
        		if (friendAdapter.items != null && friendAdapter.items.size() > 0)
        		{
        			sideBar.setVisibility(View.VISIBLE);
        			setState(0);
        		}
        		else
        		{
        			// 更新列表
        			if (friendAdapter != null)
        				friendAdapter.refresh();
        			// 空隐藏侧边分类并设置状态
        			sideBar.setVisibility(View.GONE);
        			setStateWithResId(2, R.string.no_friend);
        		}
        		break;
        	// Only closes the wait dialog; the list is left as it is.
        	case 7:	// 取消等待对话框
        		// 关闭等待对话框
            	if (this.dialog != null)
	        	{
	        		this.dialog.dismiss();
	        		this.dialog = null;
	        	}
            	break;
        	// Failure path: the wait dialog is closed and an error toast is shown, while the old
        	// list stays visible.
        	case 1:	// 获取好友列表失败
        		// 关闭等待对话框
        		if (this.dialog != null)
                {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
        		// 显示错误消息
        		DateTimeUtils.showErrorToast(activity, activity.getString(R.string.failed_get_buddy_list));
        		break;
        	// Posted by both worker tasks after they read the unread count.
        	case 2:	// 更新新朋友数量
        		//更新新朋友数量
            	newFriendCount.setText(String.valueOf(newFriendNum));
            	newFriendCount.setVisibility(newFriendNum > 0 ? View.VISIBLE : View.GONE);
        		break;
            // Posted by onRefresh2, so external refresh requests load on the handler's thread.
            case 6:	// 更新列表
            	// 刷新好友列表
                loadFriends();
                break;
            case 3: // 朋友资料更新成功
            	// 显示信息
                DateTimeUtils.showErrorToast(activity, activity.getString(R.string.update_friend_query_success));
                break;
            case 4: // 朋友资料更新失败
            	// 显示信息
                DateTimeUtils.showErrorToast(activity, activity.getString(R.string.update_friend_query_failure));
                break;
            // The bundle must carry "nick", "account" and "gfid"; without a bundle no dialog is
            // shown.
            case 8: // 显示删除好友弹出框
            	// 显示删除好友对话框
            	if (mag.getData() != null)
                    showDeleteDialog(activity, mag.getData().getString("nick"), activity.getString(R.string.delete_friend), mag.getData().getInt("account"), mag.getData().getInt("gfid"));
                break;
            // Success needs arg1 1 and a data bundle; the toast shows obj's text if present, else
            // the generic failure string.
            case 56: // 删除好友完成
            	// 如果有等待对话框则取消它
            	if (this.dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
            	// 如果成功则刷新好友列表
            	if(mag.arg1 == 1 && mag.getData() != null)
                {
            		// 刷新好友列表
                    loadFriends();
                    // 删除成功
                    deleteSucceeded = true;
                }
                else
                {
                    deleteSucceeded = false;
                }
            	// 显示结果消息
                DateTimeUtils.showToastObject(activity, mag.obj!=null ? mag.obj.toString() : R.string.delete_friend_fail);
                break;
            // Redraws the adapter's current items without reloading from storage.
            case 5:	// 重新加载列表
            	friendAdapter.refresh();
            	break;
        }
    }
    
    // 重新从第一项显示
  	public void scrollToTop()
  	{
        // Position 0 is the new-friends header, so this shows the header again.
        friendList.setSelection(0);
  	}
  	
  	public void onResume()
  	{
  		// 获取当前活动的实例
  		instance = this;
  		// 当过滤模式改变时更新
  		int filter = AppState.filterMode;
  		// A changed global filter clears the adapter, so the empty-list check below forces a full
  		// reload.
  		if (filterMode != filter)
  		{
  			filterMode = filter;
  			// 清空列表
  			friendAdapter.clear();
  			// 显示空状态
            setStateWithText(2, "");
  		}
        // 列表为空时加载数据
        if (friendAdapter.items.size() == 0)
        	loadFriends();
        else if (loadThread == null) // 只更新新朋友数量
        {
        	// The list is already loaded and nothing is running, so only the unread new-friend
        	// count is refreshed.
        	loadThread = new Thread(refreshCountTask);
        	loadThread.start();
        }
  	}
  	
    /**
     * Worker body for loadFriends; it touches views only through handler messages.
     */
    private Runnable loadFriendsTask = new Runnable()
    {
        public void run() {
        	// 获取存储中的朋友列表
        	ArrayList<FriendListInfo> list = FriendDb.getFriendList();
            // Only non-empty lists are sorted; an empty result is still posted, and message 0 then
            // shows the no-friend state.
            if (list.size() > 0) {
                sortFriends(list);
            } else {
            	// 如果朋友列表为空则先加载朋友列表
            	FriendListLoader.loadFriendList();
                // Re-reads the database after the loader call, so the loader is expected to store
                // what it fetches.
                list = FriendDb.getFriendList();
                if (list.size() > 0) {
                    sortFriends(list);
                }
            }
            // 通知更新朋友列表
            handler.sendMessage(handler.obtainMessage(0, list));
            // 更新新朋友数量
            newFriendNum = NewFriendDb.getUnreadNewFriendCount();
            // 通知更新新朋友数量
            handler.sendMessage(handler.obtainMessage(2));
            // Clears the field only if it still points at this thread, so a thread started after
            // this one is not wiped.
            if (loadThread == Thread.currentThread())
                loadThread = null;
        }
    };
    
    /**
     * Lightweight task used by onResume when the list already has items.
     */
    private Runnable refreshCountTask = new Runnable()
    {
        public void run() {
        	// 更新新朋友数量
            newFriendNum = NewFriendDb.getUnreadNewFriendCount();
            // 通知更新新朋友数量
            handler.sendMessage(handler.obtainMessage(2));
            // Same ownership check as in loadFriendsTask.
            if (loadThread == Thread.currentThread())
                loadThread = null;
        }
    };
    
    // 显示删除好友弹出框
    public void showDeleteDialog(final Context context, String name, String contacts, final int account, final int gfid)
    {
    	// 显示删除好友对话框
    	deleteDialog = DialogUtil.showCheckSelectDialog(context, name,
				contacts, context.getString(R.string.delete_friend_and_msg),
				activity.getString(R.string.confirm), activity.getString(R.string.cancel_btn),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The checkbox in the dialog ("delete friend and messages") is passed to
						// the delete thread as its boolean flag.
						boolean checked = ((CheckBox) deleteDialog.findViewById(R.id.cb_sel))
								.isChecked();
						deleteDialog.dismiss();
						// 显示等待对话框
						dialog = DialogUtil.showTimedWaitDialog(context, activity.getString(R.string.delete_friend_notify), false);
						// 请求删除
						Bundle bundle = new Bundle();
						// The bundle repeats the ids under "tgf_id" and "tgfaccount"; message 56
						// counts as a success only when a data bundle comes back.
						bundle.putInt("tgf_id", gfid);
						bundle.putInt("tgfaccount", account);
						/**
						 * 删除好友线程 
						 *
						 */
						DeleteFriendThread t = new DeleteFriendThread(gfid, account, checked, handler, bundle);
						// The result arrives as message 56; the swipe row is closed right away
						// instead of waiting for it.
						t.start();
						if (friendAdapter != null)
		                	friendAdapter.closeSwipe();
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Cancel only closes the dialog and the open swipe row; nothing is sent.
						deleteDialog.dismiss();
						if (friendAdapter != null)
		                	friendAdapter.closeSwipe();
					}
				});
    }
    
    // 加载朋友
    public void loadFriends()
    {
    	// Guards against calls made before initViews has built the adapter.
    	if (this.friendAdapter == null)
			return;
		// 如果有等待线程则不加载
		if (this.loadThread != null && !this.loadThread.isInterrupted())
			return;
		// 如果前面有等待对话框就取消它
		if (this.dialog != null)
		{
			// Any earlier wait dialog is dismissed first so two dialogs never stack.
			this.dialog.dismiss();
			this.dialog = null;
		}
		// 显示等待对话框
		this.dialog = DialogUtil.showWaitDialog(this.activity);
		// 线程加载
		loadThread = new Thread(loadFriendsTask);
        // The new thread is stored before it runs, so the worker's ownership check at its end
        // matches it.
        loadThread.start();
    }
	
	@Override
	public void onRefresh2() {
		// 请求刷新好友列表
		handler.sendMessage(handler.obtainMessage(6));
	}
	
	/**
	 * The search text is ignored; a search request only reloads the list.
	 */
	@Override
	public void onSearch(String text) {
		// 请求刷新好友列表
		onRefresh2();
	}
	
	// 更新朋友
    public static boolean refreshIfActive()
    {
    	// Returns false if no page has been resumed, so the caller knows that no refresh was
    	// queued.
    	if (instance == null)
    		return false;
    	instance.onRefresh2();
    	return true;
    }
	
	@Override
	public void onThrottledClick(View v) {
		// 分类处理
		switch (v.getId()) {
			case R.id.header_search_view:	// 搜索
				// 显示朋友搜索页面
				Intent serachIntent = new Intent(this.activity, FrendSearchActivity.class);
                // The search page is opened with the "friend" flag set to true and no result is
                // expected back.
                serachIntent.putExtra("friend", true);
                activity.startActivity(serachIntent);
                break;
			case R.id.sj_txl_new_friend: // 新朋友
				// 显示新朋友页面
				Intent intent = new Intent(this.activity, FriendAddMsgActivity.class);
				// The badge is reset locally at once instead of waiting for a reload of the unread
				// count.
				activity.startActivityForResult(intent, 1010);
				newFriendNum = 0;
				newFriendCount.setText(String.valueOf(0));
                newFriendCount.setVisibility(newFriendNum > 0 ? View.VISIBLE : View.GONE);
                break;
		}
	}
    
	// 给朋友列表排序
    public void sortFriends(ArrayList<FriendListInfo> friendList)
    {
        // Assigns each friend an initial, then sorts with friendCache.
        String pinyin, letter;
        try {
            for (int i = 0; i < friendList.size(); i++) {
            	// 转成拼音
                pinyin = PinyinConverter.toPinyin(friendList.get(i).getShowName());
                // First pinyin character upper-cased; an empty pinyin string falls back to "#".
                letter = pinyin.length() >= 1 ? pinyin.substring(0, 1).toUpperCase() : "#";
                // 判断大小写
                if (letter.matches("[A-Z]")) {
                    // e.g. pinyin "li" gives "L"; a pinyin starting with "3" fails the A–Z test
                    // and gets "#".
                    friendList.get(i).setInitial(letter.toUpperCase());
                } else {
                    friendList.get(i).setInitial("#");
                }
            }
            // 排序
            Collections.sort(friendList, friendCache);
        } catch (IndexOutOfBoundsException e) {
            // An exception stops the loop, so initials may be set on only part of the list and the
            // sort is skipped; other Throwables are swallowed silently.
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }

}
