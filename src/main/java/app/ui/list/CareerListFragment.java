/*
 * Shows a paged, pull-to-refresh list of published posts for the id in type. A worker thread
 * fetches pages through MoodApi and reads the rows back from the local XqDatabase. A pull
 * (onRetry) or reaching the bottom starts loadRunnable only when no load thread exists. The
 * runnable posts to the layout's handler, and onMessage replaces the list for a first page or
 * appends a later one. A what-4 message sets totalCount, which decides whether scrolling may fetch
 * more; what-2 ends a failed load.
 */
package app.ui.list;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.api.MoodApi;
import app.list.CareerListAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

/**
 * 	动态的有关处理，如动态的列表等
 */
public class CareerListFragment extends RetryBaseLayout {
    private MsgListView listView;
    /**
     * Scrolling loads more only while this total exceeds the items shown.
     */
    int totalCount;
    int type;									//来自，好友或自己
    CareerListAdapter adapter;
    /**
     * String resource shown when the list is empty, chosen in the constructor.
     */
    int emptyTip;
    int pageSize = 20;
    /**
     * Set by onRetry so the next load restarts at page 1; cleared by the runnable before fetching.
     */
    boolean reset = false;
    
    private Thread loadThread;
    boolean refreshing = false;
    boolean firstLoad = true;					//是否为第一次加载状态
    
    Runnable loadRunnable = new Runnable(){
    	@Override
		public void run() {
    		// The next page number comes from how many items are already shown: with 40 items and
    		// a page size of 20, page is 40 / 20 + 1 = 3.
    		int size = adapter.items.size();
    		int page = size / pageSize + 1;
    		// On the first load, cached rows from the database are shown at once before the
    		// network request, and the load is forced to page 1.
    		if (firstLoad){
    			ArrayList temp = XqDatabase.queryMoods(activity, type, 0, pageSize);
    			if (temp != null && temp.size() > 0){
    				handler.sendMessage(Message.obtain(handler, 0, temp));
    			}
    			firstLoad = false;
    			size = 0;
    			page = 1;
    		}else if (reset){
    			page = 1;
    		}
    		reset = false;
    		int count = MoodApi.getPublishedList(type, 0, page, pageSize, handler);
    		// -1 means the fetch failed. what 2 then closes the dialog and ends the refresh
    		// without touching the list.
    		if (count != -1){
    			Message msg = handler.obtainMessage(0);
	    		if (page == 0){
	    			msg.arg1 = 2;
	    			msg.obj = XqDatabase.queryMoods(activity, type, 0, count + size);
	    		}else if (page == 1){
	    			// arg1 1 tells onMessage to replace the list with the first count rows. Later
	    			// pages leave arg1 at 0 and read count rows starting after the items already
	    			// shown, so they are appended.
	    			msg.arg1 = 1;
	    			msg.obj = XqDatabase.queryMoods(activity, type, 0, count);
	    		}else{
	    			msg.obj = XqDatabase.queryMoods(activity, type, size, count);
	    		}
	    		handler.sendMessage(msg);
    		}else{
    			handler.sendEmptyMessage(2);
    		}
    		// Clearing the reference lets the next pull or scroll start a new load.
    		loadThread = null;
    	}
    };
	//构造函数，初始化列表界面
    public CareerListFragment(Activity temp, int type, String id) {
        super(temp, R.layout.refresh_listview_divider_dark_line);
        this.type = type;
        // The user's own id selects the "none of mine" text; any other id selects the friend text.
        emptyTip = (type == AppState.userId) ? R.string.career_mine_release_none : R.string.career_friend_release_none;

        //设置listview相关属性
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setAdapter(adapter = new CareerListAdapter(temp, type, id));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
            	TouchUtils.handleTouch(this, event);
            }

            //下拉刷新
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            //滚动状态改变时，自动加载下一页数据
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadThread != null){
                	return;
                }
                // The next page loads only when the last row is visible and totalCount says more
                // remain.
                if (totalCount > adapter.items.size() && view.getLastVisiblePosition() == view.getCount() - 1) {
                	if (dialog != null){
                		dialog.dismiss();
                	}
                	dialog = DialogUtil.showWaitDialog(temp);
                	loadThread = new Thread(loadRunnable);
                	loadThread.start();
                }
            }
        });

    }

    /**
     * Starts a refresh only when nothing is loading and the list has no items.
     */
    public void loadIfEmpty() {
        if (loadThread == null && adapter.items.size() == 0) {
            onRetry();
        }
    }

    /**
     * 处理加载出的数据
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null){
                	dialog.dismiss();
                }
                // A null result clears the list.
                if (msg.obj == null){
					adapter.clear();
                }else{
                    if (msg.arg1 == 2) {
                    	adapter.setList((ArrayList)msg.obj);
                    }else if (msg.arg1 == 1){
                    	adapter.setList((ArrayList)msg.obj);
                    }else {
                        adapter.addList((ArrayList)msg.obj);
                    }
                }
                // Both success and failure end the pull animation and switch between the empty-tip
                // state 2 and the content state 0.
                listView.completeRefresh(true);
                if (adapter.items.size() == 0){
    				setStateWithResId(2, emptyTip);
    			}else{
    				setState(0);
    			}
                break;
            case 4:
            	totalCount = msg.arg1;
            	break;
            case 2:
                if (dialog != null){
                	dialog.dismiss();
                }
                listView.completeRefresh(true);
                if (adapter.items.size() == 0){
    				setStateWithResId(2, emptyTip);
    			}else{
    				setState(0);
    			}
                break;
        }
    }

    @Override
    public void onRetry() {
    	// Ignored while a load is running, so repeated pulls cannot start parallel loads.
    	if (loadThread != null){
        	return;
        }
    	if (dialog != null){
    		dialog.dismiss();
    	}
    	dialog = DialogUtil.showWaitDialog(activity);
        refreshing = true;
        reset = true;
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    /**
     * 根据删除动态的id，将其从列表中删除
     * @param id 为删除的id
     */
    public void removeItem(int id){
    	if (adapter!=null){
        	adapter.removeByXqid(id);
        }
        // Keeps the empty tip in step after a removal, e.g. deleting the last post shows it.
        if (adapter.items.size() == 0){
			setStateWithResId(2, emptyTip);
		}else{
			setState(0);
		}
    }

}
