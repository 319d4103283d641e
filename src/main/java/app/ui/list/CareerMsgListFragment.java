/*
 * Shows locally stored post messages ten at a time, read straight from XqDatabase on a worker
 * thread. Scrolling to the bottom loads the next page while the stored count exceeds the rows
 * shown. onRetry first calls updateMsgState(0, 1) and then starts the same load. The runnable
 * sends its start position as arg1, so onMessage replaces the list for position 0 and appends
 * otherwise. A what-1 message only redraws the adapter.
 */
package app.ui.list;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.xq.adapter.PersonCareerMsgAdapter;

import java.util.ArrayList;

public class CareerMsgListFragment extends RetryBaseLayout{
    private MsgListView listView;
    /**
     * Number of stored messages, reread only when a load starts at position 0.
     */
    int total;
    PersonCareerMsgAdapter adapter;
    int pageSize = 10;
    
    int emptyTip = R.string.career_msg_none;
    boolean reset = false;
    private Thread loadThread;
    boolean refreshing = false;
    Runnable loadRunnable = new Runnable(){
    	@Override
		public void run() {
    		// The load continues where the list ends: with 20 rows shown it reads rows 20 to 29.
    		int startPos = adapter.items.size();
    		if (reset){
    			startPos = 0;
    		}
    		if (startPos == 0){
    			total = XqDatabase.getMsgCount();
    		}
    		ArrayList objs = XqDatabase.queryMsgs(startPos, pageSize);
    		// arg1 carries startPos, so the handler can tell a first page (0) from an appended
    		// one.
    		handler.sendMessage(handler.obtainMessage(0, startPos, 1, objs));
    		loadThread = null;
    	}
    };

    public CareerMsgListFragment(Activity temp) {
        super(temp, R.layout.refresh_listview_divider_dark_line);
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setAdapter(adapter = new PersonCareerMsgAdapter(temp));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
            	TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onRefresh() {
                onRetry();
            }

            // 滚动到底部时加载下一页
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Here loading is triggered from onScroll rather than a scroll-state change, and
                // is skipped while a load thread exists.
                if (loadThread != null){
                	return;
                }
                if (total > adapter.items.size() && view.getLastVisiblePosition() == view.getCount() - 1) {
                	if (dialog != null){
                		dialog.dismiss();
                	}
                	dialog = DialogUtil.showWaitDialog(temp);
                	loadThread = new Thread(loadRunnable);
                	loadThread.start();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

    }

    public void loadIfEmpty() {
        // No running-load check here; onRetry ignores the call if a load is already in progress.
        if (adapter.items.size() == 0) {
            onRetry();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null){
                	dialog.dismiss();
                }
            	if (msg.obj != null){
                	// Position 0 replaces the list; any later position appends the page.
                	if (msg.arg1 == 0){
                		adapter.setList((ArrayList)msg.obj);
                	}else {
    					adapter.addList((ArrayList)msg.obj);
    				}
                }
                listView.completeRefresh(true);
                if (adapter.items.size() == 0){
                	if (dialog != null){
                		dialog.dismiss();
                	}
    				setStateWithResId(2, emptyTip);
    			}else{
    				setState(0);
    			}
                break;
            case 1:
				adapter.refresh();
            	break;
        }
    }

    @Override
    public void onRetry() {
		// Prevents a second worker from starting while one is still reading.
		if (loadThread != null){
			return;
		}
		if (dialog != null){
			dialog.dismiss();
		}
		dialog = DialogUtil.showWaitDialog(activity);
        refreshing = true;
        XqDatabase.updateMsgState(0, 1);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }
}
