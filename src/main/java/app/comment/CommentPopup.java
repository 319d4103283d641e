/*
 * Shows a full-screen comment overlay for one news item: the constructor inflates it hidden into
 * the given RelativeLayout, and show() and the close views toggle it. Comments load page by page
 * into a CommentAdapter, and the user can post, reply, praise or delete. Every network call runs
 * on a background thread, and the thread reports back through handler messages whose what codes
 * drive the UI updates. loadComments, postComment and deleteComment each start only while
 * requestThread is null, and handler cases 3, 4 and 5 reset it. setNewsInfo must run, either
 * directly or through the longer constructor, before any comments load.
 */
package app.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentInfo;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.comment.task.CommentListThread;
import app.comment.task.CommentPublishThread;
import app.comment.task.DeleteCommentThread;
import app.comment.task.PraiseCommentThread;
import app.ui.SharedState;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.TouchTargetFinder;
import comment.adapter.CommentAdapter;
import app.text.FormatUtils;

import java.util.ArrayList;

public class CommentPopup implements View.OnClickListener {
    Activity activity;
    PopupWindow popup;
    CommentAdapter commentAdapter;
    public TextView commentNum;//评论数
    ListView commentList;//评论列表
    InputMethodManager inputManager;//输入法管理器
    /**
     * Holds the request in flight, and while it is non-null new list, post and delete requests are
     * silently dropped. Handler cases 3, 4 and 5 clear it.
     */
    Thread requestThread;//正在请求的线程
    Dialog progressDialog;
    /**
     * Shared with CommentListThread, which reads type, news_id and page from it; discuss_total and
     * the open/close settings are written back here.
     */
    CommentInfo info = new CommentInfo();//当前新闻的评论信息
    View parentLayout;

    View popView, inputView;//inputView 评论部分的view
    TextView closeNotify;
    View etContainer;
    public EditText commentEt;//评论输入框
    Button sendButton;//发送按钮
    SelectCallback commentListener;

    public CommentPopup(Activity activity, RelativeLayout parentLayout, InputMethodManager inputManager, Dialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.parentLayout = parentLayout;
        this.inputManager = inputManager;
        // findView must run after this inflation, since every view it wires is looked up inside
        // popView.
        popView = LayoutInflater.from(activity).inflate(R.layout.comment_popview, null);
        popView.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_90));
        popView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parentLayout.addView(popView, params);
        findView();
    }

    /**
     * Setting the news info here clears the list and starts loading page 1 as soon as the popup is
     * built.
     */
    public CommentPopup(Activity activity, RelativeLayout parentLayout, int news_type, String news_id, String news_title, InputMethodManager inputManager, Dialog progressDialog) {
        this(activity, parentLayout,inputManager, progressDialog);
        setNewsInfo(news_type, news_id, news_title);
    }

    public void setNewsInfo(int news_type, String news_id, String news_title) {
        info.type = news_type;
        info.news_id = news_id;
        info.news_title = news_title;
        // Clearing first keeps comments from a previous article off screen while page 1 of the new
        // one loads.
        commentAdapter.clear();
        loadComments(true);
    }

    public void setListener(SelectCallback listener){
        this.commentListener = listener;
    }
    /**
     * open_comment == 1 means posting is allowed; refreshState swaps the input row for the closed
     * notice otherwise.
     */
    public void setCommentConfig(int open_comment, String close_notify) {
        info.open_comment = open_comment;
        info.close_notify = close_notify;
        refreshState();
    }

    /**
     * Returns true when the overlay is visible and the touch lands inside the input area, or when
     * the touched view is any EditText or has the send button's id. A null view yields false
     * unless the first condition holds.
     */
    public boolean shouldInterceptTouch(View v, MotionEvent ev) {
        boolean interceptInput = v != null && (v instanceof EditText || v.getId() == sendButton.getId());
        if (popView.getVisibility() == View.VISIBLE && TouchTargetFinder.isTouchInView(inputView, ev))
            return true;

        return interceptInput;
    }

    public boolean isShowing() {
        return popView.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard(IBinder token) {
        // isActive guards the call so nothing is sent when the input method is not in use.
        if (token != null && inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void findView() {
        //隐藏按钮
        popView.findViewById(R.id.commemt_show).setOnClickListener(this);
        popView.setOnClickListener(this);

        commentNum = (TextView) popView.findViewById(R.id.comment_num);
        commentList = (ListView) popView.findViewById(R.id.comment_list);

        commentNum.setText(activity.getString(R.string.comment_num, "0"));
        //输入框布局
        inputView = popView.findViewById(R.id.et_view);
        closeNotify = (TextView) popView.findViewById(R.id.comment_close_notify);
        closeNotify.setVisibility(View.GONE);
        etContainer = popView.findViewById(R.id.comment_et_view);
        commentEt = (EditText) popView.findViewById(R.id.comment_et);
        sendButton = (Button) popView.findViewById(R.id.comment_send);
        sendButton.setOnClickListener(this);


        // The callback gets an action code and a list position. Positions at or past the end of
        // the list are ignored, so a stale tap after a reload does nothing.
        commentAdapter = new CommentAdapter(activity, handler, new ItemClickListener() {
            @Override
            public void onItemClick(int code, int data) {
                if (data < commentAdapter.items.size()) {
                    switch (code) {
                        case 1://删除评论
                            deleteComment(data);
                            break;
                        case 2://回复评论
                            // Remembered as the reply target and passed to the next postComment;
                            // handler case 3 clears it after a successful post.
                            selectedComment = commentAdapter.items.get(data);
                            break;
                        case 3://点赞

                            validatePosition(data);
                            break;
                    }
                }
            }
        }, 7, false);
        // On every scroll state change, reaching the last row asks for the next page. A load
        // already in flight makes loadComments drop the call, so repeated flings don't stack
        // requests.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到最后一项时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadComments(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        commentList.setAdapter(commentAdapter);

    }

    private void validatePosition(int postion) {
        if (postion < 0 || postion >= commentAdapter.items.size()) {
            return;
        }
    }

    /**
     * Posting is allowed only when comments are open and nothing is pending. The numbers 3, 4 and
     * 10 match the handler cases for post result, list refresh and count change.
     */
    public void postComment(int type, String content, ArrayList<String> images) {
        if (info != null && info.open_comment == 1 && requestThread == null) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            requestThread = new CommentPublishThread(info.type, type, content, images, info.news_id,
                    selectedComment, handler, 3, 4, 10);
            requestThread.start();
        }
    }

    public void deleteComment(int position) {
        // Requires a non-zero comment total, no pending request and a position inside the current
        // list; otherwise the tap is ignored without feedback.
        if (info != null && info.discuss_total != 0 && requestThread == null && position < commentAdapter.items.size()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            requestThread = new PraiseCommentThread(info.type, commentAdapter.items.get(position).getId(), position, handler, 5);
            requestThread.start();
        }
    }

    public void hidePopup() {
        // The adapter's own popup is released before the popup field is dismissed and dropped. The
        // null check makes a repeated call harmless.
        commentAdapter.releasePopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void loadComments(boolean isrefresh) {
        if (info == null)
            return;
        if (requestThread == null) {
            if (progressDialog != null) {
                progressDialog.show();
            }

            // The next page is one past the pages already held, rounding up. With 25 items and
            // per_page 10, (25 + 9) / 10 + 1 = 4; with 20 items it is 29 / 10 + 1 = 3. per_page
            // must be non-zero or the division throws.
            info.page = isrefresh ? 1 : (commentAdapter.items.size() + info.per_page - 1) / info.per_page + 1;
            requestThread = new CommentListThread(info, handler, 4, 10);
            requestThread.start();
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the popup, so view
     * updates in these cases run there. Any exception in a case is caught and printed, so one bad
     * message does not take the screen down.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0://处理各种错误
                        // The dialog reference is also dropped here, so later requests and
                        // messages no longer show or dismiss it.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (msg.getData() != null) {
                            // A non-empty msg_phone string is rendered as HTML; otherwise msg.obj
                            // is shown as plain text.
                            String mPhoneIp = FormatUtils.nullToEmpty(msg.getData().getString("msg_phone", ""));
                            if (mPhoneIp.length() > 0) {
                                DateTimeUtils.showToast(activity, Html.fromHtml(mPhoneIp));
                            } else {
                                DateTimeUtils.showToastText(activity, (String) msg.obj);
                            }
                        } else {
                            DateTimeUtils.showToastText(activity, (String) msg.obj);
                        }
                        break;
                    case 1://清理列表
                        commentAdapter.clear();
                        break;
                    case 2://关闭进度框
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 3://发表评论完成
                        // arg2 == 1 with arg1 == 0 clears the input and reply target but keeps
                        // requestThread set, which suggests a list refresh follows on 4. Any other
                        // combination ends the request here.
                        if (msg.arg2 == 1 && msg.arg1 == 0) {//清空评论数据
                            selectedComment = null;
                            commentEt.setText("");
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            requestThread = null;
                        }
                        DateTimeUtils.showToastText(activity, (String) msg.obj);
                        break;
                    case 4://刷新评论
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        requestThread = null;
                        if (msg.obj != null) {
                            ArrayList<CommentItem> commentItems = (ArrayList<CommentItem>) msg.obj;
                            // arg1 == 1 marks a fresh first page that replaces the list; other
                            // values append a further page.
                            if (msg.arg1 == 1) {//重新设置数据
                                commentAdapter.setItems(commentItems);
                            } else {//添加数据
                                commentAdapter.addItems(commentItems);
                            }
                        }
                        break;
                    case 10://评论数改变
                        // The new total also goes to the listener, so the host screen can show the
                        // same count.
                        info.discuss_total = msg.arg1;
                        commentNum.setText(activity.getString(R.string.comment_num, String.valueOf(info.discuss_total)));
                        if(commentListener != null){
                            commentListener.onIndexSelected(info.discuss_total);
                        }
                        break;
                    case 3001:
                        // The string form of msg.obj is passed as the comment id. The thread
                        // replies with 3002, and requestThread is neither checked nor set for it.
                        new DeleteCommentThread(handler, 3002, info.type, msg.obj.toString()).start();
                        break;
                    case 3002:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // arg1 == 0 is success: the adapter's item popup is closed and the list is
                        // reloaded from page 1 so the removed comment disappears.
                        if (msg.arg1 == 0) {
                            if (commentAdapter.popup != null) {
                                commentAdapter.popup.dismiss();
                                commentAdapter.popup = null;
                            }
                            loadComments(true);
                        }
                        DateTimeUtils.showToastText(activity, msg.obj.toString());
                        break;
                    case 5://点赞完成
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // arg2 carries the list position; the praise is applied only on success
                        // and while that position still exists.
                        if (msg.arg1 == 0 && msg.arg2 < commentAdapter.items.size()) {
                            commentAdapter.onPraise(msg.arg2);
                        }
                        // An empty or missing server message falls back to a stock resource
                        // string.
                        if (msg.obj != null && ((String) msg.obj).length() > 0) {
                            DateTimeUtils.showToastText(activity, (String) msg.obj);
                        } else {
                            DateTimeUtils.showToastResourceShort(activity, R.string.link_outtime2);
                        }
                        requestThread = null;
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void refreshState() {
        // Input is shown only when the shared mode is 1 and the article allows comments. Otherwise
        // the notice appears with close_notify, or SharedState.label when that is null, and the
        // keyboard is hidden.
        if (SharedState.mode == 1 && info.open_comment == 1) {
            closeNotify.setVisibility(View.GONE);
            etContainer.setVisibility(View.VISIBLE);
        } else {
            closeNotify.setVisibility(View.VISIBLE);
            etContainer.setVisibility(View.GONE);
            closeNotify.setText(info.close_notify == null ? SharedState.label : info.close_notify);
            hideKeyboard(closeNotify.getWindowToken());
        }
    }

    public void show() {
        popView.setVisibility(View.VISIBLE);
    }

    public void onActivityResult(int requestCode, Intent data) {
        // Only request 1045 is handled. Missing extras default to 0, so an absent discuss_pos
        // targets the first item and an absent del means no removal.
        switch (requestCode) {
            case 1045:
                int pos = data.getIntExtra("discuss_pos", 0);
                int reply = data.getIntExtra("reply_total", 0);
                int zan = data.getIntExtra("zan_total", 0);
                int del = data.getIntExtra("del", 0);
                if (del == 1 && commentAdapter.items.size() > pos) {
                    commentAdapter.items.remove(pos);
                    commentAdapter.notifyDataSetChanged();
                } else if (commentAdapter.items.size() > pos) {
                    // Counts are written back and the list redrawn only when either value changed,
                    // which saves needless redraws.
                    if (reply != commentAdapter.items.get(pos).getMessage_num() || zan != commentAdapter.items.get(pos).getAgree_num()) {
                        commentAdapter.items.get(pos).setMessage_num(reply);
                        commentAdapter.items.get(pos).setAgree_num(zan);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
        }
    }

    /**
     * 当前点击的评论item
     */
    CommentItem selectedComment;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.comment_send:
                // The text is trimmed, so input made only of spaces counts as empty and just shows
                // a prompt toast.
                String content = commentEt.getText().toString().trim();
                if (content.equals("")) {
                    DateTimeUtils.showToastText(activity, activity.getString(R.string.input_comment_please));
                } else {
                    if (activity.getCurrentFocus().getWindowToken() != null) {
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Type 0 and no images make this a text-only post, sent as a reply when
                    // selectedComment is set.
                    postComment(0, content, null);
                }
                break;
            // Both ids hide the overlay without touching the loaded list, so show() later displays
            // the same comments.
            case R.id.commemt_show:
            case R.id.comment_view:
                popView.setVisibility(View.GONE);
                break;
        }
    }

}
