/*
 * Runs the chat tab of a live-broadcast screen: it shows the room's message list and sends the
 * viewer's text, emoticons, audio and gifts as IM commands through ChatSender. Each outgoing
 * message waits in msgStore under its tag until a "msg_send" reply reaches handleImResponse, and
 * that same method also decodes incoming room traffic, updates the shared LiveDetailInfo and the
 * controller, and queues gift animations and join banners. Background tasks report back through
 * the handler field to onMessage, while onTick flushes batched likes, advances the gift GIF queue,
 * rotates recommended ads and shows join banners. Keyboard and face-panel layout are tracked
 * through inputState and through heights posted as message 1008. The constructor announces entry
 * to the room (type 33) and dismissDialog announces leaving (type 34).
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatFacePanel;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveImMsgBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveMsgBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.ReflectUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.task2.FileDownloader;
import app.image.EmoticonHelper;
import app.image.ImageCache;
import app.normerio.LiveImAdapter;
import app.message.ChatSender;
import app.subscribe.task.PraiseTask;
import app.live.task.ListItemTask;
import app.live.task.LiveInteractionTask;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.LinkRouter;
import app.ui2.TouchTargetFinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LiveDetail_im extends BaseLayoutHelper implements View.OnClickListener {

    /**
     * Handles only what 3, which takes the input state out of 3 by hiding the face panel; it is
     * also the handler given to MyResultReceiver.
     */
    private Handler uiHandler;
    LiveDetailInfo liveInfo;//直播详情信息
    Thread loadThread;//用于im启动load历史消息
    TextView txName_im, txContent_im;
    LiveImAdapter adapter;//聊天界面的适配器数据
    LiveDetailController controller;
    public EditText contentEdit;//输入框
    /**
     * Type used when resending a message that the server rejected without giving a result message.
     */
    public int lastSendType = 0;
    /**
     * Keyed by msg_tag (the server time as a string), valued by LiveMsgBean; an entry is removed
     * when a "msg_send" reply with the same rowid arrives, and a second send carrying the same tag
     * replaces the first.
     */
    HashMap msgStore = new HashMap();//存放发送的消息用于消息发送失败后重新发送
    InputMethodManager inputManager;//键盘管理
    ResultReceiver receiver;

    ImageView gifView;//观众送礼动画显示
    View layout,layout2;
    Button faceButton;
    Button sendButton;
    View editView2;
    MsgListView msgList;//聊天界面
    /**
     * 0 means no input panel is open, 2 is set when the face panel is opened, 3 when the edit box
     * is touched, and 1 when state 3 is left with the face panel hidden; closeInputPanel treats
     * any value from 1 to 5 as open.
     */
    int inputState = 0;
    /**
     * firstIndex and top2 record the first visible position and its child top at the last keyboard
     * shift, and top holds the offset last passed to setSelectionFromTop.
     */
    int firstIndex = 0;
    int top = 0;
    int top2 = 0;
    ChatFacePanel faceHelper;
    View facePanel;//表情布局
    /**
     * Set once, from the first height reported below 230 * screenScale, and added to the face
     * panel's bottom offset whenever a panel change reposts the height.
     */
    int keyboardHeight = 0;

    /**
     * The previous and the current height hidden by the keyboard or panel, compared in
     * onKeyboardHeightChanged to decide how far to shift the list.
     */
    int prevKeyboardPos = 0, curKeyboardPos = 0;

    /**
     * FIFO queue of gift animation URLs; playGiftGif takes entries from index 0.
     */
    ArrayList gitUrl = new ArrayList();
    /**
     * Server time at which the current gift animation started, reset once its duration is known; 0
     * means no animation is running, so a new URL should start playback at once.
     */
    long gifc_time = 0;

    /**
     * advIndex is the recommended ad on show, and advTime counts onTick calls since it was shown.
     */
    int advIndex = 0, advTime = 0;
    /**
     * isAdvShow turns false once the ad is closed; isclick turns true after the first ad tap and
     * stops both later taps and rotation.
     */
    boolean isAdvShow = true;
    boolean isclick = false;
    /**
     * Captured at construction so that dismissDialog can send the leave message for the same
     * program.
     */
    String programId = "";//用于记录发送退出消息
    int liveType = 0;
    /**
     * Fixed at 22, the same what that onMessage handles for like-count results.
     */
    final int praiseWhat;

    public LiveDetail_im(final Activity activity, LiveDetailInfo info, LiveDetailController controller, InputMethodManager inputMethodManager, ChatPicInterface chatPicInterface, int liveType) {
        super(activity, R.layout.live_detail_tab_im_view);
        praiseWhat = 22;
        // Only what 3 does anything here, and only while inputState is 3; exceptions are logged so
        // that a view that has not been set up cannot crash the looper.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppState.logEvent("live_im", " inHandler msg-> " + msg.what);
                    if (msg.what == 3) {
                        if (inputState == 3) {
                            inputState = 1;
                            facePanel.setVisibility(View.GONE);
                            faceButton.setBackgroundResource(R.drawable.group_chat_r11_c10_s1_a);
                            postKeyboardHeight(faceHelper.getBottomOffset() + keyboardHeight);
                        }
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.controller = controller;
        this.liveInfo = info;
        this.liveType = liveType;
        this.txName_im = (TextView) rootView.findViewById(R.id.livedetail_im_notice_name);
        txContent_im = (TextView) rootView.findViewById(R.id.livedetail_im_notice_content);
        gifView = (ImageView) activity.findViewById(R.id.livedetail_im_gift_gif);
        msgList = (MsgListView) rootView.findViewById(R.id.livedetail_im_list);
        // Watches every layout pass to measure how much of the window the keyboard covers.
        msgList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//目的是为了获取键盘的状态
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                msgList.getWindowVisibleDisplayFrame(r);
                int screenHeight = msgList.getRootView().getHeight();
                // Root height minus the visible frame; for example a 2000 px root with a visible
                // frame from 0 to 1300 gives 700 px of keyboard.
                int h = screenHeight - (r.bottom - r.top);//实际装键盘的高度

                // Posts a height when idle and the value has changed, or on every pass while the
                // edit box has just been touched (state 3).
                if ((inputState == 0 && curKeyboardPos != h) || inputState == 3) {
                    postKeyboardHeight(h);
                }
            }
        });
        msgList.hideHeaderTips();

        msgList.setonRefreshListener(new MsgListView.OnRefreshListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onRefresh() {
                // Older history is fetched only when no load is running and now_id is still above
                // min_id; onMessage case 0 clears loadThread, so until then further pulls just
                // finish the refresh.
                if (loadThread == null && info.imBean != null && info.imBean.now_id != 0 && info.imBean.now_id > info.imBean.min_id) {
                    loadThread = new LiveInteractionTask(info, handler, 0);
                    loadThread.start();
                } else {
                    msgList.completeRefresh(true);
                }
            }
        });
        // The adapter reports audio and link events through the same handler that onMessage
        // serves.
        adapter = new LiveImAdapter(activity, handler, msgList);
        msgList.setAdapter(adapter);
        setState(0);
        receiver = new MyResultReceiver(uiHandler);
        layout = activity.findViewById(R.id.live_im_close_notify);
        layout2 = activity.findViewById(R.id.discuss_edit_btn_view);
        editView2 = activity.findViewById(R.id.live_im_edit_view);
        // The mute notice and the edit bar stay hidden until btn_sys chooses one of them based on
        // is_talk.
        layout.setVisibility(View.GONE);
        editView2.setVisibility(View.GONE);
        activity.findViewById(R.id.btn_sys).setOnClickListener(this::onClick);
        contentEdit = (EditText) activity.findViewById(R.id.et_sendmessage);

        faceButton = (Button) activity.findViewById(R.id.btn_face);
        faceButton.setOnClickListener(this);
        sendButton = (Button) activity.findViewById(R.id.btn_live_im_send);
        sendButton.setOnClickListener(this);
        inputManager = inputMethodManager;
        //初始化表情
        facePanel = activity.findViewById(R.id.chat_face_view);
        facePanel.setVisibility(View.GONE);
        // Delete removes the emoticon at the cursor, and the height button toggles the panel size.
        faceHelper = new ChatFacePanel(activity, facePanel, null, new ChatFacePanel.FaceListener() {
            @Override
            public void onViewClick(View v) {   //表情点击事件
                int id = v.getId();
                switch (id) {
                    case R.id.face_del:
                        EmoticonHelper.deleteBrowAtCursor(contentEdit);
                        break;

                    case R.id.face_show_height:
                        faceHelper.toggleHeight();
                        break;
                }
            }

            @Override
            public void onFaceSelected(String title) {   //表情发送事件
                BrowDataBean item = BrowDao.getBrowData(title);
                if (item != null) {
                    // Type 0 emoticons are inserted inline as "[label]" at the cursor; any other
                    // type is sent at once as message type 38 with the title as its content.
                    if (item.brow_type == 0) {
                        int index = contentEdit.getSelectionStart();
                        Editable edit = contentEdit.getText();
                        String label = "[" + item.brow_img_label + "]";
                        edit.insert(index, EmoticonHelper.buildBrowText(activity, label, contentEdit, false));
                        contentEdit.postInvalidate();
                    } else sendImMessage(38, title);
                }
            }
        });
        faceHelper.resetMaxHeight();
        advView = findView(R.id.im_adv_view);
        advView.setVisibility(View.GONE);
        advImg = (ImageView) findView(R.id.im_adv_img);
        baTxName = (TextView) findView(R.id.im_adv_name);
        advView.setOnClickListener(this);
        findView(R.id.im_adv_close).setOnClickListener(this);
        // Entry is announced as soon as the tab is built, using the program id that dismissDialog
        // will later reuse for leaving.
        programId = info.bean.program_id;
        sendEnterOrLeave(1, info.bean.program_id, "", 0);

    }

    /**
     * Returns false for blank input, missing live info or a muted room (the room's im_close text
     * is shown as a toast); otherwise it sends the trimmed text as type 31 and hides the keyboard.
     */
    private boolean trySendInput() {
        String msg = contentEdit.getText().toString().trim();
        if (msg.equals("")) return false;
        else if (msg.trim().length() > 0) {
            if (liveInfo != null && liveInfo.bean != null) {
                if (liveInfo.bean.is_talk == 0) {
                    DateTimeUtils.showErrorToast(activity, liveInfo.notifyInfo.im_close);
                    return false;
                } else {
                    // The field is cleared before the send, so the text is not kept for editing
                    // even if delivery fails later.
                    contentEdit.setText("");
                    sendImMessage(31, msg);
                    hideKeyboard(sendButton.getWindowToken());
                    return true;
                }
            } else return false;
        } else return true;//返回true表示发送成功
    }

    /**
     * Bound to uiHandler; onReceiveResult only defers to the base class.
     */
    public class MyResultReceiver extends ResultReceiver {
        Handler mHandler;

        public MyResultReceiver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; a null token does
     * nothing.
     */
    public void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns true when the touch should be consumed, and false after resetting to state 0 when
     * the touch lands elsewhere.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        // Touching the edit box marks state 3 so that the global layout listener keeps posting
        // heights until the keyboard settles.
        if (v != null && v instanceof EditText) {
            inputState = 3;
            v.requestFocus();
            if (facePanel.getVisibility() == View.VISIBLE)
                facePanel.setVisibility(View.GONE);

            return true;
        } else if (editView2.getVisibility() == View.VISIBLE && TouchTargetFinder.isTouchInView(editView2, event) || TouchTargetFinder.isTouchInView(facePanel, event) || TouchTargetFinder.isTouchInView(sendButton, event) || TouchTargetFinder.isTouchInView(faceButton, event)) {
            return true;
        } else if (v.getId() != R.id.btn_face && facePanel.getVisibility() == View.VISIBLE) {
            inputState = 0;
            facePanel.setVisibility(View.GONE);
            postKeyboardHeight(faceHelper.getBottomOffset() + keyboardHeight);
        }
        // Unless the touch lies inside both the edit bar and the mute notice, the input area
        // collapses back to the layout2 button bar.
        if (TouchTargetFinder.isTouchInView(editView2, event) && TouchTargetFinder.isTouchInView(layout, event))
        {
            if (v.getId() != R.id.btn_face) {
                return true;
            }
        } else {
            layout2.setVisibility(View.VISIBLE);
            editView2.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }

        inputState = 0;
        return false;
    }

    /**
     * Same transition as uiHandler what 3 and onMessage 1009: state 3 becomes 1, the face panel is
     * hidden, the face icon is reset and the height is reposted.
     */
    public void resetPanelState() {
        if (inputState == 3) {
            inputState = 1;
            facePanel.setVisibility(View.GONE);
            faceButton.setBackgroundResource(R.drawable.group_chat_r11_c10_s1_a);
            this.postKeyboardHeight(faceHelper.getBottomOffset() + keyboardHeight);
        }
    }

    /**
     * Back yields closeInputPanel's result (1 if something was closed, 0 if not), and any other
     * key yields 2.
     */
    public int handleBackKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return closeInputPanel();
        } else {
            return 2;
        }
    }

    /**
     * With history loaded for this live id it fills the list, shows the notice texts, scrolls to
     * the end and shows the first ad; otherwise it starts a load whose what 1 result calls this
     * method again.
     */
    public void refreshLiveDetail() {
        if (liveInfo.imBean != null && (liveInfo.imBean == null || liveInfo.id.equals(liveInfo.imBean.live_id))) {
            adapter.setMessages(liveInfo.imBean.data);
            liveInfo.envelopesinfo.live_program_id = liveInfo.bean.program_id;
            txName_im.setText(liveInfo.notifyInfo.system_name);
            txContent_im.setText(liveInfo.notifyInfo.enter_notify);
            // Selecting the position equal to the list size scrolls to the newest message.
            msgList.setSelection(adapter.list.size());
            showNextAdver();
        } else {
            if (loadThread == null) {
                loadThread = new LiveInteractionTask(liveInfo, handler, 1);
                loadThread.start();
            }
        }
    }

    public void onVisible() {

    }

    public void onStart() {

    }

    /**
     * Sends any content type through the same tag and retry path; the input panel is closed
     * afterwards.
     */
    public void sendImMessage(int type, String content) {
        if (dialog != null) dialog.dismiss();
        // Unless the type is 37 (likes), content is read as Base64 JSON, or wrapped as {"content":
        // content} if that yields no object, stamped with the sender's id, nickname and icon, and
        // encoded again.
        if (type != 37) {
            JSONObject json = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(content));
            if (json == null) {
                json = new JSONObject();
                JsonBeanUtil.putString(json, "content", content);
            }
            JsonBeanUtil.putObject(json, "gfid", AppState.userId);
            JsonBeanUtil.putString(json, "gfnich", AppState.userName);
            JsonBeanUtil.putString(json, "gficon", AppState.userIcon);

            content = TextHelper.encodeBase64String(json.toString());
        }
        LiveMsgBean bean = new LiveMsgBean();
        bean.live_id = liveInfo.id;
        bean.live_program_id = liveInfo.bean.program_id;
        bean.msg = content;
        bean.type = type;
        // The tag is the current server time, which the "msg_send" reply returns as rowid to match
        // this entry.
        bean.msg_tag = String.valueOf(ApiRequester.getServerTime());
        msgStore.put(bean.msg_tag, bean);
        sendImCommand(type, bean.live_id, bean.live_program_id, bean.msg, bean.msg_tag);
        closeInputPanel();
    }

    /**
     * The task's result comes back as what 19, which onMessage sends as a type 39 message.
     */
    public void sendPendingRequest(String pending_request) {
        if (dialog != null) dialog.dismiss();
        new ListItemTask(pending_request, handler, 19).start();
    }


    /**
     * Handles both send acknowledgements and room traffic that arrives over the IM channel.
     */
    public void handleImResponse(String data) {
        String owner = ownerGfid;
        // Decryption uses ownerGfid when it is set and the login sign key when it is null.
        if (owner == null) owner = AppState.loginSignKey;
        JSONObject json = JsonBeanUtil.parseJsonObject(data);
        String action = JsonBeanUtil.getString(json, "action");
        int s_group = JsonBeanUtil.getInt(json, "s_g");
        int s_gfid = JsonBeanUtil.getInt(json, "s_gfid");
        String r_gfid = JsonBeanUtil.getString(json, "r_gfid");

        // Acknowledgement of a message sent from here; replies whose rowid is not in msgStore are
        // ignored.
        if (action.equals("msg_send")) {
            String rowid = JsonBeanUtil.getString(json, "rowid");
            int state = JsonBeanUtil.getInt(json, "state");
            String result_msg = JsonBeanUtil.getString(json, "result_msg");
            LiveMsgBean bean;
            bean = (LiveMsgBean) msgStore.remove(rowid);
            if (bean != null) {
                // On state 0 the message is rebuilt from our own stored payload, and only types
                // 31, 38, 39 and 32 are added to the list, so for example a type 42 audio reply is
                // not shown here.
                if (state == 0) {
                    if (dialog != null) dialog.dismiss();
                    LiveImMsgBean msgBean = new LiveImMsgBean();
                    JSONObject contentJson = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(bean.msg));
                    JsonBeanUtil.populateFromJsonObject(contentJson, msgBean);
                    msgBean.type = bean.type;

                    if (bean.type == 31 || bean.type == 38 || bean.type == 39 || bean.type == 32) {
                        adapter.addMessage(msgBean);
                        msgList.setSelection(adapter.list.size());
                        if (bean.type == 32) {
                            if (FormatUtils.parseInt(msgBean.coin) > 0)
                                controller.refreshMyCoin(1);
                            //直播礼物动画
                            if (msgBean.reward_gif.length() > 0 && msgBean.reward_gif.indexOf("http") == -1)
                                msgBean.reward_gif = ApiUrls.loadUrlConfig().file_path_url + msgBean.reward_gif;
                            gitUrl.add(msgBean.reward_gif);
                            if (gifc_time == 0) playGiftGif();
                        }
                    }
                } else {
                    if (result_msg.length() > 0) {
                        DateTimeUtils.showErrorToast(activity, result_msg);
                    } else {
                        sendImCommand(lastSendType, liveInfo.id, liveInfo.bean.program_id, bean.msg, bean.msg_tag);
                    }
                }
            }
        } else if (s_group != 20 && (s_group != 21 && s_group != 23 || liveInfo.id.equals(r_gfid))) {
            int type = JsonBeanUtil.getInt(json, "type");
            if (type == 48 || type == 49) {
                return;
            }
            // Data is decrypted with the owner key and, when that differs from the login key, with
            // the login key too; if the first result is empty, the second is used.
            String msg = JsonBeanUtil.decryptField(json, "data", owner, false);

            String msg2 = "";
            if (!AppState.loginSignKey.equals(owner)) {
                msg2 = JsonBeanUtil.decryptField(json, "data", AppState.loginSignKey, false);
            }

            if (msg.equals("")) msg = msg2;
            // Like counts sent as plain numbers are added straight away, for example "3" adds 3
            // likes, unless the sender is the current user, whose likes were already counted
            // locally.
            if (type == 37 && (FormatUtils.parseInt(msg) > 0 || FormatUtils.parseInt(msg2) > 0)) {
                if (AppState.userId != s_gfid) {
                    if (FormatUtils.parseInt(msg) > 0)
                        controller.addLikes(FormatUtils.parseInt(msg), false);
                    else
                        controller.addLikes(FormatUtils.parseInt(msg2), false);
                }
            } else {
                String decodeMsg = TextHelper.decodeBase64(msg);
                String decodeMsg2 = TextHelper.decodeBase64(msg2);
                // When decoding leaves the text unchanged and it is not JSON, spaces are turned
                // back into '+' and Android's decoder is tried; if that throws, decodeMsg keeps
                // its previous value.
                if (decodeMsg.equals(msg) && JsonBeanUtil.parseJsonObject(decodeMsg) == null) {
                    //jave.base64 转义处理。
                    String base64_tmp = msg.replace(" ", "+");
                    try {
                        decodeMsg = new String(Base64.decode(base64_tmp, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        if (decodeMsg.length() <= 0) decodeMsg = base64_tmp;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (decodeMsg.length() <= 0) decodeMsg = base64_tmp;
                    } finally {
                        if (decodeMsg.length() <= 0) decodeMsg = base64_tmp;
                    }
                }

                // Both candidates go through one more decode pass, so a payload encoded twice
                // still ends up as JSON text.
                decodeMsg = TextHelper.decodeBase64(decodeMsg);
                decodeMsg2 = TextHelper.decodeBase64(decodeMsg2);
                //缓存按赞数据
                if (type == 37) {
                    if (AppState.userId == s_gfid)
                        return;
                    if (FormatUtils.parseInt(decodeMsg) > 0)
                        controller.addLikes(FormatUtils.parseInt(decodeMsg), false);
                    else if (FormatUtils.parseInt(decodeMsg2) > 0)
                        controller.addLikes(FormatUtils.parseInt(decodeMsg2), false);

                    return;
                }

                // Leave messages only lower the online count and add nothing to the list.
                if (type == 34) {
                    controller.updateOnlineCount(false);
                    return;
                }
                JSONObject jsonObject = JsonBeanUtil.parseJsonObject(decodeMsg);
                if (jsonObject == null) jsonObject = JsonBeanUtil.parseJsonObject(decodeMsg2);
                // Payloads that neither candidate turns into a JSON object are dropped without any
                // display.
                if (jsonObject == null) return;

                LiveImMsgBean msgBean = new LiveImMsgBean();
                JsonBeanUtil.populateFromJsonObject(jsonObject, msgBean);
                msgBean.type = type;
                msgBean.msg = decodeMsg;
                switch (type) {
                    // Joins are not listed; they are queued for the banner that onTick shows, and
                    // the online count goes up.
                    case 33:
                        msgBean.type = 31;
                        msgBean.content = liveInfo.notifyInfo.user_join;
                        joinQueue.add(msgBean);
                        controller.updateOnlineCount(true);
                        break;

                    case 34:
                        msgBean.type = 31;
                        msgBean.content = liveInfo.notifyInfo.user_leave;
                        controller.updateOnlineCount(false);
                        break;

                    // System notices carry room setting changes; each key is applied only when
                    // present, with -1 meaning absent, and the message itself is not listed.
                    case 36:
                        msgBean.type = 31;
                        msgBean.gfnich = liveInfo.notifyInfo.system_name;
                        msgBean.gficon = liveInfo.notifyInfo.system_icon;

                        //直播间部分变动消息通知
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "is_talk", -1) != -1) {
                            // When talk permission flips while the input area is showing, the mute
                            // notice and the edit bar swap places.
                            if (liveInfo.bean.is_talk != JsonBeanUtil.getIntOrDefault(jsonObject, "is_talk", -1)) {
                                //判断和当前是否不一致来切换界面进行响应
                                if (layout.getVisibility() == View.VISIBLE || editView2.getVisibility() == View.VISIBLE) {
                                    layout.setVisibility(JsonBeanUtil.getIntOrDefault(jsonObject, "is_talk", -1) == 1 ? View.GONE : View.VISIBLE);
                                    editView2.setVisibility(JsonBeanUtil.getIntOrDefault(jsonObject, "is_talk", -1) == 1 ? View.VISIBLE : View.GONE);
                                }
                            }
                            liveInfo.bean.is_talk = JsonBeanUtil.getIntOrDefault(jsonObject, "is_talk", -1);
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "is_talk", -1) != -1) {
                            String live_room_id = liveInfo.program_id;
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "line_show", -1) != -1) {
                            liveInfo.bean.line_show = JsonBeanUtil.getIntOrDefault(jsonObject, "line_show", -1);
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "is_reward", -1) != -1) {
                            liveInfo.bean.is_reward = JsonBeanUtil.getIntOrDefault(jsonObject, "is_reward", -1);
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "open_comments", -1) != -1) {
                            liveInfo.bean.open_comments = JsonBeanUtil.getIntOrDefault(jsonObject, "open_comments", -1);
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "is_rtmp", -1) != -1) {
                            liveInfo.bean.is_rtmp = JsonBeanUtil.getIntOrDefault(jsonObject, "is_rtmp", -1);
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "is_online", -1) != -1) {
                            liveInfo.bean.is_online = JsonBeanUtil.getIntOrDefault(jsonObject, "is_online", -1);
                        }
                        if (JsonBeanUtil.getIntOrDefault(jsonObject, "is_reward_red_packets", -1) != -1) {
                            liveInfo.bean.is_reward_red_packets = JsonBeanUtil.getIntOrDefault(jsonObject, "is_reward_red_packets", -1);
                        }
                        // other_live_url takes precedence over hls_url, and only program type 1
                        // flags a changed stream URL for the player.
                        String url = JsonBeanUtil.getString(jsonObject, "other_live_url");
                        if (url.length() <= 0)
                            url = JsonBeanUtil.getString(jsonObject, "hls_url");
                        if (url.length() > 0) {
                            if ((liveInfo.bean.program_type == 1) && !liveInfo.bean.live_source_hls_h.equals(url)) {
                                liveInfo.live_source_hls_h_change = true;
                            }
                            liveInfo.bean.live_source_hls_h = url;
                        }
                        // Set true whenever the key exists with a non-null value, and false
                        // otherwise.
                        liveInfo.programs_change = !jsonObject.isNull("programs_change");
                        if (!jsonObject.isNull("watermark")) {
                            // The watermark object is reused or created, and w_pic is cleared
                            // first so that a payload without a picture leaves it empty.
                            liveInfo.bean.watermark = liveInfo.bean.watermark == null ? new LiveWatermark() : liveInfo.bean.watermark;
                            liveInfo.bean.watermark.w_pic = "";
                            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(jsonObject, "watermark"), liveInfo.bean.watermark);
                            liveInfo.water_change = true;
                        }
                        break;

                    case 32:
                        // Gift count goes up, and the gift rank reloads now only if its tab is on
                        // show with rank type 0; otherwise it is just marked changed.
                        liveInfo.bean.reward_num++;
                        if (liveInfo.gift_rank.view != null) {
                            liveInfo.gift_rank.change = true;
                            if ((liveInfo.curr_bar == liveInfo.rank_bar) && (liveInfo.rank_type == 0)) {
                                liveInfo.gift_rank.view.checkLoad();
                            }
                        }
                        adapter.addMessage(msgBean);
                        break;
                    case 40:
                        // Red packets follow the same pattern with rank type 1, show the
                        // envelope's reward picture, and animate its GIF, or its picture when the
                        // GIF is empty.
                        liveInfo.bean.red_packets_num++;
                        if (liveInfo.redenvelopse_rank.view != null) {
                            liveInfo.redenvelopse_rank.change = true;
                            if ((liveInfo.curr_bar == liveInfo.rank_bar) && (liveInfo.rank_type == 1)) {
                                liveInfo.redenvelopse_rank.view.checkLoad();
                            }
                        }
                        msgBean.img = liveInfo.envelopesinfo.reward_pic;
                        adapter.addMessage(msgBean);
                        if (liveInfo.envelopesinfo.reward_gif.length() > 0 || liveInfo.envelopesinfo.reward_pic.length() > 0) {
                            gitUrl.add(liveInfo.envelopesinfo.reward_gif.length() == 0 ? liveInfo.envelopesinfo.reward_pic : liveInfo.envelopesinfo.reward_gif);
                            if (gifc_time == 0) playGiftGif();
                        }
                        break;
                    case 35:
                        // Program end is stamped with the local current time, and the method
                        // returns without scrolling.
                        liveInfo.bean.program_end_time = DateUtil.formatNow(activity);
                        return;
                    default:
                        adapter.addMessage(msgBean);
                        break;
                }

                // Scrolls to the newest message after every type that did not return early.
                msgList.setSelection(adapter.list.size());

                if (type == 32) {
                    // Coins are refreshed when the gift came from the current user or carries no
                    // sender id.
                    if (s_gfid == 0 || s_gfid == AppState.userId)
                        controller.refreshMyCoin(1);

                    gitUrl.add(msgBean.reward_gif);
                    if (gifc_time == 0) playGiftGif();//直播礼物动画
                }
            }
        }
    }

    String ownerGfid;

    /**
     * Maintains the L and LIM entries kept for each live id in AppState before any enter or leave
     * command goes out.
     */
    private void sendImCommand(int imType, String liveId, String programId, String text, String msgTag) {
        if (imType == 33) {
            // Entry with an empty program id only records the entries and sends nothing.
            if (FormatUtils.nullToEmpty(programId).equals("")) {
                AppState.addEntry(liveId,"L");
                AppState.addEntry(liveId,"LIM");
                return;
            } else {
                AppState.addEntry(liveId,"L");
                AppState.addEntry(liveId,"LIM");
            }
        } else if (imType == 34) {
            // Leave with an empty program id sends nothing, and removes the entries only when
            // TabBar does not report this live as the latest; with liveType 1 the L entry is never
            // removed.
            if (FormatUtils.nullToEmpty(programId).equals("")) {   //退出
                if (!TabBar.isLatestLive(liveId)) {
                    if(liveType!=1) AppState.removeEntryRaw(liveId,"L");
                    AppState.removeEntryRaw(liveId,"LIM");
                }
                return;
            } else {
                if(liveType!=1) AppState.removeEntryRaw(liveId,"L");
                AppState.removeEntryRaw(liveId,"LIM");
            }
        }
        // Runtime failures are logged and swallowed, so a failed send leaves its msgStore entry in
        // place.
        try {
            ChatSender.sendText(imType, FormatUtils.parseInt(liveId), FormatUtils.parseInt(programId), text, msgTag, "0", 0, 21);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    View advView;
    ImageView advImg;
    TextView baTxName;

    /**
     * Length in ms of the current gift animation, summed from its frame delays.
     */
    private int gtime = 0;

    /**
     * Requires gitUrl to be non-empty because it removes index 0; marking the start time first
     * keeps onTick from starting a second animation before this one is timed.
     */
    private void playGiftGif() {
        gifc_time = ApiRequester.getServerTime();
        RequestBuilder<Drawable> reg = Glide.with((Context) activity)
                .load((String) gitUrl.remove(0))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        reg.listener(new RequestListener() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            // Runs when Glide has the resource; returning false lets Glide still put it into
            // gifView.
            public boolean handleGifReady(final Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            //循环次数
                            gifDrawable.setLoopCount(1);
                            int total = 0;
                            Drawable.ConstantState gifState = gifDrawable.getConstantState();
                            if (gifState != null) {
                                // Glide exposes no total duration, so the GIF decoder is reached
                                // by reflection through the drawable state's frameLoader and
                                // gifDecoder fields.
                                Object genericFrameLoader = ReflectUtils.getFieldValue(gifState, "frameLoader");
                                if (genericFrameLoader != null) {
                                    Object gifDecoder = ReflectUtils.getFieldValue(genericFrameLoader, "gifDecoder");
                                    if (gifDecoder != null && (gifDecoder instanceof GifDecoder)) {
                                        // 累加各帧的延时，得到动画总时长
                                        for (int index = 0; index < gifDrawable.getFrameCount(); index++) {
                                            total += ((GifDecoder) gifDecoder).getDelay(index);
                                        }
                                    }
                                }
                            }
                            // For example 10 frames of 100 ms give 1000, and onTick moves on 2000
                            // ms after the timer restarts; a resource that is not a GIF throws,
                            // the error is ignored and gtime keeps its last value.
                            final int duration = total;
                            activity.runOnUiThread(() -> {
                                gtime = duration;
                                // The timer restarts on the UI thread once the duration is known,
                                // so load time does not eat into playback.
                                gifc_time = ApiRequester.getServerTime();
                            });
                        } catch (Throwable e) {
                            //捕获异常 不处理
                        }
                    }
                }).start();


                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return handleGifReady((Drawable) resource, model, target, dataSource, isFirstResource);
            }

        }).into(gifView);
    }

    /**
     * Advances and wraps the index, e.g. with 3 ads index 2 becomes 3 and then 0, and resets the
     * tick counter; the ad is hidden when it was closed or the list is empty.
     */
    private void showNextAdver()
    {
        advIndex++;
        advTime = 0;
        if (isAdvShow && liveInfo.recommend_adver.size() > 0) {
            advIndex = advIndex >= liveInfo.recommend_adver.size() ? 0 : advIndex;
            advView.setVisibility(View.VISIBLE);
            baTxName.setText(liveInfo.recommend_adver.get(advIndex).getTitle());
            // Thumbnail is a 50 dp-sized square scaled by screenScale.
            int dm = (int) (50 * AppState.screenScale);
            ImageCache.showPicture(adapter.cacheKeys, advImg, liveInfo.recommend_adver.get(advIndex).getPic(), dm, dm);
        } else {
            advView.setVisibility(View.GONE);
        }
    }

    /**
     * Banner views are inflated lazily from a ViewStub by onTick the first time a join is queued.
     */
    View joinNoticeView;
    AnimationSet joinNoticeAnim;
    TextView joinNoticeText;
    ArrayList joinQueue = new ArrayList();

    /**
     * Runs only while no banner is playing, and needs a non-empty queue; joins that arrive during
     * a banner wait for a later tick.
     */
    private void showJoinNotice() {
        if (joinNoticeView.getVisibility() == View.GONE) {
            int size = joinQueue.size();
            String firstName = ((LiveImMsgBean) joinQueue.get(0)).gfnich;
            // Names longer than 8 characters are cut to 6 plus "...", so a 10-character name shows
            // its first 6.
            if (firstName.length() > 8) firstName = firstName.substring(0, 6) + "...";
            // With several queued joins the first name is shown together with the count; the queue
            // is then cleared.
            String content = size > 1 ? activity.getString(R.string.livedetail_in_show_more, firstName, size, liveInfo.notifyInfo.user_join) : activity.getString(R.string.livedetail_in_show, firstName, liveInfo.notifyInfo.user_join);
            joinNoticeText.setText(HtmlUtils.fromHtml(content));
            joinNoticeView.startAnimation(joinNoticeAnim);
            joinQueue.clear();
        }
    }

    /**
     * type 1 announces entry (33) and any other value leaves (34); the empty tag means no msgStore
     * entry, so acknowledgements for these are ignored.
     */
    public void sendEnterOrLeave(int type, String programId, String str, int code) {
        // Entry with a program id raises the online count locally at once rather than waiting for
        // the server.
        if (type == 1 && FormatUtils.nullToEmpty(programId).length() > 0)
            controller.updateOnlineCount(true);
        type = (type == 1) ? 33 : 34;
        //扩展字段
        JSONObject jsonObject = new JSONObject();
        JsonBeanUtil.putObject(jsonObject, "gfid", AppState.userId);
        JsonBeanUtil.putString(jsonObject, "gfnich", AppState.userName);
        JsonBeanUtil.putString(jsonObject, "gficon", AppState.userIcon);
        JsonBeanUtil.putObject(jsonObject, "total", liveInfo.bean.online_num);

        if (type == 33)
            JsonBeanUtil.putObject(jsonObject, "inviter_gfid", liveInfo.from_gfid);
        sendImCommand(type, liveInfo.id, programId, TextHelper.encodeBase64String(jsonObject.toString()), "");
        // Holds the program just entered, or null after leaving.
        inviteProgramId = type == 33 ? programId : null;
    }

    String inviteProgramId;

    /**
     * Each call counts as one second for ad rotation, and each call also checks the gift animation
     * timer.
     */
    public void onTick() {
        // Likes collected since the last tick go out in one PraiseTask; the counter is cleared
        // first so likes made during the request go into the next batch.
        if (controller.pendingLikes > 0) {
            int likes = controller.pendingLikes;
            controller.pendingLikes = 0;
            new PraiseTask("5", liveInfo.id, likes, 22, handler, 0).start();
        }
        // An animation counts as finished gtime plus 1000 ms after it started; then the next URL
        // plays, or gifView gets a placeholder drawable and the timer returns to idle.
        if (gifc_time > 0 && ApiRequester.getServerTime() - gifc_time >= gtime + 1000)   //礼物动画播放完毕
        {
            if (gitUrl.size() > 0) {
                playGiftGif();
            } else {
                gifc_time = 0;
                Glide.with(activity).load(cn.pelranor.zsyl.R.drawable.lucid).into(gifView);
            }
        }
        if (!isclick) {
            // Rotation needs at least two ads and stops after any ad tap; with ra_show_time 5000
            // the ad changes on the fifth tick.
            if (isAdvShow && liveInfo.recommend_adver.size() > 1 && ++advTime * 1000 >= liveInfo.ra_show_time)
                showNextAdver();
        }
        if (joinQueue.size() > 0) {
            if (joinNoticeView == null) {   //进入房间的通知
                ViewStub viewStub = (ViewStub) activity.findViewById(R.id.gf_join_view);
                joinNoticeView = viewStub.inflate();
                joinNoticeView.setVisibility(View.GONE);
                joinNoticeText = (TextView) joinNoticeView.findViewById(R.id.enter_content);
                // Slides in from the right over 500 ms while fading from opaque to clear over 3000
                // ms, and fillAfter holds the end state.
                Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(500);
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(3000);

                joinNoticeAnim = new AnimationSet(true);
                joinNoticeAnim.addAnimation(translateAnimation);
                joinNoticeAnim.addAnimation(alphaAnimation);
                joinNoticeAnim.setFillAfter(true);
                // The listener's visibility changes are what showJoinNotice checks to tell whether
                // a banner is still playing.
                joinNoticeAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        joinNoticeView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        joinNoticeView.setVisibility(View.GONE);
                    }
                });
            }

            showJoinNotice();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Results posted by tasks, the adapter and this class arrive here on the handler's thread.
        switch (msg.what) {
            case 0:
                // A history load with arg1 0 adds the older messages; loadThread is cleared either
                // way so the next pull can load again.
                if (msg.arg1 == 0) adapter.addHistory(liveInfo.imBean.data, true, 0);
                msgList.completeRefresh(true);
                loadThread = null;
                break;

            case 1:
                refreshLiveDetail();
                loadThread = null;
                break;
            case 2:
                DateTimeUtils.showErrorToast(activity, activity.getString(R.string.link_copied));
                break;

            case 3:
                activity.finish();
                break;

            case 5:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = PictureUtils.showPickDialog(activity, null, 1, 0);
                break;

            case 22:
                if (msg.arg1 == 0) {
                    int likes = msg.getData().getInt("liked_num");
                    DetailBottomBean bean = liveInfo.bottom_bean;
                    // The server count replaces the local one only when it is higher, so locally
                    // added likes are not rolled back.
                    if (likes > bean.likes) {
                        bean.likes = likes;
                        controller.bottomBar.refreshItem(187);
                    }
                }

                break;

            case 15:
                switch (msg.arg1) {
                    case 1:
                        if (dialog != null) dialog.dismiss();
                        break;
                    // Playback stopped: the indicator is cleared only if the playing item's
                    // audio_path still matches the key.
                    case 2:
                        if (adapter.playingKey != null && ((LiveImMsgBean) adapter.list.get(adapter.playingIndex)).audio_path.equals(adapter.playingKey))
                            adapter.setPlaying(false, adapter.playingView);
                        adapter.playingKey = null;
                        break;
                    case 3:
                        if (msg.obj != null) {
                            if (dialog != null) dialog.dismiss();
                            // The audio URL is downloaded to the audio path, and its result
                            // returns as what 15.
                            String url = msg.obj.toString();
                            new FileDownloader(AppState.audioPath, url, handler, 15).start();
                        }
                        break;
                    case 4:
                        // Switching audio: the old item's indicator stops, the new index, key and
                        // view are stored, and the indicator starts when the item's content
                        // matches.
                        if (adapter.playingKey != null && ((LiveImMsgBean) adapter.list.get(adapter.playingIndex)).content.equals(adapter.playingKey))
                            adapter.setPlaying(false, adapter.playingView);
                        adapter.playingIndex = msg.arg2;
                        adapter.playingKey = msg.getData().getString("rowid");
                        adapter.playingView = (ImageView) msg.obj;
                        if (adapter.playingKey != null && ((LiveImMsgBean) adapter.list.get(adapter.playingIndex)).content.equals(adapter.playingKey))
                            adapter.setPlaying(true, adapter.playingView);
                        break;
                }
                break;

            case 17:
                if (msg.arg1 == 0 && msg.obj != null) {
                    if (dialog != null) dialog.dismiss();
                    JSONObject json = new JSONObject();
                    // A recorded clip is sent as type 42 with its path as content and its length
                    // from arg2.
                    JsonBeanUtil.putString(json, "content", msg.obj.toString());
                    JsonBeanUtil.putObject(json, "audio_time", msg.arg2);
                    sendImMessage(42, json.toString());
                }
                break;

            case 6:
                if (msg.obj != null)
                    LinkRouter.launch(activity, msg.arg1, "", "", "", JsonBeanUtil.parseJsonArray((String) msg.obj), AppState.projectId);
                break;

            // Heights are always handled here, after the posting code has returned.
            case 1008://显示键盘的高度
                onKeyboardHeightChanged(msg.arg1);
                break;

            case 1009:
                // Sent 200 ms after a height change in state 3, and leaves state 3 in the same way
                // as resetPanelState.
                if (inputState == 3)
                {
                    inputState = 1;
                    facePanel.setVisibility(View.GONE);
                    faceButton.setBackgroundResource(R.drawable.group_chat_r11_c10_s1_a);
                    postKeyboardHeight(faceHelper.getBottomOffset() + keyboardHeight);
                }
                break;
            case 19:
                if (msg.arg1 == 0 && msg.obj != null) {
                    if (dialog != null) dialog.dismiss();
                    sendImMessage(39, msg.obj.toString());
                }
                break;
        }
    }


    /**
     * Returns 1 if the controller closed a gift panel or an input panel was open, and 0 if nothing
     * was open; a gift panel closed first leaves inputState untouched.
     */
    public int closeInputPanel() {
        if (controller.closeGiftPanel() != 1) {
            if (this.inputState == 2 || this.inputState == 1 || this.inputState == 3 || this.inputState == 4 || this.inputState == 5) {
                this.inputState = 0;
                this.facePanel.setVisibility(View.GONE);
                this.faceButton.setBackgroundResource(R.drawable.group_chat_r11_c10_s1_a);
                // The reposted height is the face panel's offset plus the learned keyboard height,
                // so the list scrolls back by the same amount.
                this.postKeyboardHeight(faceHelper.getBottomOffset() + this.keyboardHeight);
                return 1;
            } else return 0;
        }

        return 1;
    }

    /**
     * Announces leaving with the program id saved at construction, then releases the adapter and
     * face helper and removes the list's child views.
     */
    @Override
    public void dismissDialog() {
        sendEnterOrLeave(0, programId, "", 0);
        super.dismissDialog();
        if (adapter != null) adapter.release();
        if (faceHelper != null)
            faceHelper.release();
        msgList.removeAllViewsInLayout();
    }

    @Override
    public void onClick(View v) {
        // Any click other than send or face closes open panels before it is handled.
        if ((v.getId() != R.id.btn_live_im_send && v.getId() != R.id.btn_face)) {
            this.closeInputPanel();
        }
        switch (v.getId()) {
            case R.id.btn_sys:
                layout2.setVisibility(View.GONE);
                // Shows the edit bar when talking is allowed and the mute notice otherwise.
                layout.setVisibility(liveInfo.bean.is_talk == 1 ? View.GONE : View.VISIBLE);
                editView2.setVisibility(liveInfo.bean.is_talk == 1 ? View.VISIBLE : View.GONE);

                break;
            case R.id.btn_live_im_send:   //发送文字
                trySendInput();
                break;
            case R.id.btn_face:   //表情
                if (this.liveInfo != null && this.liveInfo.bean != null) {
                    if (this.liveInfo.bean.is_talk == 0) {
                        DateTimeUtils.showErrorToast(activity, this.liveInfo.notifyInfo.im_close);
                    } else {
                        // A second tap on the face button only hides the panel, and the keyboard
                        // is not reopened.
                        if (this.inputState == 2) {
                            this.inputState = 0;
                            this.facePanel.setVisibility(View.GONE);
                            this.faceButton.setBackgroundResource(R.drawable.group_chat_r11_c10_s1_a);
                        } else {
                            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Flag 2 is HIDE_NOT_ALWAYS; the keyboard is hidden before the
                                // face panel takes its place.
                                if (imm.isActive()) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
                            }

                            this.inputState = 2;
                            this.facePanel.setVisibility(View.VISIBLE);
                            this.postKeyboardHeight(this.faceHelper.getBottomOffset() + this.keyboardHeight);
                        }
                    }
                }
                break;
            case R.id.im_adv_view:    //推荐广告
                if (!isclick) {
                    isclick = true;
                    // Only the first tap opens the ad, and isclick is never reset here, so
                    // rotation also stops for this screen.
                    AdInfo adv = liveInfo.recommend_adver.get(advIndex);
                    LinkRouter.launch(activity, adv.getType(), adv.getId() + "", adv.getADVER_URL(), adv.getTitle(), adv.getDatas(), FormatUtils.parseInt(liveInfo.project_id));
                }
                break;
            case R.id.im_adv_close:   //关闭推荐广告
                advView.setVisibility(View.GONE);
                isAdvShow = false;
                break;
        }
    }

    /**
     * The height travels as arg1 of what 1008, so it is handled on a later pass of the handler
     * rather than inside the caller.
     */
    public void postKeyboardHeight(int height) {
        handler.sendMessage(handler.obtainMessage(1008, height, 0));
    }

    /**
     * Keeps the visible messages in place as the space below changes; it does nothing with two or
     * fewer messages or no visible child, and a height of 0 shifts nothing.
     */
    public void onKeyboardHeightChanged(int height) {
        if (adapter.list.size() > 2 && msgList.getChildAt(0) != null) {
            int top = msgList.getChildAt(0).getTop();
            prevKeyboardPos = curKeyboardPos;
            curKeyboardPos = height;

            if (keyboardHeight == 0 && height < (int) (230 * AppState.screenScale)) {
                keyboardHeight = height;
            }

            if (adapter.list.size() > 0 && curKeyboardPos > 0 && prevKeyboardPos != curKeyboardPos) {
                // For example, child top -20 with a height going from 700 to 900 gives -20 - 900 +
                // 700 = -220, moving the list up 200 px.
                int offset = top - curKeyboardPos + prevKeyboardPos;
                // When coming from height 0, the learned keyboard height stands in for the
                // previous one.
                if (prevKeyboardPos == 0)
                    offset = top - curKeyboardPos + keyboardHeight;

                top2 = top;

                if (offset > 0) {
                    // On shrinking with a positive offset, the last stored offset is raised by the
                    // drop, e.g. stored 50 with 900 to 700 gives 250.
                    if (curKeyboardPos < prevKeyboardPos)
                        offset = this.top - (curKeyboardPos - prevKeyboardPos);
                }

                int index = firstIndex = msgList.getFirstVisiblePosition();

                this.top = offset;
                msgList.setSelectionFromTop(index, offset);
            }

        }

        // In state 3 a worker thread waits 200 ms and then posts 1009; the finally block posts it
        // even when interrupted, and the UI thread is never blocked.
        if (inputState == 3)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendMessage(handler.obtainMessage(1009));
                    }
                }
            }).start();
        }
    }

}
