/*
 * Shows one discussion as a fixed header above a paged list of its replies, and lets the user
 * praise it or a reply, reply with text or pictures, or delete entries. Each network action runs
 * on its own thread and reports back through handler messages that handleCustomMessage sorts by
 * what code: 0 for list loads, 3 for publishing, 5 for praise, 3001 and 3002 for deletion, 16 for
 * loaded avatar images. pendingTask works as a one-request lock: onRetry, sendReply and
 * praiseReply return early while it is set, and the result cases for 0, 3 and 5 clear it. After a
 * successful change returnResult is set, so closeActivity hands the discussion position and its
 * updated reply and praise counts back to the caller.
 */
package cn.pelranor.zsyl.qmdd.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import comment.adapter.ReplyListAdapter;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.api.JsonBeanUtil;
import app.comment.task.CommentPublishThread;
import app.comment.task.DeleteCommentThread;
import app.comment.task.PraiseCommentThread;
import app.comment.task.ReplyListThread;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.TouchTargetFinder;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageScanActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

//评论回复列表
public class DiscussReplyActivity extends NetworkTipsBaseActivity {

    /**
     * Used both as the log tag and as the page tag stored in AppState.currentPageTag.
     */
    private final String TAG = DiscussReplyActivity.class.getSimpleName();
    private boolean isLoading = false; // 上拉分页网络请求锁：true表示正在请求，防止重复加载
    MsgListView listView;//ListView控件的引用
    TextView titleView;//标题的引用
    /**
     * newsId is passed to the adapter and to CommentPublishThread; discussTitle only fills the
     * report text given to the adapter.
     */
    String newsId, discussTime, discussTitle;
    /**
     * The root discussion shown in the header. Its fields also hold the paging state (page,
     * per_page) and the loaded reply_array that ReplyListThread reads and fills.
     */
    CommentItem discuss = new CommentItem();
    /**
     * Position of this discussion in the caller's list, sent back unchanged so the caller knows
     * which row to update.
     */
    int discussPos;
    /**
     * Set while a request thread is running and cleared by its result case, which blocks
     * overlapping reload, reply and praise requests.
     */
    Thread pendingTask;
    ReplyListAdapter adapter;
    InputMethodManager inputMethodManager;
    Dialog progressDialog;
    ReplyListAdapter.ReplyHeaderHolder headerHolder;
    CommentInputHelper inputBar;

    int discussType = 0;
    /**
     * Who the next reply answers: null or discuss means the root discussion, otherwise a reply
     * taken from adapter.items.
     */
    CommentItem replyTarget;
    View headerView;
    /**
     * False while the list is being scrolled, so arriving avatar bitmaps are deferred instead of
     * set during the scroll.
     */
    boolean scrollIdle = true;

    //页面是否刷新新数据
    @Override
    protected boolean closeActivity(boolean logout) {
        // returnResult is only set after a successful praise, reply or delete, so leaving without
        // changes sets no result.
        if (returnResult) {
            Intent intent = new Intent();
            intent.putExtra("discuss_pos", discussPos);
            intent.putExtra("reply_total", discuss.message_num);
            intent.putExtra("zan_total", discuss.agree_num);
            setResult(Activity.RESULT_OK, intent);
        }
        // With logout true the result is still set but the activity is not finished here.
        if (!logout)
            finish();
        return true;
    }

    @Override
    public void LoginClick(View view) {
        if (view.getId() == R.id.back)
            closeActivity(false);
    }

    @Override
    public void handleCustomMessage(Message msg) {

        AppState.logEvent(TAG, msg.what + " clubdiscussinfo  page=" + TAG);
        switch (msg.what) {
            case 1:
                adapter.refreshData();
                break;
            case 11:
                if (progressDialog != null)
                    progressDialog.dismiss();
                DateTimeUtils.showToastText(this, (String) msg.obj);
                break;
            case 16:
                //判断ListView的滚动状态
                if (scrollIdle) {

                    // The loaded avatar arrives as msg.obj with its URL in the data bundle. The
                    // bitmap is set only if the view's tag still equals that URL, since a recycled
                    // row may have moved on to another image.
                    ImageView avatarView = (ImageView) msg.obj;

                    String url = msg.getData().getString("url");
                    if (avatarView != null && avatarView.getTag().equals(url)) {

                        if (ImageCache.bitmapCache.get(url) != null)
                            avatarView.setImageBitmap(ImageCache.bitmapCache.get(url));
                    }
                } else {
                    // While scrolling, the adapter is only marked as changed; resumeLoading is
                    // called once the scroll goes idle.
                    adapter.dataChanged = true;
                }
                break;
            case 5://点赞
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Praise result: arg1 0 means success, and arg2 is the tag given to praiseReply,
                // -1 for the header discussion or else an index into adapter.items.
                pendingTask = null;
                if (msg.arg1 == 0) {
                    returnResult = true;

                    if (msg.arg2 == -1) {
                        discuss.addAgree_num();
                        // The local user's name is appended to the praise list only while the text
                        // is shorter than 15 characters, joined with "、" when it is not empty. For
                        // example "" becomes stringG and "AB" becomes "AB、" plus stringG, while a
                        // 15-character list stays as it is.
                        discuss.zan_array = discuss.zan_array.length() < 15 ? discuss.zan_array + (discuss.zan_array.length() > 0 ? "、" : "") + AppState.stringG
                                : discuss.zan_array;
                        adapter.updateHeader(headerView, -1, discuss);

                    } else if (msg.arg2 < adapter.items.size()) {

                        adapter.items.get(msg.arg2).addAgree_num();
                        adapter.refreshData();

                    }
                }
                // Shows the server's message when one came back, otherwise a fallback timeout
                // text.
                if (msg.obj != null && ((String) msg.obj).length() > 0)
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                else
                    DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);

                break;

            case 2:
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            case 3:
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Publish result: only arg2 1 together with arg1 0 counts as success, which clears
                // the reply target and input box and reloads from page 1.
                pendingTask = null;
                if (msg.arg2 == 1) {
                    if (msg.arg1 == 0) {
                        //回复成功
                        returnResult = true;
                        replyTarget = null;
                        inputBar.resetInput();
                        //刷新列表
                        onRetry();
                    }
                }
                DateTimeUtils.showToastText(this, (String) msg.obj);
                break;
            case 3002:
                if (progressDialog != null)
                    progressDialog.dismiss();
                DateTimeUtils.showErrorToast(this, msg.obj.toString());
                if (msg.arg1 == 0) {

                    if (adapter.popupWindow != null) {
                        adapter.popupWindow.dismiss();
                        adapter.popupWindow = null;
                    }
                    // If the deleted item is the root discussion itself, the result carries del=1
                    // with the counts so the caller can drop it.
                    if (msg.getData().getString("discuss_id").equals(discuss.id)) {
                        Intent intent = new Intent();
                        intent.putExtra("discuss_pos", discussPos);
                        intent.putExtra("reply_total", discuss.message_num);
                        intent.putExtra("zan_total", discuss.agree_num);
                        intent.putExtra("del", 1);
                        setResult(Activity.RESULT_OK, intent);

                    }
                    returnResult = true;
                    // onRetry returns early while pendingTask is set, so the reload is skipped if
                    // another request is still running.
                    onRetry();//重新加载评论列表
                }
                break;
            case 3001:
                // Delete request raised from the adapter with the item id in msg.obj; the thread
                // answers with what 3002.
                progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
                new DeleteCommentThread(handler, 3002, discussType, msg.obj.toString()).start();
                break;
            case 10:
                // Copies the reply total from arg1; the title and header are not redrawn here.
                discuss.message_num = msg.arg1;
                //头部回复数量
                break;
            case 0:
                // A failed load (arg1 not 0) leaves the list as it is but still ends the spinner,
                // the refresh and the paging lock below.
                if (msg.arg1 == 0) {
                    // With arg2 1 the loaded replies are added to the list and the header and
                    // reply-count title are redrawn; any other arg2 replaces the list with the
                    // loaded replies.
                    if (msg.arg2 == 1) {
                        adapter.addReplies(discuss.reply_array);
                        adapter.updateHeader(headerView, -1, discuss);
                        titleView.setText(getString(R.string.comment_reply_total_show, DateTimeUtils.formatCount(discuss.message_num)));
                    } else
                        adapter.setReplies(discuss.reply_array);
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Releases the paging lock set in onScrollStateChanged so the next scroll to the
                // bottom can load another page.
                isLoading = false;
                listView.completeRefresh(true);
                // With replies the list state is shown; an empty list shows the no-data text when
                // zan_array is not null, and state 1 otherwise.
                if (adapter.items.size() > 0)
                    showState(0);
                else if (discuss.zan_array != null)
                    showStateWithTextRes(2, R.string.no_data);
                else
                    showState(1);
                pendingTask = null;
                break;
        }
    }


    @Override
    public void onRetry() {
        // A running request blocks the reload, and no spinner is shown for it.
        if (pendingTask != null)
            return;

        //显示滚轮
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Reloads from the first page; paging later sets page from the current item count.
        discuss.page = 1;
        pendingTask = new ReplyListThread(discuss, handler, 0);
        pendingTask.start();

    }

    private View.OnTouchListener onTouchListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On a touch-down while a view has focus, the keyboard is hidden and the touch
                    // is consumed, so that tap does not also act on the list.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && DiscussReplyActivity.this.getCurrentFocus() != null
                            && DiscussReplyActivity.this.getCurrentFocus().getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(DiscussReplyActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        return true;
                    }
                    return false;
                }
            };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hideKeyboardOnTouch is reset on every event; for this screen the keyboard is hidden
        // below through inputBar.
        hideKeyboardOnTouch = false;
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Hide the input bar's keyboard when the touch lands outside it.
            View target = TouchTargetFinder.findTouchTarget(
                    this, (int) ev.getX(), (int) ev.getY());
            // handleTouch decides whether the touched view belongs to the input bar; only when it
            // returns false is the keyboard closed, using the token of the touched view.
            if (target != null && inputBar != null
                    && !inputBar.handleTouch(target, ev)) {
                inputBar.hideKeyboard(target.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int data, Intent intent) {
        super.onActivityResult(requestCode, data, intent);

        // Results without RESULT_OK or without data are ignored.
        if (data == RESULT_OK && intent != null) {
            switch (requestCode) {
                case 1003:
                    // Request 1003 returns a list of picture paths, sent at once as a picture
                    // reply (content type 2).
                    if (intent.getStringArrayListExtra("pic") != null && intent.getStringArrayListExtra("pic").size() > 0) {
                        sendReply(2, "", intent.getStringArrayListExtra("pic"));
                    }
                    break;
                case 1004:
                    // Request 1004 returns one picture path, which is first opened in
                    // ShowImageScanActivity; its answer comes back as request 1005.
                    String path = FormatUtils.nullToEmpty(intent.getStringExtra("pic"));
                    if (path.trim().length()>0) {
                        Intent i = new Intent();
                        i.setClass(this, ShowImageScanActivity.class);
                        i.putExtra("path", path);
                        startActivityForResult(i, 1005);
                    }
                    break;
                case 1005:
                    String img =FormatUtils.nullToEmpty(intent.getStringExtra("pic_cut"));
                    if (img.trim().length() > 0) {

                        // pic_cut holds comma-separated paths, for example "a.jpg,b.jpg" becomes
                        // the two-item list a.jpg and b.jpg, sent as one picture reply.
                        sendReply(2, "", TextHelper.splitToList(img, ",", true));
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two header layouts, the list content and the bottom bar must all be added before
        // initViews, which looks up views from each of them.
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.club_discuss_detail);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        addBottomView(R.layout.club_discuss_reply_bottom);
        AppState.currentPageTag = TAG;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the adapter's resources, closes any popup left open by the input bar and detaches
        // the list rows.
        adapter.release();
        inputBar.dismissPopup();
        listView.removeAllViewsInLayout();
    }

    public void sendReply(int contentType, String content, ArrayList<String> imgPaths) {
        if (pendingTask != null)
            return;
        if (progressDialog != null)
            progressDialog.dismiss();
        // Without a chosen target, the reply goes to the root discussion.
        replyTarget = replyTarget != null ? replyTarget : discuss;
        progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Content type 0 or 1 comes from the input bar and 2 from picked pictures; the result
        // arrives as what 3.
        pendingTask = new CommentPublishThread(discussType, contentType, content, imgPaths, newsId, replyTarget, handler, 3, 0, 10);
        pendingTask.start();
    }

    public void praiseReply(int tag) {
        // tag -1 praises the header discussion; any other tag must be a valid index into
        // adapter.items, and a larger tag is ignored.
        if (pendingTask != null || tag >= adapter.items.size())
            return;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // The type sent is discuss.type from the discussion data, not discussType from the intent.
        pendingTask = new PraiseCommentThread(
                discuss.type, tag == -1 ? discuss.id : adapter.items.get(tag).getId(),
                tag, handler, 5);
        pendingTask.start();
    }

    public void initViews() {
        Intent intent = getIntent();
        newsId = intent.getStringExtra("news_id");
        discussTime = intent.getStringExtra("time");
        discussTitle = intent.getStringExtra("discuss_title");
        discussType = intent.getIntExtra("type", 0);
        discussPos = intent.getIntExtra("discuss_pos", 0);

        // Fills the root discussion from the JSON string passed by the caller.
        JsonBeanUtil.populateFromJsonString(intent.getStringExtra("discuss_info"), discuss);

        // A discussion without an id cannot be loaded, so the activity is finished.
        if (FormatUtils.nullToEmpty(discuss.id).length() == 0)
            finish();

        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText("");
        headerView = findViewById(R.id.discuss_list_item);
        headerView.setBackgroundColor(Color.WHITE);
        headerHolder = new ReplyListAdapter.ReplyHeaderHolder();
        headerHolder.avatarView = (MyImageView) headerView.findViewById(R.id.discuss_img);
        headerHolder.nameView = (TextView) headerView.findViewById(R.id.discuss_name);
        headerHolder.timeView = (TextView) headerView.findViewById(R.id.discuss_time);
        headerHolder.contentView = (TextView) headerView.findViewById(R.id.discuss_content);
        headerHolder.agreeNumView = (TextView) headerView.findViewById(R.id.discuss_agree_num);
        headerHolder.moreView = (MyImageView) headerView.findViewById(R.id.discuss_more);
        headerHolder.replyAllButton = (Button) headerView.findViewById(R.id.discuss_reply_all);
        headerHolder.replyAllToView = (MyImageView) headerView.findViewById(R.id.discuss_reply_all_to);
        headerHolder.replyButton = (Button) headerView.findViewById(R.id.discuss_reply);
        headerHolder.praiseButton = (Button) headerView.findViewById(R.id.discuss_praise);
        headerHolder.praiseAllButton = (Button) headerView.findViewById(R.id.discuss_praise_all);
        // The header keeps its praise area but hides its reply buttons, since replying to the root
        // is done through the bottom bar.
        headerView.findViewById(R.id.discuss_praise_view).setVisibility(View.VISIBLE);
        headerHolder.replyButton.setVisibility(View.GONE);
        headerHolder.replyAllButton.setVisibility(View.GONE);
        headerHolder.replyAllToView.setVisibility(View.GONE);
        headerView.setTag(headerHolder);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        //底部栏和弹窗控制
        LinearLayout buttomBar = (LinearLayout) findViewById(R.id.club_discuss_reply_bottom);

        // The bottom bar submits typed content as type 0 or 1; both are passed straight to
        // sendReply with no pictures.
        inputBar = new CommentInputHelper(this, buttomBar, inputMethodManager, progressDialog,
                new CommentInputHelper.CommentSubmitListener() {
                    @Override
                    public void onCommentSubmit(int type, String content) {
                        if (type == 0) {
                            sendReply(0, content, null);
                        } else if (type == 1) {
                            sendReply(1, content, null);
                        }
                    }
                });


        listView = (MsgListView) findViewById(R.id.refresh_listview);

        adapter = new ReplyListAdapter(this, newsId, discussType, handler, new ItemClickListener() {
            @Override
            public void onItemClick(int location, int id) {
                // id -1 means the header row and any other id is an index into adapter.items;
                // location 1 is praise and 2 opens the input bar to reply to that row.
                if (id == -1) {
                    switch (location) {
                        case 1:
                            praiseReply(id);
                            break;
                        case 2:
                            replyTarget = discuss;
                            inputBar.showEditBar();
                            break;
                    }
                } else if (id < adapter.items.size())
                    switch (location) {
                        case 1:
                            praiseReply(id);
                            break;
                        case 2:
                            replyTarget = adapter.items.get(id);
                            inputBar.showEditBar();
                            break;
                    }
            }
        }, discussType == 1 ? 4 : 15,
                getString(R.string.repot_comment, discussTitle),
                true);
        listView.setAdapter(adapter);
        // The list stays hidden until a load result calls showState.
        listView.setVisibility(View.GONE);

        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is ignored while a request is running.
                if (pendingTask == null)
                    onRetry();
            }

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollIdle is true only in the idle state; going idle also resumes the image
                // loading the adapter deferred.
                scrollIdle = false;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollIdle = true;
                    adapter.resumeLoading();
                }

                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    AppState.logEvent(TAG, discuss.message_num + " size=" +
                            adapter.items.size());
                    // Stops when a page is already loading or every reply counted in message_num
                    // is already in the list.
                    if (isLoading || discuss.message_num <=
                            adapter.items.size())
                        return;
                    isLoading = true;
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressDialog = DialogUtil.showWaitDialogWithMessage(DiscussReplyActivity.this, "");
                    // The next page follows from the item count: with 20 items and per_page 10,
                    // page is 20 / 10 + 1 = 3.
                    discuss.page = adapter.items.size() /
                            discuss.per_page + 1;
                    pendingTask = new ReplyListThread(discuss, handler, 0);
                    pendingTask.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The header avatar uses the adapter's image request so it loads the same way as the list
        // rows.
        headerHolder.avatarView.imageLoader = new ImageRequest(this, adapter.imageRequest).into(headerHolder.avatarView);

        adapter.updateHeader(headerView, -1, discuss);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnTouchListener(onTouchListener);
        // With message_num at -1 the paging check (-1 <= item count) stays true, so scrolling
        // cannot load more pages before the first load sets the real total.
        discuss.message_num = -1;
        onRetry();

    }


}
