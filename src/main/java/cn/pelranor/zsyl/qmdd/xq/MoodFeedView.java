/*
 * Drives a scrolling feed of mood entries for the current user. Refresh, load-more, like, comment,
 * delete and cover-upload work each runs on a background thread, calls MoodApi or XqDatabase, and
 * posts its result to handler under a what code that onMessage switches on to update XqListAdapter
 * and the list. The loadThread field doubles as a single-task slot: the guarded entry points start
 * work only while it is null, and each Runnable task resets it when done. Paging state lives in
 * latestXqId, oldestXqId, lastedXqId and hasMore, which the tasks, the scroll listener and
 * onMessage read and write together. A static sInstance lets dispatchSelfMessage route push
 * payloads into onSearch, and pendingReload defers a reload to onShow when no instance is active.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.api.MoodApi;
import app.contacts.ListCallback;
import app.contacts.UserInfoLauncher;
import app.ui.list.DesignSize;
import app.image.ImageCache;
import app.list.XqListAdapter;
import app.xq.DelMoodCommentThread;
import app.xq.EditMoodBgThread;
import app.xq.MoodLoadThread;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.tool.picture.PictrueShotActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the ListCallback for the feed page; onMessage, onRefresh2, onSearch and dismissDialog
 * are its overrides, and dialog and activity are fields of the superclass shared by every method
 * here.
 */
public class MoodFeedView extends BaseLayoutHelper implements ListCallback {
    private final String TAG = MoodFeedView.class.getSimpleName();
    public XqListView xqList;

    public TextView noneView;
    public XqListAdapter adapter;
    LinearLayout noServerView;
    /**
     * Single-task slot: a non-null value means a background task owns the feed. The Runnable tasks
     * below reset it to null as their last step, and callers check it before starting another.
     */
    Thread loadThread;
    /**
     * True while a pull-to-refresh is running; it makes refreshTask post local rows first, and the
     * result handlers in onMessage clear it and pass true to setPendingRefresh.
     */
    boolean refreshing = false;
    /**
     * Page size for both the server request and the database reads; refreshTask fills up to this
     * many rows split across two posts.
     */
    int pageSize = 20;
    /**
     * Guards the scroll listener's load-more trigger: cleared when a load-more starts and set back
     * to true by result codes 0, 1, 2 and 3.
     */
    boolean hasMore = true;
    /**
     * User id the feed was last built for; onShow compares it with AppState.userId to drop stale
     * rows after an account change.
     */
    int currentGfid = 0;
    /**
     * 1 to like, 0 to unlike, chosen in message 17 from the tapped row's if_praise value and read
     * later by praiseTask.
     */
    int praiseOp = 0;
    LinearLayout chatToolBar;
    EditText chatEdit;
    TextView chatToView;
    private Button sendButton;
    /**
     * Tracks whether the reply bar is shown; message 20 uses it so a second tap on the same target
     * closes the bar.
     */
    boolean chatOpen = false;
    /**
     * Id of the last row read by the latest refresh or load-more; message 1 compares it with the
     * last shown row to decide whether to fetch more.
     */
    public int oldestXqId = 0;
    /**
     * Set by onShow to the first instance shown and cleared in dismissDialog; dispatchSelfMessage
     * routes pushes through it.
     */
    public static ListCallback sInstance;
    /**
     * Set when a push arrives with no active instance; onShow consumes it and forces a reload of
     * the whole feed.
     */
    public static boolean pendingReload = false;
    public int unreadCount = 0;
    InputMethodManager inputMethodManager;
    /**
     * The lasted_xq_id value from the latest successful server reply; the scroll listener and
     * message 0 compare it with the last shown row's id to choose between fetching more and
     * showing the footer.
     */
    int lastedXqId = 0;
    /**
     * Id of the first row after each arg2 0 update in message 0. While above 0 the next such
     * update appends instead of replacing; refreshTask resets it to 0 before posting server rows
     * so they replace the list.
     */
    public int latestXqId;
    float inputAlpha = 0f;
    /**
     * Mood id and adapter position targeted by the pending reply, like or delete; set from the
     * args of messages 20, 17 and 23.
     */
    int replyXqId, replyIndex;
    private View myIconView;

    /**
     * Wires the list before any data exists: every view already under the list gets the bar-hiding
     * touch listener, the reply bar starts hidden, and the adapter receives the same handler the
     * background tasks post to.
     */
    public MoodFeedView(Activity activity) {
        super(activity, R.layout.sj_dq);
        bindHideKeyboard(findView(R.id.xqList));
        noServerView = (LinearLayout) findView(R.id.no_server);
        xqList = (XqListView) this.findView(R.id.xqList);
        xqList.setClickListener(this::onClick);
        xqList.setMsg(0);
        myIconView = xqList.headerLayout.findViewById(R.id.my_icon);
        findView(R.id.chat_tool).setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.xqList.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.noneView = (TextView) this.findView(R.id.none_view);
        this.noneView.setVisibility(View.GONE);
        this.currentGfid = AppState.userId;

        // Integer division on the screen height: 1920 gives (1920 - 450) / 100 = 14, 800 gives 3,
        // heights up to 549 give 0 and heights under 350 give a negative value.
        int sensitivity = (AppState.screenHeight - 450) / 100;

        xqList.setsensitive(sensitivity);

        this.xqList.setonRefreshListener(new XqListView.RefreshListener() {
            public void onRefresh() {
                // A pull that arrives while a refresh or any other task runs is dropped: the flag
                // is cleared and false is passed to setPendingRefresh instead of starting a second
                // thread.
                if (refreshing || loadThread != null) {
                    refreshing = false;
                    xqList.setPendingRefresh(false);
                } else {
                    startRefresh();
                }
            }
        });
        this.xqList.setItemsCanFocus(false);
        this.xqList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        AppState.userPic = FormatUtils.nullToEmpty(ChatDao.getPhotoInfo(AppState.userId).getPic());
        adapter = new XqListAdapter(activity, this.handler);
        this.xqList.setAdapter(adapter);
        xqList.setOnScrollListener(scrollListener);


    }

    /**
     * Runs on loadThread. During a pull it first posts local rows (what 0) so the list updates
     * before the network call, then asks the server for the first page. With pageSize 20 and a
     * server size of 8, rows 0 to 7 are posted with arg2 0 to replace the list and rows 8 to 19
     * follow with arg2 2. A size of 0, or no rows read back, posts 3; a failed call posts 2.
     */
    public Runnable refreshTask = new Runnable() {
        public void run() {
            XqDatabase.clearMsgNum(1, 0);
            if (refreshing) {
                ArrayList<XqInfo> xqList = XqDatabase.getXqList(activity, AppState.userId, 0, pageSize, latestXqId);
                if (xqList != null && xqList.size() > 0) {
                    handler.sendMessage(handler.obtainMessage(0, 1, 0, xqList));
                }
            }

            Bundle bundle = MoodApi.getMoodMessages(AppState.userId, 0, 0, pageSize);
            if (bundle.getBoolean("succ", false)) {
                lastedXqId = bundle.getInt("lasted_xq_id", 0);
                int size = bundle.getInt("xq_size", 0);
                if (size == 0) {
                    handler.sendMessage(handler.obtainMessage(3));
                } else {
                    ArrayList<XqInfo> xqList = XqDatabase.getXqList(activity, AppState.userId, 0, size, 0);
                    int xqSize = xqList.size();
                    if (xqSize > 0) {
                        oldestXqId = xqList.get(xqSize - 1).getF_xqid();
                        // Reset before posting so message 0 replaces the list through setData
                        // instead of appending to it.
                        latestXqId = 0;
                        handler.sendMessage(handler.obtainMessage(0, 0, 0, xqList));

                        // Fills the rest of the page from the database after the server rows; arg2
                        // 2 makes message 0 hand these rows to refreshItems.
                        ArrayList<XqInfo> xqList2 = XqDatabase.getXqList(activity, AppState.userId, xqSize, pageSize - xqSize, 0);
                        if (xqList2.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(0, 0, 2, xqList2));
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(3));
                    }
                }
            } else {
                handler.sendEmptyMessage(2);
            }
            // Releases the single-task slot so pulls, scrolls and taps can start work again.
            loadThread = null;
        }
    };
    /**
     * Fetches the page after the last shown row, using that row's f_xqid as the cursor with mode
     * 1. It needs at least two rows; with one or none, or when the request fails or returns size
     * 0, it posts 2, which also restores hasMore.
     */
    public Runnable loadMoreTask = new Runnable() {
        public void run() {
            int itemCount = adapter.items.size();
            if (itemCount > 1) {
                int lastXqId = ((XqInfo) adapter.items.get(itemCount - 1)).getF_xqid();
                Bundle bundle = MoodApi.getMoodMessages(AppState.userId, lastXqId, 1, pageSize);
                int size = bundle.getInt("xq_size", 0);
                if (bundle.getBoolean("succ", false) && size > 0) {
                    lastedXqId = bundle.getInt("lasted_xq_id", 0);
                    // The database read starts at the current item count, so the rows come after
                    // those already shown. arg2 1 appends them.
                    ArrayList<XqInfo> xqList = XqDatabase.getXqList(activity, AppState.userId, itemCount, size, 0);
                    if (xqList.size() > 0) {
                        oldestXqId = xqList.get(xqList.size() - 1).getF_xqid();
                        handler.sendMessage(handler.obtainMessage(0, 0, 1, xqList));
                    } else {
                        handler.sendMessage(handler.obtainMessage(3));
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
            loadThread = null;
        }
    };
    /**
     * Sends the like or unlike held in praiseOp for replyXqId. On success it rereads that mood
     * from XqDatabase and posts it as message 12, which replaces the single row; otherwise message
     * 2 shows the timeout toast.
     */
    public Runnable praiseTask = new Runnable() {
        public void run() {
            if (MoodApi.like(AppState.userId, replyXqId, praiseOp)) {
                XqInfo xqInfo = XqDatabase.getXqInfo(activity.getApplicationContext(), replyXqId);
                handler.sendMessage(handler.obtainMessage(12, xqInfo));
            } else {
                handler.sendEmptyMessage(2);
            }
            loadThread = null;
        }
    };
    String replyTarget;
    /**
     * Reads the reply text on the worker thread; the bar is hidden but not cleared before this
     * runs, and message 12 clears it after success. replyTarget is split at its first dash: for
     * "57-name" the part "57" is sent as ttt_gfid, and with no dash "0" is sent.
     */
    public Runnable commentTask = new Runnable() {
        public void run() {
            String commentContent = MoodFeedView.this.chatEdit.getText().toString().trim();
            String ttt_gfid = "0";
            int dashIndex = replyTarget.indexOf("-");
            if (dashIndex != -1) {
                ttt_gfid = replyTarget.substring(0, dashIndex);
            }
            AppState.logEvent(TAG, commentContent + " --comment =" + replyXqId + " ttt_gfid=" + replyTarget);
            XqCommentInfo commentInfo = MoodApi.comment(AppState.userId, replyXqId, ttt_gfid, commentContent);
            // error 0 means success; any other value posts message 13 with errorMsg, shown as an
            // error toast, or the default timeout text when it is not a string.
            if (commentInfo.error == 0) {
                XqInfo xqInfo = XqDatabase.getXqInfo(activity.getApplicationContext(), replyXqId);
                handler.sendMessage(handler.obtainMessage(12, xqInfo));
            } else {
                handler.sendMessage(handler.obtainMessage(13, commentInfo.errorMsg));
            }
            loadThread = null;
        }
    };
    /**
     * Deletes replyXqId on the server, then removes its row: message 10 carries the index to
     * remove, 3 only refreshes the empty-view state when the mood is no longer listed, and 13
     * reports a failed request.
     */
    public Runnable deleteTask = new Runnable() {
        public void run() {
            if (MoodApi.delMyMood(AppState.userId, replyXqId)) {
                // The row at replyIndex is checked before removal. If the list changed while the
                // request ran and the ids no longer match, the mood's current position is used.
                int xqId = replyIndex < adapter.items.size() ? ((XqInfo) adapter.items.get(replyIndex)).getF_xqid() : 0;
                if (xqId == replyXqId) {
                    handler.sendMessage(handler.obtainMessage(10, replyIndex, 0));
                } else {
                    Integer index = (Integer) adapter.positionById.get(replyXqId);
                    if (index != null) {
                        handler.sendMessage(handler.obtainMessage(10, index, 0));
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {
                handler.sendEmptyMessage(13);
            }
            loadThread = null;
        }
    };

    /**
     * Starts refreshTask unless another task holds loadThread; in that case the call does nothing,
     * including refreshes asked for by activity results and push commands.
     */
    private void startRefresh() {
        if (loadThread != null) {
            return;
        }
        refreshing = true;
        loadThread = new Thread(refreshTask);
        loadThread.start();
    }

    /**
     * Walks the view tree depth-first: each non-EditText view, groups included, gets a touch
     * listener that hides the reply bar, and returning false leaves the touch to the view's normal
     * handling so scrolling and clicks still work. Only views present at the call are covered.
     */
    private void bindHideKeyboard(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    toggleChatBar(true);
                    return false;
                }
            });
        } else {
            view.requestFocus();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                bindHideKeyboard(innerView);
            }
        }
    }

    /**
     * Needs a focused view for its window token; with no focus the keyboard is left as it is.
     */
    protected void hideKeyboard(Activity context) {

        if (context != null && context.getCurrentFocus() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Called when the page becomes visible. An account switch since the last show drops cached
     * rows and latestXqId so the next load replaces rather than appends; an empty list or a queued
     * push reload then triggers the list's own startRefresh.
     */
    public void onShow() {
        if (sInstance == null) {
            sInstance = this;
        }
        AppState.currentPageTag = TAG;
        if (currentGfid != AppState.userId) {
            currentGfid = AppState.userId;
            latestXqId = 0;
            adapter.clearCache();
            AppState.userPic = FormatUtils.nullToEmpty(ChatDao.getPhotoInfo(AppState.userId).getPic());
        }
        this.xqList.bindHeaderData(adapter.cacheKeys, handler);

        updateCareerBadge();
        if (adapter.items.size() == 0 || pendingReload) {
            pendingReload = false;
            xqList.startRefresh();
        }
    }

    /**
     * Checks the trimmed text first, so blank or whitespace-only input only shows a toast. The
     * wait dialog and commentTask start only when no task is running; otherwise the tap does
     * nothing beyond dismissing an open dialog.
     */
    public void sendComment() {
        if (dialog != null) {
            dialog.dismiss();
        }
        String commentContent = this.chatEdit.getText().toString().trim();
        if (commentContent.equals("")) {
            DateTimeUtils.showToastText(activity, activity.getString(R.string.comment_cannot_null));
            return;
        }
        if (loadThread == null) {
            dialog = DialogUtil.showWaitDialog(activity);
            toggleChatBar(true);
            loadThread = new Thread(commentTask);
            loadThread.start();
        }
    }

    /**
     * Returns true when group invites or friend requests are pending, but only the friend request
     * count appears on the career button, e.g. 3 requests fill career_msg_num with 3. Command 0 of
     * message 11 uses the result to decide whether to refresh.
     */
    public boolean updateCareerBadge() {
        boolean unreadMsg = false;
        if (UserInfoLauncher.unreadGroupInvites > 0) {
            unreadMsg = true;
        }
        if (UserInfoLauncher.unreadFriendRequests > 0) {
            xqList.careerButton.setVisibility(View.VISIBLE);
            String msg = activity.getString(R.string.career_msg_num, UserInfoLauncher.unreadFriendRequests);
            xqList.careerButton.setText(msg);
            unreadMsg = true;
        } else {
            this.xqList.careerButton.setVisibility(View.GONE);
        }
        return unreadMsg;
    }

    /**
     * hide true closes the bar, shows the TabBar's bottom layout again and hides the keyboard;
     * false opens it, building the bar's views and listeners on first use only. The activity must
     * be a TabBar, since both branches cast it.
     */
    public void toggleChatBar(boolean hide) {
        if (hide) {
            chatOpen = false;
            if (chatToolBar != null) {
                chatToolBar.setVisibility(View.GONE);
                if (layoutListener != null) {
                    chatToolBar.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
            ((TabBar) activity).bottomLayout.setVisibility(View.VISIBLE);
            hideKeyboard(activity);
        } else {
            chatOpen = true;
            if (chatToolBar == null) {
                chatToolBar = (LinearLayout) findView(R.id.chat_tool);
                chatToolBar.setOnClickListener(this::onClick);
                chatToView = (TextView) findView(R.id.single_chat_to);
                sendButton = (Button) findView(R.id.single_chat_send_btn);
                sendButton.setBackgroundResource(R.drawable.rounded_gray_4dp);
                sendButton.setOnClickListener(this::onClick);
                chatEdit = (EditText) findView(R.id.single_chat_edit);
                // Keeps the send button gray while the box is empty and orange once it holds any
                // text.
                chatEdit.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String inputText = chatEdit.getText().toString();
                        if (inputText == null || inputText.equals("")) {
                            sendButton.setBackgroundResource(R.drawable.rounded_gray_4dp);
                        } else {
                            sendButton.setBackgroundResource(R.drawable.rounded_orange_4dp);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
            }
            chatToolBar.setVisibility(View.VISIBLE);
            ((TabBar) activity).bottomLayout.setVisibility(View.GONE);
            chatEdit.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void scrollToTop() {
        this.xqList.setSelection(0);
    }


    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    boolean imageLoadEnabled = true;
    /**
     * Only onScrollStateChanged does work. Image binding pauses on every state change and resumes
     * at idle, where the adapter redraws images deferred by message 16. It also reports whether
     * the first row sits at the top and starts load-more when the last row becomes visible.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Cleared first so message 16 defers image binding while the list is moving.
            imageLoadEnabled = false;
            if (adapter == null) {
                return;
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                imageLoadEnabled = true;
                adapter.refreshImages();
            }
            if (adapter.selectedPos != 0) {
                adapter.setSelectedPos(0);
            }
            if (view.getFirstVisiblePosition() == 0) {
                if (view.getChildCount() > 0) {
                    // The first row counts as at the top when it lies no more than pullThreshold
                    // above the list: with the list at y 200 and a threshold of 30, a row top of
                    // 175 passes (175 >= 170) and 160 does not.
                    int top = DateTimeUtils.getViewY(view);
                    int firstTop = DateTimeUtils.getViewY(view.getChildAt(0));
                    if (firstTop >= top - xqList.pullThreshold) {
                        xqList.setFirstItemIndex(true);
                    } else {
                        xqList.setFirstItemIndex(false);
                    }
                } else {
                    xqList.setFirstItemIndex(false);
                }
            } else {
                xqList.setFirstItemIndex(false);
            }
            // Load-more is considered only when the last row is visible and hasMore is true, which
            // blocks repeat triggers while a fetch is running.
            if (hasMore && view.getCount() > 0
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (loadThread == null) {
                    int itemCount = adapter.items.size();
                    AppState.logEvent(TAG, lastedXqId + " Mood_GetJson.xq_total" + " size=" + itemCount);
                    if (loadThread == null && itemCount > 0) {
                        // Fetches more when the server gave no lasted_xq_id or one below the last
                        // shown id: lasted 300 against a last id of 480 loads more, while lasted
                        // 500 falls through to the footer choice. hasMore is cleared before the
                        // thread starts and restored by its result message.
                        if (lastedXqId == 0 || lastedXqId > 0 && lastedXqId < ((XqInfo) adapter.items.get(itemCount - 1)).getF_xqid()) {
                            hasMore = false;
                            showLoadingDialog(true);
                            loadThread = new Thread(loadMoreTask);
                            loadThread.start();
                            xqList.setFooterVisible(false);
                            return;
                        }
                    }
                    if (itemCount > 10) {
                        //如果荧幕可显示的所有ITEM大于10条，则显示完所有ITEM时，显示刷新按钮
                        xqList.setFooterVisible(true);
                    } else {
                        xqList.setFooterVisible(false);
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Always replaces any open dialog; true shows the loading text, false the control_now text
     * used while deleting and for message 9.
     */
    private void showLoadingDialog(boolean loading) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (loading) {
            dialog = DialogUtil.showWaitDialogWithMessage(activity, activity.getString(cn.pelranor.zsyl.qmdd.zxing.R.string.loading_now));
        } else {
            dialog = DialogUtil.showWaitDialogWithMessage(activity, activity.getString(R.string.control_now));
        }
    }

    /**
     * Static entry for pushed data. It acts at once only when an instance is registered and
     * AppState.currentTabType is 24: an empty key after nullToEmpty asks for a refresh, any other
     * key is parsed by onSearch. Otherwise it only sets pendingReload, so the push content itself
     * is not kept and onShow reloads the whole feed.
     */
    public static void dispatchSelfMessage(String searchKey) {
        if (sInstance != null && AppState.currentTabType == 24) {
            if (FormatUtils.nullToEmpty(searchKey).length() == 0) {
                sInstance.onRefresh2();
            } else {
                sInstance.onSearch(searchKey);
            }
        } else {
            pendingReload = true;
        }
    }

    /**
     * Asks before deleting replyXqId. Confirm swaps in the control_now wait dialog and starts
     * deleteTask if no task is running; cancel only closes the dialog. The wait dialog appears
     * even when the slot is busy and no delete starts.
     */
    private void showDeleteDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showNormalDialog(activity, activity.getString(R.string.whether_delete_mood), "", activity.getString(R.string.delete_btn), activity.getString(R.string.cancel_btn)
                , new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        showLoadingDialog(false);
                        if (loadThread == null) {
                            loadThread = new Thread(deleteTask);
                            loadThread.start();
                        }
                    }
                }, new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });

    }

    /**
     * Applies background results and adapter events on the UI side, keyed by what. The adapter
     * null check drops messages that arrive after dismissDialog has torn the page down. Codes 0 to
     * 3 all restore hasMore and the empty-view state; 0, 2 and 3 also always end a pending
     * refresh.
     */
    @Override
    public void onMessage(Message msg) {
        if (adapter == null) {
            return;
        }
        switch (msg.what) {
            case 8:
                showLoadingDialog(true);
                break;
            case 9:
                showLoadingDialog(false);
                break;
            case 5:
                toggleChatBar(true);
                break;
            case 6:
                DateTimeUtils.showToastResourceShort(activity, R.string.no_open);
                break;
            // No rows: closes the wait dialog and ends the refresh without touching the items, so
            // the previous list stays and the empty view shows only if it was already empty.
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (refreshing) {
                    refreshing = false;
                    xqList.setPendingRefresh(true);
                }
                if (!hasMore) {
                    hasMore = true;
                }
                if (adapter.items.size() > 0) {
                    noneView.setVisibility(View.GONE);
                } else {
                    noneView.setVisibility(View.VISIBLE);
                }
                break;
            // Same cleanup as 3 plus the timeout toast; the tasks send this for failed or unusable
            // server replies.
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (refreshing) {
                    refreshing = false;
                    if (xqList != null) {
                        xqList.setPendingRefresh(true);
                    }
                }
                if (!hasMore) {
                    hasMore = true;
                }
                if (adapter != null && adapter.items.size() > 0) {
                    noneView.setVisibility(View.GONE);
                } else {
                    noneView.setVisibility(View.VISIBLE);
                }
                DateTimeUtils.showToastResourceShort(activity, R.string.link_outtime);
                break;
            case 4:
                adapter.notifyDataSetChanged();
                break;
            // arg1 is the adapter position to remove, as found by deleteTask.
            case 10:
                if (dialog != null) dialog.dismiss();
                adapter.removeItem(msg.arg1);
                break;
            // arg2 selects how rows are applied: 0 replaces the list when latestXqId is 0 or
            // appends when it is set, 1 appends a load-more page, and 2 hands local rows to
            // refreshItems.
            case 0:
                xqList.bindHeaderData(adapter.cacheKeys, handler);
                updateCareerBadge();
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    if (msg.arg2 == 0) {//更新
                        if (latestXqId > 0) {
                            adapter.addData((ArrayList<XqInfo>) msg.obj);
                        } else {
                            adapter.setData((ArrayList<XqInfo>) msg.obj);
                        }
                        // Requires a non-empty list after the update; the senders of arg2 0 post
                        // only lists with at least one row.
                        latestXqId = ((XqInfo) adapter.items.get(0)).getF_xqid();
                    } else if (msg.arg2 == 1) {//加载更多
                        adapter.addData((ArrayList<XqInfo>) msg.obj);
                    } else if (msg.arg2 == 2) {//本地加载更多
                        adapter.refreshItems((ArrayList<XqInfo>) msg.obj);
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (refreshing) {
                    refreshing = false;
                    xqList.setPendingRefresh(true);
                }
                if (!hasMore) {
                    hasMore = true;
                }
                if (adapter.items.size() > 0) {
                    noneView.setVisibility(View.GONE);
                    // Shows the footer once lasted_xq_id is at or above the last shown id: lasted
                    // 500 against a last id of 480 shows it, lasted 300 hides it.
                    if (lastedXqId >= ((XqInfo) adapter.items.get(adapter.items.size() - 1)).getF_xqid()) {
                        xqList.setFooterVisible(true);
                    } else {
                        xqList.setFooterVisible(false);
                    }
                } else {
                    noneView.setVisibility(View.VISIBLE);
                }
                break;
            // Applies rows by arg1, 1 appending and anything else replacing, after first starting
            // loadMoreTask when oldestXqId is above the last shown id: with oldestXqId 950 and a
            // last id of 900 a fetch starts, provided no task is running.
            case 1:
                if (msg.obj != null) {
                    int dataSize = adapter.items.size();
                    if (dataSize > 0 && oldestXqId > ((XqInfo) adapter.items.get(dataSize - 1)).getF_xqid() && loadThread == null) {
                        loadThread = new Thread(loadMoreTask);
                        loadThread.start();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (xqList != null && adapter != null) {
                        xqList.bindHeaderData(adapter.cacheKeys, handler);
                        if (msg.obj != null) {
                            if (msg.arg1 == 1) {
                                adapter.addData((ArrayList<XqInfo>) msg.obj);
                            } else {
                                adapter.setData((ArrayList<XqInfo>) msg.obj);
                            }
                        }
                        if (refreshing) {
                            refreshing = false;
                            xqList.setPendingRefresh(true);
                        }
                    }
                }
                if (!hasMore) {
                    hasMore = true;
                }
                if (adapter.items.size() > 0) {
                    noneView.setVisibility(View.GONE);
                } else {
                    noneView.setVisibility(View.VISIBLE);
                }
                break;
            case 21:
                if (dialog != null) {
                    dialog.dismiss();
                }
                adapter.afterCommentSent();
                chatEdit.setText("");
                break;
            // Opens the reply bar for mood arg1 at position arg2 with target obj, or closes it
            // when the same target on the same mood is tapped while open. The label is the reply
            // text, the part after the first dash and a colon; the blue span starts at index 2 and
            // stops before the colon. A target with no dash shows the plain comment prompt.
            case 20:
                if (chatOpen && replyXqId == msg.arg1 && msg.obj.equals(replyTarget)) {
                    toggleChatBar(true);
                } else {
                    toggleChatBar(false);
                    replyXqId = msg.arg1;
                    replyIndex = msg.arg2;
                    replyTarget = (String) msg.obj;
                    int index = replyTarget.indexOf("-");
                    if (index != -1) {
                        String firstTime = activity.getString(R.string.reply);
                        String replyTo = firstTime + replyTarget.substring(index + 1, replyTarget.length()) + ":";
                        SpannableString spannablestr = new SpannableString(replyTo);
                        spannablestr.setSpan(new ForegroundColorSpan(Color.BLUE), 2, replyTo.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        chatToView.setText(spannablestr);
                    } else {
                        chatToView.setText(activity.getString(R.string.comment2));
                    }
                }
                break;
            // A row whose if_praise is 1 sends an unlike (0), any other value a like (1).
            // replyXqId and replyIndex change even when a task is already running and no request
            // starts.
            case 17:
                replyXqId = msg.arg1;
                replyIndex = msg.arg2;
                praiseOp = ((XqInfo) adapter.items.get(replyIndex)).if_praise == 1 ? 0 : 1;
                if (loadThread == null) {
                    dialog = DialogUtil.showWaitDialogWithMessage(activity, activity.getString(R.string.sending_please));
                    loadThread = new Thread(praiseTask);
                    loadThread.start();
                }
                break;
            // Stores the target before asking, since deleteTask reads replyXqId and replyIndex
            // only after the user confirms.
            case 23:
                replyXqId = msg.arg1;
                replyIndex = msg.arg2;
                showDeleteDialog();
                break;
            // Push and refresh commands: arg1 1 reloads mood arg2 into its row through message 12,
            // 2 removes mood arg2 if listed, 3 passes obj to removeByIds, and any other value
            // refreshes when arg2 is above 0 or the career badge reports pending items.
            case 11:
                int cmd = msg.arg1;
                if (cmd == 1) {
                    int xqId = msg.arg2;
                    new MoodLoadThread(activity.getApplicationContext(), xqId, this.handler, 12).start();
                } else if (cmd == 2) {
                    int xqId = msg.arg2;
                    // A mood id that is not present in positionById is ignored.
                    Integer index = (Integer) adapter.positionById.get(xqId);
                    if (index != null) {
                        adapter.removeItem(index);
                    }
                } else if (cmd == 3) {
                    adapter.removeByIds(msg.obj.toString());
                } else {
                    if (msg.arg2 > 0 || updateCareerBadge()) {
                        startRefresh();
                    }
                }
                break;
            // Replaces one row with the reread mood and empties the reply box; like, comment and
            // single-mood reloads all report here.
            case 12:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.obj != null && msg.obj instanceof XqInfo) {
                    adapter.refreshItem(((XqInfo) msg.obj));
                }
                if (chatEdit != null) {
                    chatEdit.setText("");
                }
                break;
            case 13:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.obj != null && msg.obj instanceof String) {
                    DateTimeUtils.showErrorToast(activity, msg.obj.toString());
                } else {
                    DateTimeUtils.showToastResourceShort(activity, R.string.link_outtime2);
                }
                break;
            // Result of the cover upload started in onActivityResult. That thread was stored in
            // loadThread, so the slot is released here. arg1 0 rebinds the header from the
            // adapter's cache keys; the toast shows obj when it is a string, else the cover
            // failure text.
            case 14:
                //封面修改
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;
                if (msg.arg1 == 0) {
                    xqList.bindHeaderData(adapter.cacheKeys, handler);
                }
                if (msg.obj != null && msg.obj instanceof String) {
                    DateTimeUtils.showErrorToast(activity, msg.obj.toString());
                } else {
                    DateTimeUtils.showToastResourceShort(activity, R.string.change_album_cover_failure);
                }
                break;
            // Starts DelMoodCommentThread with obj as text and arg1 behind a wait dialog; its
            // result comes back as message 24.
            case 3001:
                if (msg.obj != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(activity, activity.getString(R.string.operating_please));
                    new DelMoodCommentThread(msg.obj.toString(), msg.arg1, this.handler, 24).start();
                }
                break;
            // arg1 0 means success with the updated mood in obj; otherwise the error text is read
            // from the message's data bundle under msg.
            case 24:
                if (dialog != null) dialog.dismiss();
                if (msg.arg1 == 0) {
                    if (msg.obj != null && msg.obj instanceof XqInfo) {
                        adapter.refreshItem((XqInfo) msg.obj);
                    }
                } else {
                    Bundle bundle = msg.getData();
                    DateTimeUtils.showErrorToast(activity, bundle.getString("msg"));
                }
                break;
            // A loaded image is set only while scrolling is idle, and only when the view's tag
            // still equals the url and the bitmap is cached, so a row reused for another url keeps
            // its own image. During a scroll the adapter is flagged to redraw images at idle
            // instead.
            case 16:
                if (imageLoadEnabled) {
                    ImageView image_view = (ImageView) msg.obj;
                    String url = msg.getData().getString("url");
                    AppState.logEvent(TAG, url + "  rect" + image_view.getTag());
                    if (image_view.getTag() != null && image_view.getTag().equals(url)
                            && ImageCache.bitmapCache.get(url) != null) {
                        image_view.setImageBitmap(((Bitmap) ImageCache.bitmapCache.get(url)));
                    }
                } else {
                    adapter.needRefresh = true;
                }
                break;

        }
    }

    /**
     * Routes a full refresh through command 0 of message 11 with arg2 1, the same path push
     * commands take, so it refreshes whenever no task holds the slot.
     */
    @Override
    public void onRefresh2() {
        handler.sendMessage(handler.obtainMessage(11, 0, 1));
    }

    /**
     * Tears the page down: clearing sInstance makes later pushes set pendingReload instead, a
     * running task is interrupted, and adapter and xqList are nulled so onMessage ignores results
     * that still arrive.
     */
    @Override
    public void dismissDialog() {
        sInstance = null;
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        xqList.removeAllViewsInLayout();
        adapter = null;
        xqList = null;
        super.dismissDialog();
    }

    /**
     * The picture and send buttons run before the rapid-click check, so they respond to every tap;
     * the career, icon and compose buttons are skipped when isRapidClick reports a quick repeat.
     * The career and compose screens return under request codes 1040 and 1021, and both results
     * refresh the feed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_pic) {
            PictureUtils.showPickPopup(activity, null, 1, 0, null, null);
        } else if (id == R.id.single_chat_send_btn) {
            inputMethodManager.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);

            sendComment();
        }
        if (isRapidClick(v)) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.career_msg) {
            xqList.careerButton.setVisibility(View.GONE);
            Intent intent = new Intent(activity, PersonCareerActivity.class);
            intent.putExtra("f_gfid", AppState.userId);
            intent.putExtra("is_msg", 1);
            activity.startActivityForResult(intent, 1040);
        } else if (vid == R.id.my_icon) {
            UserInfoLauncher.openUserInfo(activity, AppState.userId);
        } else if (vid == R.id.send_btn) {
            Intent intent = new Intent(activity, Activity_xqfs.class);
            activity.startActivityForResult(intent, 1021);
        }

    }


    /**
     * Returns false for non-OK results and unknown request codes, true once a known code is
     * handled. Picked or captured pictures go to PictrueShotActivity for cropping at the design
     * size under request 1005, and the cropped path is then uploaded by EditMoodBgThread,
     * reporting as message 14.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        switch (requestCode) {
            // Only the first picked path is used, and only when the list exists and that path is
            // not empty.
            case 1003:
                // 群背景设置
                if (data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0 && data.getStringArrayListExtra("pic").get(0).length() > 0) {
                    Intent intent = new Intent(activity, PictrueShotActivity.class);

                    intent.putExtra("pic", (String) data.getStringArrayListExtra("pic").get(0));
                    intent.putExtra("shot_w", DesignSize.DESIGN_WIDTH);
                    intent.putExtra("shot_h", DesignSize.DESIGN_HEIGHT);
                    intent.putExtra("shot_show", 1);
                    intent.putExtra("title", activity.getString(R.string.crowd_bg_change));

                    activity.startActivityForResult(intent, 1005);
                }
                break;
            case 1004:
                // 拍照完成
                String photo = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if (photo.trim().length() > 0) {
                    Intent intent = new Intent(activity, PictrueShotActivity.class);
                    intent.putExtra("pic", photo);
                    intent.putExtra("shot_w", DesignSize.DESIGN_WIDTH);
                    intent.putExtra("shot_h", DesignSize.DESIGN_HEIGHT);
                    intent.putExtra("shot_show", 1);
                    intent.putExtra("title", activity.getString(R.string.crowd_bg_change));
                    activity.startActivityForResult(intent, 1005);
                }
                break;
            case 1005:
                // 背景图裁切完成 提交到后台
                String pic_cut = FormatUtils.nullToEmpty(data.getStringExtra("pic_cut"));
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showWaitDialogWithMessage(activity, activity.getString(R.string.upload_please));
                // The upload thread is stored in the single-task slot, blocking the guarded tasks
                // until message 14 releases it.
                loadThread = new EditMoodBgThread(pic_cut, handler, 14);
                loadThread.start();
                break;
            case 1021:
                // 提交信动成功 刷新列表
                startRefresh();
                break;
            case 1040:
                startRefresh();
                break;
            case 1030:
                // 1030 carries a mood id and a del flag: del 1 removes that row if listed,
                // anything else rereads it through message 12. A missing or non-positive id is
                // ignored.
                if (data == null || data.getIntExtra("xqid", 0) <= 0) {
                    break;
                }
                int xqid = data.getIntExtra("xqid", 0);
                if (data.getIntExtra("del", 0) == 1) {
                    Integer index = (Integer) adapter.positionById.get(xqid);
                    if (index != null) {
                        adapter.removeItem(index);
                    }
                } else {
                    // This local shadows the field, so the reload does not occupy the single-task
                    // slot.
                    MoodLoadThread loadThread = new MoodLoadThread(activity.getApplicationContext(), xqid, this.handler, 12);
                    loadThread.start();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 处理推送的消息
     */
    @Override
    public void onSearch(String searchKey) {
        // Maps a pushed JSON payload to message 11 commands by career_msg_type: 348 refreshes when
        // xq_id is above 0 or the badge has pending items, 349 to 353 and 357 reload that mood's
        // row, 354 removes it, and 358 forces a refresh. Any other type with id 13 sends command 3
        // with gfid and the xqids string.
        JSONObject obj = JsonBeanUtil.parseJsonObject(searchKey);
        int xqId = JsonBeanUtil.getInt(obj, "xq_id");
        int msgType = JsonBeanUtil.getInt(obj, "career_msg_type");
        switch (msgType) {
            case 348:
                handler.sendMessage(handler.obtainMessage(11, 0, xqId));
                break;
            case 349:
            case 350:
            case 351:
            case 352:
            case 353:
            case 357:
                handler.sendMessage(handler.obtainMessage(11, 1, xqId));
                break;
            case 354:
                handler.sendMessage(handler.obtainMessage(11, 2, xqId));
                break;
            case 358:
                handler.sendMessage(handler.obtainMessage(11, 0, 1));
                break;
            default:
                int type = JsonBeanUtil.getInt(obj, "id");
                if (type == 13) {
                    int gfid = JsonBeanUtil.getInt(obj, "gfid");
                    String xqIds = JsonBeanUtil.getString(obj, "xqids");
                    handler.sendMessage(handler.obtainMessage(11, 3, gfid, xqIds));
                }
        }

    }

}
