/*
 * Shows the signed-in user's mood feed in a pull-to-refresh list, with like, comment and delete
 * actions on each mood. Each network call runs on one background thread held in workThread. A task
 * starts only when that field is null, and each task sets it back to null when it finishes. Tasks
 * post numbered messages to handler, which runs on the main thread, merges rows into the adapter,
 * switches the empty view and dismisses the shared wait dialog. Rows are read from XqDatabase
 * after each MoodApi call, and onSearch turns pushed career messages into message 11 for the same
 * handler.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.ListView;
import android.widget.TextView;

import app.list.XqListAdapter;
import app.api.JsonBeanUtil;
import app.api.MoodApi;
import app.contacts.ListCallback;
import app.contacts.UserInfoLauncher;
import app.image.ImageCache;
import app.xq.MoodLoadThread;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class Career extends MyBaseActivity implements ListCallback {
    TextView replyToView;
    public TextView noneView;
    public XqListView listView;
    public XqListAdapter adapter;
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this activity only while it
     * exists.
     */
    public static ListCallback instance;
    private final String tag = Career.class.getSimpleName();
    /**
     * Single-slot guard for background work: every start site checks it is null, and every task
     * nulls it at the end, so at most one task started here runs at a time.
     */
    Thread workThread;
    InputMethodManager inputManager;
    LinearLayout chatToolLayout,noServerView;
    EditText chatEdit;
    /**
     * True from startRefresh until message 0, 1, 2 or 3 clears it and hands the pull state back to
     * the list with setPendingRefresh(true).
     */
    boolean refreshing = false;
    /**
     * pageSize is the row count per request; currentXqId and currentPosition are the mood id and
     * adapter row set by messages 17, 20 and 23 before a task reads them.
     */
    int pageSize = 20, currentXqId, currentPosition;
    /**
     * Cleared when the scroll listener starts a load-more, so reaching the bottom again cannot
     * start a second one; messages 0 to 3 set it back to true.
     */
    boolean hasMore = true;
    int lastUserId = 0;
    /**
     * Set by message 20. Text before the first "-" is the target id sent with the comment, and
     * text after it is the name shown; for example "15-abc" sends "15" and shows "abc". Without a
     * "-" the target stays "0".
     */
    String replyTarget;
    /**
     * 1 to like and 0 to unlike, chosen in message 17 from the row's current if_praise.
     */
    int targetPraise = 0;
    /**
     * Id of row 0 after a message 0 with arg2 0; while it is still 0, the next list replaces the
     * adapter data instead of being added.
     */
    public int firstXqId;
    boolean replyMode = false;
    /**
     * Id of the last row read by the latest refresh or load-more; message 1 compares it with the
     * last adapter row to decide whether to fetch again.
     */
    public int oldestXqId = 0, pageIndex = 0;
    /**
     * Total reported by the last successful refresh; the scroll listener loads more only while the
     * adapter holds fewer rows than this.
     */
    int totalCount = 0;

    private View headView, iconView;
    private Button sendButton;
    /**
     * Screen y of headView, measured once in observeHeaderLayout; updateHeaderAlpha only fades
     * while the icon is below it.
     */
    private int headerTop;
    /**
     * Icon y at the first layout; the header fades while the icon has scrolled above this value.
     */
    float scrollThreshold = 0;

    /**
     * Runs on workThread. It reloads the first page: local rows first, then the MoodApi call, then
     * the database rows read after that call.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            XqDatabase.clearMsgNum(1, 0);
            // On a pull refresh, rows read with firstXqId are posted before the network call. Case
            // 0 ignores arg1, so they take the arg2 0 path and are added on top.
            if (refreshing) {
                ArrayList<XqInfo> tmpList = XqDatabase.getXqList(Career.this, AppState.userId, 0, pageSize,firstXqId);
                if (tmpList != null && tmpList.size() > 0) {
                    handler.sendMessage(handler.obtainMessage(0, 1, 0, tmpList));
                }
            }

            // Requests the first page of up to pageSize moods; total and xq_size come back in the
            // bundle.
            Bundle bundle = MoodApi.getMoodMessages(AppState.userId, 0, 0, pageSize);
            if (bundle.getBoolean("succ",false)) {
                totalCount = bundle.getInt("total",0);
                int tmpPageSize = bundle.getInt("xq_size",0);
                // An empty page becomes message 3, which only closes the dialog and shows the
                // empty view if the adapter has no rows.
                if (tmpPageSize == 0) {
                    handler.sendMessage(handler.obtainMessage(3));
                } else {
                    // Reads as many rows from offset 0 as the call reported, and the last row's id
                    // becomes oldestXqId.
                    ArrayList<XqInfo> tmpList = XqDatabase.getXqList(Career.this, AppState.userId, 0, tmpPageSize,firstXqId);
                    int existedSize = tmpList.size();
                    if (existedSize > 0) {
                        oldestXqId = tmpList.get(existedSize - 1).getF_xqid();
                        handler.sendMessage(handler.obtainMessage(0, 0, 0, tmpList));//加载本地数据
                        // Then reads the rest of the page from offset existedSize and posts it
                        // with arg2 2 so rows already listed are updated. For example, with
                        // xq_size 5 the first 5 rows go on top and up to 15 more from offset 5 are
                        // refreshed.
                        tmpList = XqDatabase.getXqList(Career.this, AppState.userId, existedSize, pageSize-existedSize, 0);
                        if (tmpList.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(0, 0, 2, tmpList));//更新本地数据
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(3));
                    }
                }
            } else {
                // A failed call becomes message 2, which ends the refresh state and shows the
                // link_outtime toast.
                handler.sendEmptyMessage(2);
            }
            // Clearing the guard lets the next task start; message 11 and pull refresh both depend
            // on it being null.
            workThread = null;
        }
    };

    /**
     * Fetches the next page below the last shown mood and appends it with message 0 arg2 1.
     */
    public Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            int existedSize = adapter.items.size();
            // Needs a non-empty adapter. The scroll listener only starts this task when
            // items.size() is above 0, and message 1 checks existedSize > 0 first.
            int minId = ((XqInfo) adapter.items.get(existedSize - 1)).getF_xqid();
            Bundle bundle = MoodApi.getMoodMessages(AppState.userId, minId, 1, pageSize);
            int tmpPageSize = bundle.getInt("xq_size",0);
            if (bundle.getBoolean("succ",false) && tmpPageSize > 0) {
                // Reads from offset existedSize, just past the shown rows. For example, with 20
                // shown and xq_size 20 it reads rows 20 to 39.
                ArrayList<XqInfo> tmpList = XqDatabase.getXqList(Career.this, AppState.userId, existedSize, tmpPageSize, 0);
                if (tmpList.size() > 0) {
                    oldestXqId = tmpList.get(tmpList.size() - 1).getF_xqid();
                    handler.sendMessage(handler.obtainMessage(0, 0, 1, tmpList));
                } else {
                    // The server reported rows but none could be read locally, so message 3 only
                    // ends the loading state.
                    handler.sendMessage(handler.obtainMessage(3));
                }
            } else {
                handler.sendEmptyMessage(2);
            }
            workThread = null;
        }
    };

    /**
     * Sends targetPraise for currentXqId, then reloads that mood from the database so message 12
     * can redraw its row.
     */
    public Runnable praiseTask = new Runnable() {
        @Override
        public void run() {
            if (MoodApi.like(AppState.userId, currentXqId, targetPraise)) {
                XqInfo xq = XqDatabase.getXqInfo(getApplicationContext(), currentXqId);
                handler.sendMessage(handler.obtainMessage(12, xq));
            } else {
                handler.sendEmptyMessage(2);
            }
            workThread = null;
        }
    };

    /**
     * Posts the edit box text as a comment on currentXqId, addressed to the id taken from
     * replyTarget.
     */
    public Runnable commentTask = new Runnable() {
        @Override
        public void run() {
            String ss = chatEdit.getText().toString().trim();
            int index = replyTarget.indexOf("-");
            String commentGfid = "0";
            if (index != -1) {
                commentGfid = replyTarget.substring(0, index);
            }
            AppState.logEvent(tag, ss + " --comment =" + currentXqId + " ttt_gfid=" + replyTarget);
                // A non-null result counts as success; failure becomes message 13, which shows the
                // link_outtime2 toast.
                if (MoodApi.comment(AppState.userId, currentXqId, commentGfid, ss) != null) {
                    XqInfo xq = XqDatabase.getXqInfo(getApplicationContext(), currentXqId);
                    handler.sendMessage(handler.obtainMessage(12, xq));
                } else {
                    handler.sendEmptyMessage(13);
                }
            workThread = null;
        }
    };

    public Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
            if (MoodApi.delMyMood(AppState.userId, currentXqId)) {
                // The row at currentPosition is removed only if it still has the deleted id, so a
                // list that changed during the call does not lose a different row; otherwise the
                // mood is removed by id. Message 10 carries the position in arg1.
                if (currentPosition < adapter.items.size() && ((XqInfo) adapter.items.get(currentPosition)).getF_xqid() == currentXqId){
                    handler.sendMessage(handler.obtainMessage(10, currentPosition, 0));
                } else {
                    // Message 11 with arg1 2 removes the mood through positionById, and message 3
                    // then updates the empty view.
                    handler.sendMessage(handler.obtainMessage(11, 2, currentXqId));
                    handler.sendEmptyMessage(3);
                }
            } else {
                // Deletion failed; message 13 closes the wait dialog and shows a toast.
                handler.sendEmptyMessage(13);
            }
            workThread = null;
        }
    };

    /**
     * Every UI change from the tasks passes through here on the main thread; msg.what selects the
     * action, and arg1, arg2 and obj carry ids, positions or rows.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, "xqlist " + msg.what + " what---" + tag);
            // onDestroy sets adapter to null, so messages still posted by a running task are
            // dropped here.
            if (adapter == null)
                return;

            switch (msg.what) {
                case 0:// 获取信息列表
                    // Every list delivery rebinds the header and updates the message button before
                    // the rows are merged.
                    listView.bindHeaderData(adapter.cacheKeys, handler);
                    updateCareerCount();
                    if (msg.obj != null && msg.obj instanceof ArrayList) {
                        // arg2 chooses how the rows are merged. With 0 they are added on top when
                        // firstXqId is already known, and replace the list otherwise. With 1 they
                        // are appended after the current rows, and with 2 existing rows are updated. firstXqId is then
                        // read from row 0, which needs a non-empty list; the tasks send only
                        // non-empty lists.
                        if (msg.arg2 == 0) {
                            if (firstXqId > 0)
                                adapter.addData((ArrayList<XqInfo>) msg.obj);
                            else
                                adapter.setData((ArrayList<XqInfo>) msg.obj);
                            firstXqId = ((XqInfo) adapter.items.get(0)).getF_xqid();
                        } else if (msg.arg2 == 1) {
                            adapter.addData((ArrayList<XqInfo>) msg.obj);
                        } else if (msg.arg2 == 2) {
                            adapter.refreshItems((ArrayList<XqInfo>) msg.obj);
                        }
                    }
                    // The dialog is dismissed but the field is kept, unlike cases 12 and 13, which
                    // also null it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (refreshing) {
                        refreshing = false;
                        listView.setPendingRefresh(true);
                    }
                    if (!hasMore) {
                        hasMore = true;
                    }
                    // The empty view follows the adapter's size after the merge, not the size of
                    // the list just delivered.
                    if (adapter.items.size()>0){
                        noneView.setVisibility(View.GONE);
                    }else{
                        noneView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Delivers a list and may chain another fetch first. arg1 1 appends the rows; any
                // other value replaces the data.
                case 1:
                    if (msg.obj != null) {
                        int existedSize = adapter.items.size();
                        // Fetches again when the last read went past the last shown row. For
                        // example, a last row id of 500 with oldestXqId 520 starts loadMoreTask if
                        // no task is running.
                        if (existedSize > 0 && oldestXqId > ((XqInfo) adapter.items.get(existedSize-1)).getF_xqid()) {
                            if (workThread == null) {
                                workThread = new Thread(loadMoreTask);
                                workThread.start();
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (listView != null && adapter != null) {
                            listView.bindHeaderData(adapter.cacheKeys, handler);
                            if (msg.obj != null) {
                                if (msg.arg1 == 1) {
                                    adapter.addData((ArrayList<XqInfo>) msg.obj);
                                } else {
                                    adapter.setData((ArrayList<XqInfo>) msg.obj);
                                }
                            }
                            if (refreshing) {
                                refreshing = false;
                                listView.setPendingRefresh(true);
                            }
                        }
                    }
                    if (!hasMore) {
                        hasMore = true;
                    }
                    if (adapter.items.size()>0){
                        noneView.setVisibility(View.GONE);
                    }else{
                        noneView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Network failure: ends refresh and loading states, switches the empty view and
                // shows a toast.
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (refreshing) {
                        refreshing = false;
                        if (listView != null) {
                            listView.setPendingRefresh(true);
                        }
                    }
                    if (!hasMore) {
                        hasMore = true;
                    }
                    if (adapter == null || adapter.items.size() <= 0) {
                        noneView.setVisibility(View.VISIBLE);
                    } else {
                        noneView.setVisibility(View.GONE);
                    }
                    DateTimeUtils.showToastResourceShort(Career.this, R.string.link_outtime);
                    break;
                // Nothing new arrived; only the states and the empty view change.
                case 3:// 如果没有信息，设置标头信息
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (!hasMore) {
                        hasMore = true;
                    }
                    if (refreshing) {
                        refreshing = false;
                        listView.setPendingRefresh(true);
                    }
                    if (adapter == null || adapter.items.size() <= 0) {
                        noneView.setVisibility(View.VISIBLE);
                    } else {
                        noneView.setVisibility(View.GONE);
                    }
                    break;
                // Redraws the rows without changing the data.
                case 4:
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    setChatToolHidden(true);
                    break;
                case 6:
                    DateTimeUtils.showToastResourceShort(Career.this, R.string.no_open);
                    break;
                case 8:// 显示正在加载动画
                    showLoading(true);
                    break;
                // Shows the wait dialog with the control_now text instead of the loading text.
                case 9:// 显示正在加载动画
                    showLoading(false);
                    break;
                // arg1 is the adapter position checked by deleteTask.
                case 10:// 删除动态
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    adapter.removeItem(msg.arg1);
                    break;
                // arg2 carries a mood id. With arg1 1 the mood is reloaded on a MoodLoadThread
                // that replies with message 12, and with arg1 2 its row is removed if positionById
                // knows it.
                case 11://更新
                    if (msg.arg1 == 1) {//评论更新
                        new MoodLoadThread(getApplicationContext(), msg.arg2, handler, 12).start();
                    } else if (msg.arg1 == 2) {//删除
                        Object removedPos = adapter.positionById.get(msg.arg2);
                        if (removedPos != null) {
                            adapter.removeItem((Integer) removedPos);
                        }
                    } else {
                        // Any other arg1 refreshes when arg2 is above 0 or something is unread.
                        // For example, onRefresh2 sends 0 and 0, so it refreshes only if
                        // updateCareerCount returns true; a positive arg2 skips that call.
                        if (msg.arg2 > 0 || updateCareerCount()) {//更新消息
                            startRefresh();
                        }
                    }
                    break;
                case 12://更新动态列表
                    // Closes the dialog and drops the reference before the single row is redrawn.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (msg.obj != null && msg.obj instanceof XqInfo) {
                        XqInfo tmpXq = (XqInfo) msg.obj;
                        adapter.refreshItem(tmpXq);
                    }
                    // Clearing the box after a like or comment succeeds also turns the send button
                    // grey through the text watcher.
                    if (chatEdit != null) {
                        chatEdit.setText("");
                    }
                    break;
                case 13:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    DateTimeUtils.showToastResourceShort(Career.this, R.string.link_outtime2);
                    break;
                // An image finished loading. While the list scrolls it is not set; needRefresh is
                // marked so refreshImages can catch up when scrolling stops.
                case 16:
                    if (scrollIdle) {
                        ImageView tmpImage = (ImageView) msg.obj;
                        String url = msg.getData().getString("url");
                        AppState.logEvent(tag, url + "  rect" + tmpImage.getTag());
                        // The view may have been reused for another row, so the bitmap is set only
                        // if the view's tag still equals the url and the cache holds it.
                        if (tmpImage.getTag() != null && tmpImage.getTag().equals(url)
                                && ImageCache.bitmapCache.get(url) != null) {
                            tmpImage.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                        }
                    } else {
                        adapter.needRefresh = true;
                    }
                    break;
                case 17:// 喜欢动态
                    currentXqId = msg.arg1;
                    currentPosition = msg.arg2;
                    // arg1 is the mood id and arg2 its row. if_praise 1 gives 0 (unlike); any
                    // other value gives 1 (like).
                    targetPraise = ((XqInfo) adapter.items.get(currentPosition)).if_praise != 1 ? 1 : 0;
                    // If a task is running, the tap is dropped without feedback.
                    if (workThread == null) {
                        dialog = DialogUtil.showWaitDialogWithMessage(Career.this, getString(R.string.sending_please));
                        workThread = new Thread(praiseTask);
                        workThread.start();
                    }
                    break;
                case 20:// 评论动态
                    // Tapping the same target while the comment bar is open closes it instead of
                    // reopening it.
                    if (replyMode && currentXqId==msg.arg1&&msg.obj.equals(replyTarget)){
                        setChatToolHidden(true);
                    }else{
                        currentXqId = msg.arg1;
                        currentPosition = msg.arg2;
                        replyTarget = (String) msg.obj;
                        int index = replyTarget.indexOf("-");
                        if (index!=-1){
                            String text = getString(R.string.reply)+replyTarget.substring(index+1,replyTarget.length())+":";
                            SpannableString ss = new SpannableString(text);
                            // Colours from offset 2 up to, but not including, the trailing colon,
                            // so the name after the reply label is blue.
                            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 2, text.length()-1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            replyToView.setText(ss);
                        }else{
                            replyToView.setText(getString(R.string.comment2));
                        }
                        setChatToolHidden(false);
                    }
                    break;
                case 21:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The adapter is told the comment went out, and the edit box is emptied.
                    adapter.afterCommentSent();
                    chatEdit.setText("");
                    break;

                case 23:// 删除动态确认
                    currentXqId = msg.arg1;
                    currentPosition = msg.arg2;
                    showDeleteConfirm();
                    break;
                default:
                    break;
            }
            // The base Handler is called after every case, including unknown ones.
            super.handleMessage(msg);
        }
    };
    /**
     * False while the list is moving; case 16 reads it to decide whether to set an image now.
     */
    boolean scrollIdle = true;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fades the header as the icon scrolls; once the icon is back at or below
            // scrollThreshold, the gradient background returns.
            float tmpY = getIconY();
            updateHeaderAlpha(tmpY);
            if (tmpY>=scrollThreshold){
                headView.setBackgroundResource(R.drawable.gradient_gray_270);
            }
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reset on each state change; only the idle state sets it true again and reloads
            // images.
            scrollIdle = false;
            if (adapter == null) {
                return;
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                scrollIdle = true;
                adapter.refreshImages();
            }
            if (adapter.selectedPos != 0) {
                adapter.setSelectedPos(0);
            }
            // Tells the list whether it is at its very top, so a pull can start. That is true when
            // the first child's y is within pullThreshold of the list's own y.
            if (view.getFirstVisiblePosition() == 0) {
                if (view.getChildCount() > 0) {
                    int tabHeight = DateTimeUtils.getViewY(view);
                    int headHeight = DateTimeUtils.getViewY(view.getChildAt(0));
                    if (headHeight >= tabHeight - listView.pullThreshold) {
                        listView.setFirstItemIndex(true);
                    } else {
                        listView.setFirstItemIndex(false);
                    }
                } else {
                    listView.setFirstItemIndex(false);
                }
            } else {
                listView.setFirstItemIndex(false);
            }
            // Loads more at the last row only when no task runs, and the adapter is non-empty and
            // below totalCount; hasMore is cleared so the next bottom event waits for the result.
            if (hasMore && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (workThread == null) {
                    AppState.logEvent(tag,totalCount+" Mood_GetJson.xq_total size=" + adapter.items.size());
                    if (totalCount > 0 && totalCount > adapter.items.size() && adapter.items.size() > 0) {
                        hasMore = false;
                        showLoading(true);
                        workThread = new Thread(loadMoreTask);
                        workThread.start();
                    }
                }
            }
        }
    };


    /**
     * Asks before deleting the mood in currentXqId; confirming shows the working dialog through
     * message 9 and starts deleteTask if no task is running.
     */
    private void showDeleteConfirm() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showNormalDialog(Career.this,
                getString(R.string.whether_delete_mood), "",
                getString(R.string.confirm), getString(R.string.cancel_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At this point the dialog field still holds the confirm dialog, and
                        // message 9 replaces it afterwards.
                        dialog.dismiss();
                        handler.sendEmptyMessage(9);
                        if (workThread == null) {
                            workThread = new Thread(deleteTask);
                            workThread.start();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    // 显示正在加载动画
    private void showLoading(boolean first) {
        // Only one wait dialog is kept in the shared field, so any old one is closed first.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (first) {
            dialog = DialogUtil.showWaitDialogWithMessage(this, getString(cn.pelranor.zsyl.qmdd.zxing.R.string.loading_now));
        } else {
            dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.control_now));
        }
    }

    /**
     * Does nothing while another task runs; otherwise it marks the refresh so refreshTask and the
     * handler treat it as a pull refresh.
     */
    private void startRefresh() {
        if (workThread != null) {
            return;
        }
        refreshing = true;
        workThread = new Thread(refreshTask);
        workThread.start();
    }

    /**
     * Walks the whole view tree. Every non-EditText view gets a touch listener that hides the
     * comment bar and keyboard, replacing any listener set earlier.
     */
    private void setupHideKeyboard(View paramView) {
        if (!(paramView instanceof EditText)) {
            paramView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    chatToolLayout.setVisibility(View.GONE);
                    hideKeyboard(Career.this);
                    // Returning false leaves the touch to the view's normal handling.
                    return false;
                }
            });
        }
        if (paramView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) paramView).getChildCount(); i++) {
                View innerView = ((ViewGroup) paramView).getChildAt(i);
                setupHideKeyboard(innerView);
            }
        }
    }

    /**
     * Returns true when any unread group invites or friend requests exist, but only friend
     * requests show the button. For example, 2 invites and 0 requests hide the button and return
     * true.
     */
    private boolean updateCareerCount() {
        boolean have = false;
        if (UserInfoLauncher.unreadGroupInvites>0){
            have = true;
        }
        if (UserInfoLauncher.unreadFriendRequests > 0) {
            this.listView.careerButton.setVisibility(View.VISIBLE);
            this.listView.careerButton.setText(this.getString(R.string.career_msg_num,UserInfoLauncher.unreadFriendRequests));
            have = true;
        }else {
            this.listView.careerButton.setVisibility(View.GONE);
        }
        return have;
    }

    /**
     * replyMode mirrors the bar's visibility so message 20 can tell whether it is open.
     */
    private void setChatToolHidden(boolean hidden) {
        if (hidden) {
            replyMode = false;
            chatToolLayout.setVisibility(View.GONE);
        }else{
            replyMode = true;
            chatToolLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores fast repeated taps. The request codes used here (1005, 1040, 1021) are the ones
     * onActivityResult acts on.
     */
    @Override
    public void LoginClick(View v) {
        if (isDoubleClick())
            return;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.my_pic:
                // The picture and profile screens open only when external storage is mounted;
                // otherwise the tap does nothing.
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                        .getExternalStorageState())) {
                    intent = new Intent();
                    intent.setClass(Career.this, PhotoPictrue.class);
                    startActivityForResult(intent, 1005);
                }
                break;
            case R.id.my_icon:
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                        .getExternalStorageState())) {
                    intent = new Intent();
                    intent.setClass(Career.this, PersonCareerActivity.class);
                    intent.putExtra("f_gfid", AppState.userId);
                    startActivityForResult(intent, 1040);
                }

                break;
            case R.id.career_msg://进入消息中心
                // Entering the message centre hides the unread button at once; onResume updates it
                // again on return.
                listView.careerButton.setVisibility(View.GONE);
                intent = new Intent();
                intent.setClass(Career.this, PersonCareerActivity.class);
                intent.putExtra("f_gfid", AppState.userId);
                intent.putExtra("is_msg",1);
                startActivityForResult(intent, 1040);
                break;
            case R.id.send_btn://发布动态
                intent = new Intent();
                intent.setClass(Career.this, Activity_xqfs.class);
                startActivityForResult(intent, 1021);
                break;
            case R.id.single_chat_send_btn:// 发送评论按钮
                // Closes the keyboard with the send button's window token before sending.
                Button btn = (Button) this.findViewById(v.getId());
                inputManager.hideSoftInputFromWindow(btn.getWindowToken(), 0);
                sendComment();
                break;
            case R.id.back://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Measures header and icon positions after the first layout, when views have real coordinates.
     * The listener then removes itself so later layouts don't reset scrollThreshold.
     */
    public void observeHeaderLayout(){
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headView.setBackgroundResource(R.drawable.gradient_gray_270);
                scrollThreshold = getIconY();
                headerTop = DateTimeUtils.getViewY(headView);
                headView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onRefresh2() {
        // Message 11 with both args 0 refreshes only if updateCareerCount finds something unread.
        handler.sendEmptyMessage(11);
    }

    protected void hideKeyboard(Activity activity) {
        // Needs a focused view for its window token; without one nothing is hidden.
        if (activity != null && activity.getCurrentFocus() != null) {
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * An empty or blank comment only shows a toast. If a task is running, nothing is sent and the
     * old dialog has already been closed.
     */
    public void sendComment() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (!chatEdit.getText().toString().trim().equals("")) {
            if (workThread == null) {
                dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.sending_please));
                // The bar is hidden but the text stays, since commentTask reads it later and
                // message 12 clears it.
                setChatToolHidden(true);
                workThread = new Thread(commentTask);
                workThread.start();
            }
        } else {
            DateTimeUtils.showToastText(this, getString(R.string.comment_cannot_null));
        }
    }

    // 头部颜色随头像位置渐变
    public void updateHeaderAlpha(float iconY) {
        float threshold = scrollThreshold;
        // Fades only while the icon is between headerTop and scrollThreshold; outside that range
        // the fixed header colour is used.
        if (iconY < threshold && iconY > headerTop) {
            // Maps the distance above the threshold to a 0 to 16 step. For example, threshold 400
            // and iconY 200 give 8, so the colour is "#80FF8000"; capping at 15 keeps eight hex
            // digits, such as "#f0FF8000".
            int alpha = (int) ((threshold - iconY) * 16.0f / threshold);
            String color = alpha <= 0 ? "#00FF8000"
                    : "#" + Integer.toHexString(alpha > 15 ? 15 : alpha) + "0FF8000";
            headView.setBackgroundColor(Color.parseColor(color));
        } else {
            headView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.home_header_bg));
        }
    }

    public float getIconY() {
        return DateTimeUtils.getViewY(iconView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1005://修改头待你成功重新加载
                listView.bindHeaderData(adapter.cacheKeys, handler);
                break;
            case 1021:// 发送动态
                startRefresh();
                break;
            case 1040:// 更新消息
                startRefresh();
                break;
            // The result carries the mood id; del 1 removes its row, and otherwise the mood is
            // reloaded and redrawn through message 12.
            case 1030:
                if (data==null || data.getIntExtra("xqid", 0) <=0)
                    break;
                int tmpId = data.getIntExtra("xqid", 0);
                if (data.getIntExtra("del", 0) == 1){
                    Object removedPos = adapter.positionById.get(tmpId);
                    if (removedPos != null) {
                        adapter.removeItem((Integer) removedPos);
                    }
                }else{
                    new MoodLoadThread(getApplicationContext(), tmpId, handler, 12).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the callback is available as early as possible.
        instance = this;
        super.onCreate(savedInstanceState);
        // Lays the content out under a transparent status bar; the head view's top padding keeps
        // the title clear of it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.career_framelayout);
        setupHideKeyboard(findViewById(R.id.root_layout));
        headView = findViewById(R.id.head_view);
        headView.setPadding(0,spacing*5/2,0,0);
        String title = getIntent().getStringExtra("title");
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(title);
        noServerView = (LinearLayout) findViewById(R.id.no_server);
        listView = (XqListView) findViewById(R.id.xqList);
        listView.setClickListener(this::LoginClick);
        listView.setMsg(0);
        iconView = listView.headerLayout.findViewById(R.id.my_icon);
        chatToolLayout = (LinearLayout) findViewById(R.id.chat_tool);
        chatToolLayout.setVisibility(View.GONE);
        replyToView = (TextView) findViewById(R.id.single_chat_to);
        sendButton = (Button) findViewById(R.id.single_chat_send_btn);
        sendButton.setBackgroundColor(getResources().getColor(R.color.gray_cccccc));
        chatEdit = (EditText) findViewById(R.id.single_chat_edit);
        chatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (chatEdit.getText().toString() != null
                        && !chatEdit.getText().toString().equals("")) {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.darkorange));
                } else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.gray_cccccc));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        inputManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(titleText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        noneView = (TextView) this.findViewById(R.id.none_view);
        noneView.setVisibility(View.GONE);
        lastUserId = AppState.userId;
        // Pull sensitivity comes from screen height. For example, a height of 1920 gives (1920 -
        // 450) / 100 = 14.
        int dd = (AppState.screenHeight - 450) / 100;
        listView.setsensitive(dd);
        listView.setonRefreshListener(new XqListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a task is busy is cancelled at once instead of queued.
                if (refreshing || workThread != null) {
                    refreshing = false;
                    listView.setPendingRefresh(false);
                } else {
                    startRefresh();
                }
            }
        });
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        AppState.userPic = FormatUtils.nullToEmpty(ChatDao.getPhotoInfo(AppState.userId).getPic());
        adapter = new XqListAdapter(Career.this, handler);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(scrollListener);

        // The first load starts from the list's own refresh, not from this class's startRefresh.
        listView.startRefresh();
        updateCareerCount();

        // The header measurement is registered last, after the list and header views exist.
        observeHeaderLayout();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the callback no longer points here during teardown.
        instance = null;
        super.onDestroy();
        // Interrupts the running task; its later messages are ignored because adapter becomes null
        // and the handler queue is emptied.
        if (workThread != null && !workThread.isInterrupted()) {
            workThread.interrupt();
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        listView.removeAllViewsInLayout();
        adapter = null;
        listView = null;
        // Drops messages still queued, so none runs against the views released above.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
        listView.bindHeaderData(adapter.cacheKeys, handler);
        // Reloads when the signed-in user changed since the last visit, or when the list is still
        // empty.
        if (lastUserId != AppState.userId) {
            if (lastUserId != AppState.userId) {
                lastUserId = AppState.userId;
            }
            listView.startRefresh();
        } else if (adapter.items.size() == 0) {
            listView.startRefresh();
        }
        updateCareerCount();
    }

    /**
     * Handles a pushed career message in JSON. The type picks message 11's arg1: 348 refreshes
     * with the mood id as arg2, 354 removes the mood's row, and the listed others reload that
     * mood.
     */
    @Override
    public void onSearch(String item) {
        JSONObject json = JsonBeanUtil.parseJsonObject(item);
        int xqId = JsonBeanUtil.getInt(json,"xq_id");
        int msgType = JsonBeanUtil.getInt(json,"career_msg_type");
        switch (msgType) {
            case 348:////对方删除你的好友
                handler.sendMessage(handler.obtainMessage(11, 0, xqId));
                break;
            case 354://回复评论
                handler.sendMessage(handler.obtainMessage(11, 2, xqId));
                break;
            case 357://喜欢动态
            case 349://xxx删除你的评论
            case 350://xxx删除你的回复
            case 351://xxx删除你参加的活动
            case 352://xxx取消参加你发布的活动
            case 353://xxx取消  与你有关的活动
                handler.sendMessage(handler.obtainMessage(11, 1, xqId));
                break;
            default:
                break;
        }
    }
}
