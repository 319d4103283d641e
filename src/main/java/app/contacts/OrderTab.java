/*
 * Shows the chat session list in a retry-capable layout, with a connection-status banner above it.
 * A background thread fills the friend caches if they are empty, reads the chat list from ChatDao
 * and posts it to the handler as message 0. onMessage then puts the list into the adapter and
 * releases the load guard. A second thread resolves pending friend ids by fetching missing
 * profiles and storing them in AppState.entrySparse. Network state codes come through setNetState
 * or message 3 and set the banner's visibility, spinner and text.
 */
package app.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import app.api.ImServerApi;
import app.contacts2.MessageListAdapter;
import app.message.SessionManager;

import java.util.ArrayList;

public class OrderTab extends RetryBaseLayout {
    private MsgListView listView;
    public MessageListAdapter adapter;
    public Thread syncThread;
    Thread loadThread;
    ProgressBar progressBar;
    LinearLayout loadView;
    TextView notifyText;

    public final String tag = OrderTab.class.getSimpleName();
    /**
     * Remembers the user id the list was built for, so onResumeState can tell when the account has
     * changed.
     */
    int lastGfid;
    /**
     * Stays true until the first result after construction or onRetry arrives; only that result
     * finishes the pull-to-refresh.
     */
    boolean firstLoad = true;
    /**
     * The value -1 means no state has been applied yet, and setNetState shows the "linking" banner
     * for the first non-zero state.
     */
    public int netState = -1;

    public OrderTab(Activity activity) {
        super(activity, R.layout.refresh_listview_none_divider);
        addHeadView(R.layout.sj_im_state_view);
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        lastGfid = AppState.userId;
        initViews();
        onRetry();
    }

    private void startChatLoad() {
        // A new load is skipped while syncThread is set. onMessage case 0 sets it back to null
        // after the result is delivered.
        if (syncThread != null && !syncThread.isInterrupted()) return;
        syncThread = new Thread(chatLoadRunnable);
        syncThread.start();
    }

    private Runnable chatLoadRunnable = new Runnable() {
        public void run() {
            // The caches are reloaded only when they are empty, so repeated loads don't read them
            // again.
            if (AppState.queueSparse.size() == 0) FriendDb.reloadFriendCache();
            if (AppState.entrySparse.size() == 0) FriendDb.loadPendingFriends();
            ArrayList chatList = ChatDao.loadChatList();
            AppState.logEvent(tag, chatList.size() + "gf chat zjlt_message gfid==>" + AppState.userId);
            // Unknown ids found while loading are resolved on the friend-sync thread, separate
            // from this load.
            if (AppState.pendingGfids != null && AppState.pendingGfids.size() > 0) startFriendSync();
            // The list travels in obj and its size in arg1, and case 0 of onMessage takes it.
            handler.sendMessage(handler.obtainMessage(0, chatList.size(), 0, chatList));
        }
    };

    private void initViews() {
        loadView = (LinearLayout) findView(R.id.load_view);
        progressBar = (ProgressBar) findView(R.id.login_progressBar);
        notifyText = (TextView) findView(R.id.login_notify);
        loadView.setVisibility(View.GONE);
        loadView.setOnClickListener(this::onClick);
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setPadding(0, padding / 2, 0, 0);
        adapter = new MessageListAdapter(activity, listView, handler);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            public void onRefresh() {
                onRetry();
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling closes any row that is swiped open.
                adapter.closeSwipe();
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onTouch(MotionEvent event) {
                Log.e("lt_th ", "onTouchDown");
                adapter.closeIfTouchOutside(event);
            }
        });
    }

    /**
     * The message is posted right away, with no delay, and handled by the matching case in
     * onMessage.
     */
    public void sendDelayedMessage(int what) {
        handler.sendMessage(handler.obtainMessage(what));
    }

    public void setNetState(int state) {
        // Once in state 3 during logout, all further changes are ignored. Repeating the current
        // state is ignored too.
        if (netState == 3 && SessionManager.loggingOut) return;
        if (state == netState) return;
        int msg;
        AppState.logEvent("sj", " sj state-> " + state);
        if (state != 0) {
            // State 1, or any non-zero first state, shows the spinner with the "linking" text. For
            // example, going from -1 to 2 shows "linking", not the failure text.
            if (state != 1 && netState != -1) {
                if (state == 2) {
                    loadView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The failure text is used when DateTimeUtils.isAppInForeground returns true,
                    // and the other text otherwise. The spinner is hidden either way.
                    if (DateTimeUtils.isAppInForeground(activity)) msg = R.string.sj_link_net_fail;
                    else msg = R.string.sj_link_net_none;
                    notifyText.setText(msg);
                } else if (state != 3) {
                    if (state == 4) {
                        loadView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        notifyText.setText(R.string.sj_link_receive);
                    }
                } else {
                    loadView.setVisibility(View.GONE);
                }
            } else {
                loadView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                notifyText.setText(R.string.sj_link);
            }
        } else {
            loadView.setVisibility(View.GONE);
        }
        // The code is stored even when no branch matched, so a repeat of it returns early.
        netState = state;
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    @Override
    public void onThrottledClick(View v) {
        // Only the failure banner (state 2) opens the system wireless settings when tapped.
        if (v.getId() == R.id.load_view&&netState==2) {
            startIntent(new Intent("android.settings.WIRELESS_SETTINGS"));
        }
    }


    @Override
    public void onMessage(Message msg) {
        // Codes: 0 delivers a loaded list, 1 clears the adapter, 2 and 5 reload, 3 applies the net
        // state from arg2, and 4 shows the empty view if there are no rows.
        AppState.logEvent(tag, AppState.currentPageTag + " mag-> " + msg.what);

        int type = msg.what;
        switch (type) {
            case 0:
                Object obj = msg.obj;
                // A null obj keeps the current rows, but the empty check below still runs.
                if (obj != null) adapter.setData((ArrayList) obj);

                if (adapter.data.size() == 0) {
                    setStateWithResId(2, R.string.sj_current_none);
                } else {
                    setState(0);
                }

                if (firstLoad){
                    firstLoad = false;
                    listView.completeRefresh(true);
                }


                // Clearing this is what lets startChatLoad start another load.
                syncThread = null;
                break;
            case 1:
                adapter.clearAll();
                break;
            case 2:
            	startChatLoad();
                break;
            case 3:
                setNetState(msg.arg2);
                break;
            case 4:
                if (adapter.data.size() == 0)
                    setStateWithResId(2, R.string.sj_current_none);
                break;
            case 5:
            	startChatLoad();
                break;
        }
    }

    @Override
    public void onRetry() {
        // Setting this makes the next delivered result complete the pull-to-refresh indicator.
        firstLoad = true;
        startChatLoad();
    }

    Runnable loadRunnable;
    {
        loadRunnable = new Runnable() {
            public void run() {
                try {
                    // The loop walks backwards so that remove(i) doesn't shift indexes that are
                    // still to be visited.
                    for (int i = AppState.pendingGfids.size() - 1; i >= 0; i--) {
                        int gfid = (Integer) AppState.pendingGfids.get(i);
                        FriendListInfo info = FriendDb.getFriend(gfid);
                        // A friend missing locally, or stored with a zero account and an empty
                        // name, is fetched from the server. Only a result with a non-zero id is
                        // saved to FriendDb.
                        if (info == null || (info.getGF_ACCOUNT() == 0 && info.getGF_NAME().length() == 0)) {
                            info = ImServerApi.fetchFriendInfo(gfid);
                            if(info.getGF_ID() != 0){
                            	FriendDb.saveFriendFromSearch(info.getGF_ID(),info.getGF_ACCOUNT(), info.getGF_NAME(), info.getTX(), "", info.getGRQM(),info.getZT(), info.getVersion());
                            }
                        }
                        // Entries with a zero id or account are skipped and stay pending for the
                        // next sync.
                        if(info.getGF_ID() == 0 || info.getGF_ACCOUNT() == 0){
                    		continue;
                    	}
                        AppState.entrySparse.put(gfid, info);
                        // The size check covers the list having shrunk in the meantime. Friends
                        // with an empty name stay pending.
                        if (AppState.pendingGfids.size() > i && info.getGF_NAME().length() > 0) AppState.pendingGfids.remove(i);
                    }
                    // If an exception occurs, this line is not reached. startFriendSync still
                    // starts a new thread once the old one has ended, because it checks isAlive.
                    loadThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Starts a new thread unless the previous loadThread is still running.
     */
    public synchronized void startFriendSync() {
        // The method is synchronized and checks isAlive, so callers can't start two sync threads
        // at the same time.
        if (loadThread != null && loadThread.isAlive()) return;
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    public void onResumeState() {
        AppState.currentPageTag = tag;
        if (netState == -1) {
            // On the first resume, the state is 0 when the app-foreground check passes and
            // connectState is 1, and 1 otherwise.
            int state = DateTimeUtils.isAppInForeground(activity) && AppState.connectState == 1 ? 0 : 1;
            setNetState(state);
        }
        // After an account switch, the adapter is reset before the reload below.
        if (lastGfid != AppState.userId) {
            lastGfid = AppState.userId;
            adapter.onUserChanged();
        }
        // Each resume asks for a reload, which is dropped if a load is still pending.
        startChatLoad();
        if (AppState.needRefresh) {
            AppState.needRefresh = false;
        }
    }

}
