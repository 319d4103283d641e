/*
 * Shows one mood post in full and lets the user like it, comment or reply, delete it or its
 * comments, change its visibility or report it. onCreate fills the xqInfo bean from Intent extras
 * and binds it at once, then onRetry starts MoodDetailThread, whose message 0 rebinds the page.
 * Each action runs on a worker thread or background request and posts a numbered message to
 * handler, which handleCustomMessage processes on the UI thread. workThread guards the threaded
 * actions so that only one runs at a time, and returnResult makes closeActivity hand the post id
 * back to the caller.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.list.CommentListViewAdapter;
import app.list.PicGridAdapter;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.MoodApi;
import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.xq.DelMoodCommentThread;
import app.xq.DelMoodThread;
import app.xq.MoodDetailThread;
import app.text.BackgroundTaskRunner;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.report.task.ApplyReportThread;
import app.ui2.ItemClickListener;
import app.ui2.LinkRouter;
import app.ui2.VideoThumbnailUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.AutoLinkTextView;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.fwpt.FwptScrollView;
import cn.pelranor.zsyl.qmdd.fwpt.VideoPlaying;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.SListView;
import cn.pelranor.zsyl.qmdd.xq.bean.XqApproveInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class XqInfoActivity extends NetworkTipsBaseActivity {
    /**
     * Recreated on every bindInfo call; its items list is the bean's own comment list, so messages
     * 2 and 24 change xqInfo's comments too.
     */
    CommentListViewAdapter commentAdapter;
    /**
     * Grid adapter used only when the post has more than one picture; it is built in onCreate with
     * picOptions and filled in bindInfo.
     */
    public PicGridAdapter picAdapter;
    ImageRequest2 picOptions; // thumbnails of the picture grid and the link image
    /**
     * Used as the log tag and stored as AppState.currentPageTag in onResume.
     */
    private String tag = XqInfoActivity.class.getSimpleName();
    int position;
    /**
     * Filled from Intent extras in onCreate, passed to MoodDetailThread in onRetry, and read by
     * the worker runnables as well as the UI code.
     */
    XqInfo xqInfo = new XqInfo();
    EditText commentEdit;
    InputMethodManager inputMethodManager;
    TextView replyToView;
    TextView remindView;

    FwptScrollView scrollView;
    MyImageView friendIcon;
    TextView friendName;
    Button deleteButton;
    TextView timeText;
    TextView addrText;
    TextView zanText;
    MyImageView webImage;
    /**
     * Guards the threaded actions: they start only when this is null, and the runnable or its
     * result message sets it back to null when finished.
     */
    Thread workThread;
    /**
     * Set from arg1 and arg2 of message 20; message 20 sent by the reply button carries the post
     * id and -1.
     */
    int replyGroupPos = 0, replyChildPos = 0;
    /**
     * Cache-key list given to the single-picture loader and to the no-SD-card placeholder;
     * onDestroy recycles the bitmaps it keys.
     */
    ArrayList picPaths = new ArrayList();
    /**
     * Value sent to MoodApi.like: 1 when liking and 0 when unliking, chosen in LoginClick from
     * approvedState.
     */
    int approveAction = 0;
    /**
     * Either empty, which means a comment on the post itself, or a string of the form id-name. For
     * example, "12-Tom" sends gfid "12" to MoodApi.comment and shows "Tom" in the reply label.
     */
    String replyTarget = "";
    SListView commentList;
    AutoLinkTextView contentText;
    TextView webTitle, webContent;
    View webLayout;
    View picOverlay;
    MyImageView singlePicView, videoIcon;
    SGridView picGrid;
    MyImageView zanButton, replyButton;
    View zanLayout, zanLine;
    /**
     * Like state read from the local XqDatabase in onCreate, before the server's detail arrives.
     */
    private int initialApproved;
    private ImageRequest2 imageOptions;
    /**
     * Created lazily once; showApproves wraps it with CharacterStyle.wrap for each name, because
     * attaching the same span object again would only move its single range.
     */
    private ForegroundColorSpan blueSpan;
    /**
     * Copy of xqInfo.getApproved(); LoginClick compares it with 0, 1 and 2 to choose
     * approveAction.
     */
    private double approvedState;
    // 点赞/取消点赞
    public Runnable approveRunnable = new Runnable() {
        // Runs on workThread. When the server accepts the like or unlike, it sets returnResult,
        // changes the bean's approve list to match, stores the new state and posts message 17 to
        // redraw the names. A failure posts message 1, which shows the default timeout toast.
        @Override
        public void run() {
            if (MoodApi.like(AppState.userId, xqInfo.getF_xqid(), approveAction)) {
                returnResult = true;
                // Only the like branch uses this entry; it stands for the current user in the
                // approve list.
                XqApproveInfo approve = new XqApproveInfo();
                approve.setGfid(AppState.userId);
                approve.setNich(AppState.userName);
                // When unliking, the user's own entry is removed only if the bean still records a
                // like. This keeps the name list in step with the state stored on the next line.
                if (approveAction == 0) {
                    if (xqInfo.getApproved() == 1) {
                        removeApprove(-1);
                    }
                } else if (approveAction == 1) {
                    xqInfo.getApproves().add(approve);
                }
                xqInfo.setApproved(approveAction);
                handler.sendMessage(handler.obtainMessage(17));
            } else {
                handler.sendMessage(handler.obtainMessage(1));
            }
            // Cleared last, so another like or comment can start only after this request has
            // finished.
            workThread = null;
        }
    };
    // 评论
    public Runnable commentRunnable = new Runnable() {
        // Runs on workThread. The text in commentEdit is sent to the post, addressed to the id
        // part of replyTarget, or to "0" when no one is being replied to. A success (error 0)
        // posts message 2 with the returned comment; any other result posts message 1 with the
        // server's error text.
        @Override
        public void run() {
            String comment = commentEdit.getText().toString().trim();
            AppState.logEvent(tag, comment + "comment =" + xqInfo.getF_xqid() + " ttt_gfid=" + replyTarget);
            // The id is the text before the first "-". An empty replyTarget has no dash, so the
            // default "0" stays.
            int index = replyTarget.indexOf("-");
            String gfid = "0";
            if (index != -1) {
                gfid = replyTarget.substring(0, index);
            }
            XqCommentInfo retComment = MoodApi.comment(AppState.userId, xqInfo.getF_xqid(), gfid, comment);
            if (retComment.error == 0) {
                returnResult = true;
                handler.sendMessage(handler.obtainMessage(2, retComment));
            } else {
                handler.sendMessage(handler.obtainMessage(1, retComment.errorMsg));
            }
            // Reset whether the request worked or failed, so the next comment goes to the post
            // unless message 20 sets a new target.
            replyTarget = "";
            workThread = null;
        }
    };
    PopupWindow sharePopup;
    View chatToolBar;
    private Button sendButton;

    // 删除点赞 采用点赞为0的方式
    private void removeApprove(int mode) {
        if (mode == -1) {
            int size = xqInfo.getApproves().size();
            for (int i = 0; i < size; i++) {
                if (xqInfo.getApproves().get(i).getGfid() == AppState.userId) {
                    xqInfo.getApproves().remove(i);
                    break;
                }
            }
        }
    }

    // 显示朋友圈点赞内容
    private void showApproves() {
        // Joins all liker names with "、", colours each name blue and attaches a click span to it,
        // and sets the bean to liked if the current user is among them. With no likes, the whole
        // block is hidden.
        int size = xqInfo.getApproves().size();
        if (size > 0) {
            if (blueSpan == null) {
                blueSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.blue_428dde));
            }
            zanLayout.setVisibility(View.VISIBLE);
            String con = "";
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    con = con + "、";
                }
                con = con + xqInfo.getApproves().get(i).getNich();
                if (xqInfo.getApproves().get(i).getGfid() == AppState.userId) {
                    xqInfo.setApproved(1);
                }
            }
            SpannableString sp = new SpannableString(con);
            int spanStart = 0;
            // Reading index 0 is valid because size > 0 was checked above.
            int spanEnd = xqInfo.getApproves().get(0).getNich().length();
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    // Adding 1 skips the one-character separator. For the names "Ann" and "Bo" the
                    // text is "Ann、Bo": the first range is 0 to 3, and the second starts at 4 and
                    // ends at 6.
                    spanStart = spanEnd + 1;
                    spanEnd = spanStart + xqInfo.getApproves().get(i).getNich().length();
                }
                sp.setSpan(CharacterStyle.wrap(blueSpan), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int position = i;
                // The click only writes a log line with the liker's id and name; position is
                // captured as a final copy of the loop index.
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        AppState.logEvent(tag,
                                xqInfo.getApproves().get(position).getGfid() + "进入相册t   gfid=" + xqInfo.getApproves().get(position).getNich());
                    }
                }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            zanText.setText(sp);
        } else {
            zanLayout.setVisibility(View.GONE);
        }
    }

    // 加载头像
    private void loadFriendIcon() {
        // Relies on the loader that onCreate attaches to friendIcon, which uses 40dp image
        // options.
        friendIcon.imageLoader.resource(xqInfo.getF_nich()).url(xqInfo.getF_icon()).build();
    }

    // 图片显示
    private void showPics() {
        // Without mounted external storage, a placeholder bitmap is shown instead of the picture
        // and nothing else is loaded.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            singlePicView.setImageBitmap(ImageCache.getLocalBitmapWithKey(picPaths, cn.pelranor.zsyl.R.drawable.nosdcard_app, "nosdcard_app"));
            return;
        }
        // The target size is 150dp in pixels; at a screenScale of 3 that is 450 pixels.
        int maxPix = (int) (150 * AppState.screenScale);
        // Callers must make sure the post has at least one picture; bindInfo calls this only when
        // there is exactly one.
        String fileName = xqInfo.getPics().get(0);
        // A file ending in .mp4, in any letter case, gets the video badge and is shown through its
        // jpg thumbnail path from VideoThumbnailUtil.
        boolean isVideo = fileName.toLowerCase().endsWith(".mp4");
        if (isVideo) {
            videoIcon.setVisibility(View.VISIBLE);
            fileName = VideoThumbnailUtil.toJpgPath(fileName);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
        // The width and height from ImageCache at maxPix become the view's minimum size, so space
        // is reserved before the bitmap arrives.
        int[] size = ImageCache.getImageSize(fileName, maxPix);
        singlePicView.setMinimumWidth(size[0]);
        singlePicView.setMinimumHeight(size[1]);
        singlePicView.setVisibility(View.VISIBLE);
        singlePicView.setScaleType(ImageView.ScaleType.FIT_START);
        // The options and the loader are made once and then reused, so calling this again (from
        // message 16 or a rebind) only loads a new URL.
        if (imageOptions == null) {
            imageOptions = new ImageRequest2(maxPix, maxPix).setOriginal(true).setQuality(1).setCacheKeys(picPaths).setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
        }
        if (singlePicView.imageLoader == null) {
            singlePicView.imageLoader = new ImageRequest(this, imageOptions).into(singlePicView);
        }
        singlePicView.imageLoader.url(fileName).minSize(maxPix).build();

    }

    private void bindInfo() {
        // A gfid of 0 means no poster is known yet, for example when the Intent carried no f_gfid,
        // so nothing is drawn until the detail arrives.
        if (xqInfo.getF_gfid() == 0) {
            return;
        }
        loadFriendIcon();
        // Only the poster sees the delete button.
        if (AppState.userId == xqInfo.getF_gfid()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        int resId = R.drawable.dz_black_60x60;
        // The orange icon is used when if_praise is 1; any other value gives the black one.
        if (xqInfo.if_praise == 1) {
            resId = R.drawable.dz_orange_60x60;
        }
        zanButton.setImageResource(resId);
        friendName.setText(xqInfo.getF_nich());
        // The long-press listener is set only when there is text. It opens the popup from
        // ChannelFactory at the horizontal centre of the view's top edge, and returns true so the
        // long press is consumed.
        if (!xqInfo.getContent().equals("")) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(xqInfo.getContent());
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (xqInfo.getContent().length() == 0) {
                        return false;
                    }
                    int[] pos = DateTimeUtils.getViewLocation(v);
                    sharePopup = ChannelFactory.showDelCopyReport(XqInfoActivity.this, 14, String.valueOf(xqInfo
                            .getF_xqid()), "", xqInfo.getContent(), pos[0] + v.getWidth() / 2, pos[1], 5, handler, -1, false, false);
                    return true;
                }
            });
        }
        // 将时间分开
        String time = DateTimeUtils.getNowTime();
        String today = DateTimeUtils.normalizeDate(time);
        String timeStr = xqInfo.getF_time();
        String day = DateTimeUtils.normalizeDate(timeStr);
        // On an earlier day only the date is shown; on today's date DateUtil's relative time
        // string is used instead.
        if (!day.equals(today)) {
            timeText.setText(day);
        } else {
            timeText.setText(DateUtil.formatSmartTimeString(this, timeStr));
        }

        addrText.setText(xqInfo.getF_addr());
        remindView.setVisibility(xqInfo.getIf_remind() == 1 ? View.VISIBLE : View.GONE);
        // The link card is shown only when a web URL exists. The link image loader is created
        // once, with picOptions and the lianjie drawable as its size reference.
        if (!xqInfo.getWeb_url().equals("")) {
            webTitle.setText(xqInfo.getWeb_title());
            webContent.setText(xqInfo.getWeb_content());
            webContent.setVisibility(xqInfo.getWeb_content().length() > 0 ? View.VISIBLE : View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            if (webImage.imageLoader == null) {
                webImage.imageLoader = new ImageRequest(this, picOptions).into(webImage).size(R.drawable.lianjie);
            }
            webImage.imageLoader.url(xqInfo.getWeb_img()).build();
        }
        // Both picture views are hidden first, so a rebind with fewer pictures does not leave the
        // old view showing. More than one picture uses the grid, one uses the single view, and
        // zero shows neither.
        int picNum = xqInfo.getPics().size();
        picOverlay.setVisibility(View.GONE);
        picGrid.setVisibility(View.GONE);
        if (picNum > 1) {
            picAdapter.setData(xqInfo.getPics(), false);
            picGrid.setVisibility(View.VISIBLE);
        } else if (picNum == 1) {
            picOverlay.setVisibility(View.VISIBLE);
            showPics();
        }

        int zans = xqInfo.getApproves().size();
        int comments = xqInfo.getComments().size();
        // The divider appears only when there are both likes and comments. The two rounded
        // backgrounds then have open sides, so the like box and the comment box join into one
        // block.
        zanLine.setVisibility(zans == 0 || comments == 0 ? View.GONE : View.VISIBLE);
        zanLayout.setBackgroundResource(comments == 0 ? R.drawable.rounded_gray_f9f9f9_5dp : R.drawable.rounded_gray_f9f9f9_5dp_lt_rt);
        showApproves();
        commentAdapter = new CommentListViewAdapter(this, xqInfo.getF_xqid(), handler, -1);
        commentList.setAdapter(commentAdapter);
        // The adapter shares the bean's list, so added and deleted comments stay in xqInfo too.
        commentAdapter.items = xqInfo.getComments();
        commentAdapter.notifyDataSetChanged();
        commentList.setVisibility(comments > 0 ? View.VISIBLE : View.GONE);
        commentList.setBackgroundResource(zans == 0 ? R.drawable.rounded_gray_f9f9f9_5dp : R.drawable.rounded_gray_f9f9f9_5dp_lb_rb);
        showState(0);
    }

    /**
     * Handles the onClick event for this activity.
     */
    @Override
    public void LoginClick(View v) {
        if (isDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more:
                PopupWindow pop = ChannelFactory.showBottomListCancel(this, true);
                ArrayList<String> list = new ArrayList<String>();
                // The poster gets one item that toggles visibility, labelled by whether is_show is
                // 2; everyone else gets a single Report item.
                if (AppState.userId == xqInfo.getF_gfid()) {
                    list.add(getString(xqInfo.is_show == 2 ? R.string.career_set_open : R.string.career_set_private));
                } else {
                    list.add(getString(R.string.report));
                }
                final PopupWindow tmpPopup = pop;
                ((View) pop.getContentView().findViewById(R.id.cancel_btn)).setVisibility(View.VISIBLE);
                ListView listView = (ListView) pop.getContentView().findViewById(R.id.listview);
                listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextListAdapter adapter = new TextListAdapter(this, list);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list has exactly one item, so the tapped position is not checked.
                        // The request sends the current is_show, and message 9 stores the value
                        // the server returns.
                        if (AppState.userId == xqInfo.getF_gfid()) {
                            SecureRequestParams params = new SecureRequestParams();
                            params.putInt("is_show", xqInfo.is_show);
                            params.putInt("xq_id", xqInfo.getF_xqid());
                            String url = ApiUrls.getGfimUrl("SetShowOrNot");
                            BackgroundTaskRunner.sendRequestMessage(url, params, handler, 9);
                            tmpPopup.dismiss();
                        } else {
                            //举报朋友圈
                            ApplyReportThread.startReportActivity(XqInfoActivity.this, 14, xqInfo.getF_xqid() + "", xqInfo.getContent());
                            tmpPopup.dismiss();
                        }
                    }
                });
                break;
            case R.id.xq_item_pic_o:
                // The picture viewer opens only when external storage is mounted; otherwise a
                // toast asks for an SD card.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Intent intent = new Intent();
                    intent.setClass(this, PicShowViewPagerActivity.class);
                    intent.putExtra("pre", 1);
                    intent.putExtra("f_con", xqInfo.getContent());
                    intent.putStringArrayListExtra("data", xqInfo.getPics());
                    this.startActivity(intent);
                } else {
                    DateTimeUtils.showToastText(this, getString(R.string.confirm_sdcard_exist));
                }
                break;
            case R.id.friend_web:
                LinkRouter.openWebLink(this, xqInfo.getWeb_url());
                break;
            case R.id.btn_zan:
                approvedState = xqInfo.getApproved();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // States 0 and 2 mean like, 1 means unlike, and any other state keeps the default
                // of 1.
                approveAction = 1;
                if (approvedState == 0.0 || approvedState == 2.0) {
                    approveAction = 1;
                } else if (approvedState == 1.0) {
                    approveAction = 0;
                }

                // When a worker is already running, the tap is ignored and no wait dialog is
                // shown.
                if (workThread == null) {
                    dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.operating_please));
                    workThread = new Thread(approveRunnable);
                    workThread.start();
                }
                break;
            case R.id.btn_reply:
                // arg1 is the post id, arg2 is -1 and obj is an empty target, so message 20 opens
                // the input bar to comment on the post itself.
                handler.sendMessage(handler.obtainMessage(20, xqInfo.getF_xqid(), -1, ""));
                break;
            case R.id.friend_del:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // On confirm, DelMoodThread is started only if no worker is running; it reports to
                // message 23, which closes the page on success.
                dialog = DialogUtil.showNormalDialog(this, getString(R.string.whether_delete_mood), "", getString(R.string.delete_btn),
                        getString(R.string.cancel_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (workThread != null) {
                                    return;
                                }
                                dialog = DialogUtil.showWaitDialogWithMessage(XqInfoActivity.this, getString(R.string.operating_please));
                                workThread = new DelMoodThread(xqInfo.getF_xqid(), handler, 23);
                                workThread.start();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                break;
            case R.id.single_chat_send_btn:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The keyboard is hidden using the send button's window token before sendComment
                // checks and sends the text.
                Button button = (Button) findViewById(R.id.single_chat_send_btn);
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(button.getWindowToken(), 0);
                sendComment();
                break;
            default:
                break;
        }
    }

    // 关闭页面，有改动时返回结果
    @Override
    protected boolean closeActivity(boolean isOverrideKey) {
        if (returnResult) {
            Intent intent = new Intent();
            intent.putExtra("xqid", xqInfo.getF_xqid());
            this.setResult(RESULT_OK, intent);
        }
        if (!isOverrideKey) {
            finish();
        }
        return isOverrideKey;
    }

    /**
     * Handles the custom message event for this activity.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        // Runs on the UI thread for messages posted by the workers, the background request and the
        // adapters; the result fields are read from msg.
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Result of MoodDetailThread: arg1 0 rebinds, -100 calls showState(1), and any
                // other code shows the deleted notice. workThread is then cleared in every case.
                if (msg.arg1 == 0) {
                    bindInfo();
                } else if (msg.arg1 == -100) {
                    showState(1);
                } else {
                    showDeleteNotice();
                }
                workThread = null;
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The server's text is shown when obj is a String; otherwise a default timeout
                // message is shown.
                if (msg.obj != null && msg.obj instanceof String) {
                    DateTimeUtils.showToastText(this, msg.obj.toString());
                } else {
                    DateTimeUtils.showToastResourceShort(this, R.string.link_outtime);
                }
                break;
            case 2:
                if (dialog != null) {
                    dialog.dismiss();

                }
                if (msg.obj != null && msg.obj instanceof XqCommentInfo) {
                    XqCommentInfo comment = (XqCommentInfo) msg.obj;
                    // Adding to the adapter's items also adds the comment to xqInfo, because the
                    // two share one list. The input is then cleared and the label goes back to
                    // plain comment.
                    commentAdapter.items.add(comment);
                    commentAdapter.notifyDataSetChanged();
                    commentList.setVisibility(commentAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);
                }
                commentEdit.setText("");
                replyToView.setText(getString(R.string.comment2));
                break;
            case 3:
                scrollView.scrollTo(0, 0);
                break;
            case 4:
                DateTimeUtils.showToastResourceShort(this, R.string.no_open);
                break;
            case 5:
                closeActivity(false);
                break;
            case 6:
                if (dialog != null) {
                    dialog.dismiss();
                }
                bindInfo();
                break;
            case 24:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // arg1 0 means the comment was deleted: the row at arg2 is removed and
                // returnResult is set. Otherwise the msg string from the data Bundle is shown.
                if (msg.arg1 == 0) {
                    returnResult = true;
                    commentAdapter.removeItem(msg.arg2);
                    commentList.setVisibility(commentAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    if (msg.getData() != null) {
                        DateTimeUtils.showErrorToast(this, msg.getData().getString("msg"));
                    }
                }
                break;
            case 3001:
                if (msg.obj != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(XqInfoActivity.this, getString(R.string.operating_please));
                    // obj and arg1 go to DelMoodCommentThread, which posts its result as message
                    // 24.
                    DelMoodCommentThread thread = new DelMoodCommentThread(msg.obj.toString(), msg.arg1, handler, 24);
                    thread.start();
                }
                break;
            case 16:
                msg.getData().getString("url");
                // Falls through into case 17 on purpose, so the like names are redrawn after the
                // picture.
                showPics();
                // 继续刷新点赞
            case 17:
                if (dialog != null) {
                    dialog.dismiss();
                }
                showApproves();
                break;
            case 20:
                if (chatToolBar.getVisibility() == View.GONE) {
                    chatToolBar.setVisibility(View.VISIBLE);
                }
                // obj must be a String, either empty or of the form id-name, and it is stored as
                // the reply target used by commentRunnable.
                replyGroupPos = msg.arg1;
                replyChildPos = msg.arg2;
                replyTarget = (String) msg.obj;
                int dhPos = replyTarget.indexOf("-");
                if (dhPos != -1) {
                    String con = getString(R.string.reply) + replyTarget.substring(dhPos + 1, replyTarget.length()) + ":";
                    SpannableString sp = new SpannableString(con);
                    // The colour runs from index 2 to just before the final colon. With a
                    // two-character reply label and target "12-Tom", the text is the label plus
                    // "Tom:", and indices 2 to 5 cover "Tom".
                    sp.setSpan(new ForegroundColorSpan(0xFF0000FF), 2, con.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyToView.setText(sp);
                } else {
                    replyToView.setText(getString(R.string.comment2));
                }
                commentEdit.requestFocus();
                // Focuses the input and forces the soft keyboard open, so the user can type at
                // once.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                break;
            case 23:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Success requires both arg1 0 and arg2 1. Then the caller gets the xqid with del
                // set to 1 and the page finishes; otherwise obj's text is shown.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("xqid", xqInfo.getF_xqid());
                    intent.putExtra("del", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                workThread = null;
                break;
            case 9:
                //设置是否公开状态
                if (msg.arg1 == 0 && msg.getData() != null) {
                    // On success the new is_show is read from the data JSON, so the next More menu
                    // shows the opposite option. The toast is shown in either case.
                    HashMap map = JsonBeanUtil.parseStringToMap(msg.getData().getString("data"));
                    xqInfo.is_show = FormatUtils.parseInt((String) map.get("is_show"));
                }
                DateTimeUtils.showToastText(this, msg.obj != null ? msg.obj.toString() : getString(R.string.link_outtime2));
                break;
        }
    }

    @Override
    public void onRetry() {
        // Does nothing while any worker runs. Otherwise it replaces any open dialog with a wait
        // dialog and reloads the post through MoodDetailThread, which reports as message 0.
        if (workThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        workThread = new MoodDetailThread(xqInfo, handler, 0);
        workThread.start();
    }

    /**
     * Handles the onCreate event for this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header, content and bottom input layouts are added before any findViewById, because
        // the views below come from them.
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.xq_item_info);
        addBottomView(R.layout.single_chat_tool);

        Intent intent = getIntent();
        position = intent.getIntExtra("pos", 0);
        xqInfo.setF_xqid(intent.getIntExtra("xqid", 0));
        xqInfo.setF_gfid(intent.getIntExtra("f_gfid", 0));
        xqInfo.setF_icon(intent.getStringExtra("f_icon"));
        xqInfo.setF_nich(intent.getStringExtra("f_nich"));
        // A time from today loses its "date " prefix and keeps only the clock part; a time from
        // another day is reduced to the date alone.
        String tmTime = FormatUtils.nullToEmpty(intent.getStringExtra("f_time"));
        String today = DateTimeUtils.normalizeDate(DateTimeUtils.getNowTime());
        String day = DateTimeUtils.normalizeDate(tmTime);
        if (day.equals(today)) {
            tmTime = tmTime.replace(day + " ", "");
        } else {
            tmTime = day;
        }
        xqInfo.setF_time(tmTime);
        xqInfo.setF_addr(intent.getStringExtra("f_addr"));
        xqInfo.setContent(intent.getStringExtra("f_con"));
        xqInfo.setWeb_title(intent.getStringExtra("web_title"));
        xqInfo.setWeb_content(FormatUtils.nullToEmpty(intent.getStringExtra("web_content")));
        xqInfo.setWeb_img(intent.getStringExtra("web_img"));
        xqInfo.setWeb_url(intent.getStringExtra("web_url"));
        xqInfo.setPics(intent.getStringArrayListExtra("pics"));
        initialApproved = XqDatabase.getApproveType(xqInfo.getF_xqid(), AppState.userId);
        xqInfo.setApproved(initialApproved);
        // 布局引用
        TextView textView = (TextView) findViewById(androidx.media.R.id.title);
        textView.setText(getString(R.string.detail_btn));
        ImageView imageView = (ImageView) findViewById(R.id.more);
        imageView.setImageResource(R.drawable.gd_black_66x66);
        commentEdit = (EditText) findViewById(R.id.single_chat_edit);

        chatToolBar = findViewById(R.id.single_chat_tool);
        chatToolBar.setVisibility(View.GONE);

        // The send button starts grey and the watcher below turns it dark orange while the input
        // has text, and grey again when it is empty.
        sendButton = (Button) findViewById(R.id.single_chat_send_btn);
        sendButton.setBackgroundColor(this.getResources().getColor(R.color.gray_cccccc));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String friendName = commentEdit.getText().toString();
                if (friendName == null || friendName.equals("")) {
                    sendButton.setBackgroundColor(XqInfoActivity.this.getResources().getColor(R.color.gray_cccccc));
                } else {
                    sendButton.setBackgroundColor(XqInfoActivity.this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        replyToView = (TextView) findViewById(R.id.single_chat_to);
        scrollView = (FwptScrollView) findViewById(R.id.xq_info_scroll);
        friendIcon = (MyImageView) findViewById(R.id.friend_icon);
        int iconSize = (int) (40 * AppState.screenScale);
        ImageRequest2 roundedOptions = new ImageRequest2(AppState.icCachePath, "", iconSize, iconSize);
        friendIcon.imageLoader = new ImageRequest(this, roundedOptions).into(friendIcon);
        webImage = (MyImageView) findViewById(R.id.web_img);
        friendName = (TextView) findViewById(R.id.friend_name);
        deleteButton = (Button) findViewById(R.id.friend_del);
        deleteButton.setOnClickListener(this::LoginClick);
        deleteButton.setVisibility(View.GONE);
        contentText = (AutoLinkTextView) findViewById(R.id.friend_con);
        contentText.setVisibility(View.GONE);
        contentText.enableLinks();
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = xqInfo.getContent();
                int httpPos = content.indexOf("http://");
                if (httpPos == -1) {
                    httpPos = content.indexOf("https://");
                }
                if (httpPos != -1) {
                    int spacePos = content.indexOf(" ", httpPos);
                    String url = content.substring(httpPos, spacePos == -1 ? content.length() : spacePos);
                    if (url.indexOf(".mp4") != -1 || content.indexOf("视频:") != -1) {
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.setClass(XqInfoActivity.this, VideoPlaying.class);
                        startActivity(intent);
                    } else if ((url.indexOf(".png") != -1 || url.indexOf(".PNG") != -1 || url.indexOf(".jpg") != -1 || url.indexOf(".JPG") != -1
                            || url.indexOf(".jpeg") != -1 || url.indexOf(".JPEG") != -1) && content.indexOf("图片") != -1) {
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("title", content.subSequence(5, httpPos));
                        intent.setClass(XqInfoActivity.this, EventWebview.class);
                        startActivity(intent);
                    } else {
                        LinkRouter.openLink(XqInfoActivity.this, url);
                    }
                }
            }
        });
        webTitle = (TextView) findViewById(R.id.web_title);
        webContent = (TextView) findViewById(R.id.web_content);
        timeText = (TextView) findViewById(R.id.friend_time);
        addrText = (TextView) findViewById(R.id.friend_addr);
        zanText = (TextView) findViewById(R.id.xq_zan);

        picOverlay = findViewById(R.id.xq_item_pic_o_view);
        singlePicView = (MyImageView) findViewById(R.id.xq_item_pic_o);
        videoIcon = (MyImageView) findViewById(R.id.xq_item_pic_o_video);
        picGrid = (SGridView) findViewById(R.id.xq_item_pics);
        // The same sizes as a row of the mood feed (XqListAdapter): 150dp thumbnails shown in 74dp
        // columns.
        int thumbSize = (int) (150 * AppState.screenScale);
        int columnWidth = (int) (74 * AppState.screenScale);
        picOptions = new ImageRequest2(thumbSize, thumbSize).setOriginal(true).setQuality(1)
                .setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
        // A tap on a grid cell opens the viewer at that picture's index, with the full picture
        // list and the post text.
        picAdapter = new PicGridAdapter(this, picOptions, new ItemClickListener() {
            @Override
            public void onItemClick(int pos, int btnIndex) {
                Intent intent = new Intent(XqInfoActivity.this, PicShowViewPagerActivity.class);
                intent.putExtra("position", pos);
                intent.putExtra("pre", 1);
                intent.putExtra("f_con", xqInfo.getContent());
                intent.putStringArrayListExtra("data", xqInfo.getPics());
                startActivity(intent);
            }
        }, 0);
        picAdapter.setItemSize(columnWidth, 0);
        picGrid.setAdapter(picAdapter);
        picGrid.setColumnWidth(columnWidth);
        picOverlay.setVisibility(View.GONE);
        picGrid.setVisibility(View.GONE);

        zanButton = (MyImageView) findViewById(R.id.btn_zan);
        replyButton = (MyImageView) findViewById(R.id.btn_reply);
        zanLayout = findViewById(R.id.xq_zan_lay);
        zanLine = findViewById(R.id.xq_zan_line);
        commentList = (SListView) findViewById(R.id.xq_comment_list);

        zanLayout.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);

        webLayout = findViewById(R.id.friend_web);
        webLayout.setVisibility(View.GONE);
        remindView = (TextView) findViewById(R.id.remind);
        remindView.setVisibility(View.GONE);
        scrollView.getView();

        scrollView.setOnScrollListener(new FwptScrollView.ScrollListener() {
            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScrollToBottom() {

            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onScrolling() {

            }
        });
        scrollView.scrollTo(0, 0);
        zanButton.setOnClickListener(this::LoginClick);
        replyButton.setOnClickListener(this::LoginClick);
        // The first bind uses only the Intent extras; onRetry then fetches the full detail, which
        // rebinds through message 0.
        bindInfo();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Frees the adapters' image caches, the bitmaps keyed by picPaths and the bean's data
        // before the base class is destroyed.
        if (commentAdapter != null) {
            commentAdapter.clearCache();
        }
        if (picAdapter != null) {
            picAdapter.clearCache();
        }
        if (picPaths != null) {
            ImageCache.recycleBitmaps(picPaths);
        }
        if (xqInfo != null) {
            xqInfo.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    /** Sends a message after veryfying all the necessary fields are met. */
    public void sendComment() {
        // A blank comment after trimming shows a toast and sends nothing. While another worker
        // runs, the tap is ignored and the text stays in the box. Otherwise the input bar is
        // hidden and commentRunnable sends the text, reporting as message 2 or message 1.
        String mess = "";
        String comment = commentEdit.getText().toString().trim();
        AppState.logEvent(tag, "gzh_send_btn " + comment);
        if (comment.equals("")) {
            mess = getString(R.string.comment_cannot_null);
            DateTimeUtils.showToastText(this, mess);
            return;
        }

        if (workThread != null) {
            return;
        }
        chatToolBar.setVisibility(View.GONE);
        dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.sending_please));
        workThread = new Thread(commentRunnable);
        workThread.start();
    }

}
