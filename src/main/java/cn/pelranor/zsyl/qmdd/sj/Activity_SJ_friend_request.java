/*
 * Shows one incoming friend request and lets the user accept it or send a request back. The intent
 * carries the sender's ids, the raw notify payload and a msg_id. A background thread parses the
 * payload, fetches the sender's profile and loads the stored notifications for that msg_id, then
 * posts message 0 so the handler fills the talk list and profile on the main thread. The add
 * button's path depends on the read extra: 0 and 3 run FriendRequestTask, other values send a chat
 * message. Message 56 with arg1 2 records the new friend locally and sends a follow-up chat
 * message; failures end in message 1002.
 */
package cn.pelranor.zsyl.qmdd.sj;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.message.ChatSender;
import cn.pelranor.zsyl.qmdd.api.FriendDataApi;
import cn.pelranor.zsyl.qmdd.bean.UserBean;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import app.api.ImServerApi;
import cn.pelranor.zsyl.qmdd.sj.adapter.TalkListAdapter;
import cn.pelranor.zsyl.qmdd.sj.bean.AddFriendRequest;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.sj.task.FriendRequestTask;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Activity_SJ_friend_request extends MyBaseActivity {
    ImageView avatarView;
    TextView nameView;


    String headUrl;
    private int sex;
    ImageView genderView;
    TextView ageView;
    TextView locationView;
    TextView sourceView;
    TextView requestTextView;
    Button addFriendButton;

    SListView talkList;
    TalkListAdapter talkAdapter;
    ScrollView scrollView;

    AddFriendRequest addRequest;
    /**
     * Set by loadRunnable; when it is null, updateProfile falls back to addRequest.
     */
    UserBean userBean = null;
    public int gfId;
    /**
     * Value of the gf_account extra, passed to every ChatSender call and stored on the accepted
     * friend's record.
     */
    int welteTec;
    String nickName;

    /**
     * Raw request payload that FriendDataApi parses into addRequest.
     */
    String notifyData;

    String msgId;

    /**
     * Passed as it is with the acceptance message in case 56.
     */
    int addPosition = 0;
    /**
     * Picks the add-button path and the failure text: 0 or 3 against any other value.
     */
    int read = 0;

    String errorMessage = null;

    String extra;
    int flag = 0;
    String label = "";
    String remark = "";

    Thread loadThread;


    /**
     * Every path dismisses and clears this before showing a new dialog, so only one wait dialog is
     * tracked at a time.
     */
    Dialog progressDialog;

    private final String TAG = "Activity_SJ_friend_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sj_friend_request);
        // Missing extras default to 0 or null.
        this.gfId = this.getIntent().getIntExtra("gfid", 0);
        this.welteTec = this.getIntent().getIntExtra("gf_account", 0);
        this.notifyData = this.getIntent().getStringExtra("notify");
        this.msgId = this.getIntent().getStringExtra("msg_id");
        this.addPosition = this.getIntent().getIntExtra("add_position", 0);
        this.read = this.getIntent().getIntExtra("read", 0);

        ((TextView) this.findViewById(cn.pelranor.zsyl.R.id.title)).setText(R.string.details);
        this.nameView = this.findViewById(R.id.iv_userName);
        this.sourceView = this.findViewById(R.id.iv_source);
        this.requestTextView = this.findViewById(R.id.iv_source1);
        this.talkList = this.findViewById(R.id.iv_talk_list);
        this.ageView = this.findViewById(R.id.iv_userAge);
        this.locationView = this.findViewById(R.id.iv_userLocation);
        this.addFriendButton = this.findViewById(R.id.iv_add_friend);
        this.avatarView = this.findViewById(R.id.iv_userHead);
        this.genderView = this.findViewById(R.id.iv_userGender);
        this.scrollView = this.findViewById(R.id.scroll);
        this.talkAdapter = new TalkListAdapter(this, "Activity_SJ_friend_request");
        this.talkList.setAdapter(this.talkAdapter);
        // The wait dialog goes up before the load starts and is closed in message 0.
        this.progressDialog = DialogUtil.showWaitDialog(this);
        this.loadThread = new Thread(this.loadRunnable);
        this.loadThread.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces every extra and reloads from scratch, as onCreate does.
        this.gfId = intent.getIntExtra("gfid", 0);
        this.welteTec = intent.getIntExtra("gf_account", 0);
        this.notifyData = intent.getStringExtra("notify");
        this.msgId = intent.getStringExtra("msg_id");
        this.addPosition = intent.getIntExtra("add_position", 0);
        this.read = intent.getIntExtra("read", 0);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = DialogUtil.showWaitDialog(this);
        this.loadThread = new Thread(this.loadRunnable);
        this.loadThread.start();
    }

    // loads the request, the sender's profile and the message history off the main thread
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // These fields are assigned before message 0 is sent, so updateProfile, run from that
            // message on the main thread, sees them.
            addRequest = FriendDataApi.parseAddFriendRequest(notifyData);

            userBean = ImServerApi.fetchUserInfo(gfId);

            ArrayList<GFNotifyInfo> list = ChatDao.loadNotifyByMsgId(msgId);
            handler.sendMessage(handler.obtainMessage(0, list));
            // The reference is cleared once the load has posted its result.
            loadThread = null;
        }
    };

    /**
     * Prefers the fetched profile; when it is null the parsed request gives name, avatar and sex,
     * and age and location keep their layout text. If both are null, the previous name, avatar and
     * sex stay in place.
     */
    public void updateProfile() {
        Resources resources = getResources();
        if (userBean != null) {
            nickName = userBean.getGF_NAME();
            this.headUrl = userBean.getTX();
            this.sex = FormatUtils.parseInt(userBean.getSEX());
            this.ageView.setText(this.getString(R.string.friend_age, String.valueOf(userBean.getAGE())));
            this.locationView.setText(userBean.getCOUNTRY() + userBean.getPROVINCE());
        } else if (addRequest != null) {
            nickName = addRequest.getS_nick();
            this.headUrl = addRequest.getS_head();
            this.sex = FormatUtils.parseInt(addRequest.getS_sex());
            // Only the fallback branch resets the scroll view to the top.
            this.scrollView.smoothScrollTo(0, 0);
        }
        this.loadAvatar(this.headUrl);

        this.nameView.setText(nickName);
        this.talkAdapter.setNickName(this.nickName);
        // Sex 0 picks one gender icon; any other value picks the other.
        if (this.sex == 0) {
            Drawable drawable = resources.getDrawable(R.drawable.notice_a1_1080_r2_c3);
            this.genderView.setImageDrawable(drawable);
        } else {
            Drawable drawable = resources.getDrawable(R.drawable.notice_a1_1080_r2_c5);
            this.genderView.setImageDrawable(drawable);
        }
        // Empty when no request was parsed.
        this.requestTextView.setText(this.addRequest == null ? "" : this.addRequest.getS_requestBuf());
    }

    public void loadAvatar(String headUrl) {

        // Loads a square avatar of 100 times AppState.screenScale per side under the talk
        // adapter's cache keys; for example a scale of 3.0 gives 300 by 300.
        ImageCache.loadCover(this.talkAdapter.cacheKeys, headUrl, null, this.avatarView, (int) (AppState.screenScale * 100.0F), (int) (AppState.screenScale * 100.0F), 0, false);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        // A null list keeps the adapter's current rows; the profile is refreshed
                        // either way.
                        if (msg.obj != null) {
                            talkAdapter.setData((ArrayList<GFNotifyInfo>) (ArrayList) msg.obj);
                        }
                        updateProfile();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            break;
                        }
                        break;
                    case 56:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Any arg1 other than 2 is handled as a failure through message 1002.
                        if (msg.arg1 != 2) {
                            handler.sendEmptyMessage(1002);
                            break;
                        } else {
                            try {
                                // With arg1 2 the sender is stored in AppState.queueSparse under
                                // gfId with name, avatar and signature (empty without a profile),
                                // then a type 6 chat message carrying msgId and addPosition is
                                // sent.
                                FriendListInfo friendData = new FriendListInfo();
                                friendData.setGF_ID(gfId);
                                friendData.setGF_NAME(nickName);
                                friendData.setGF_ACCOUNT(welteTec);
                                friendData.setTX(headUrl);
                                if (userBean == null) {
                                    friendData.setGRQM("");
                                } else {
                                    friendData.setGRQM(userBean.getGRQM());
                                }
                                friendData.setZT(0);
                                friendData.setVersion(0);
                                AppState.queueSparse.put(gfId, friendData);
                                ChatSender.sendFile(6, gfId, welteTec, "", msgId, "0", addPosition, 0, "");
                                break;
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1002);
                                break;
                            }
                        }
                    case 1001:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Shows errorMessage and closes the screen.
                        DateTimeUtils.showToastObject(Activity_SJ_friend_request.this, errorMessage);
                        finish();
                        break;
                    case 1002:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // read 0 or 3 shows the accept-failed text and any other value the
                        // send-failed text, matching the two add-button paths.
                        if (read != 0 && read != 3) {
                            DateTimeUtils.showToastObject(Activity_SJ_friend_request.this, R.string.send_add_friend_failure);
                        } else {
                            DateTimeUtils.showToastObject(Activity_SJ_friend_request.this, R.string.agree_to_add_friend_fail);
                        }
                        break;
                }
                // Every case reaches the base handler; any exception in the switch is caught and
                // printed, so one bad message does not crash the main thread.
                super.handleMessage(msg);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Same literal as the tag given to TalkListAdapter.
        AppState.currentPageTag = "Activity_SJ_friend_request";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.gfId = 0;
        this.errorMessage = null;
        // Drops messages already queued, so a late load or send result is not handled after
        // destroy.
        this.handler.removeCallbacksAndMessages(null);

    }


    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id != R.id.back) {
            if (id == R.id.iv_add_friend) {
                try {
                    // With read other than 0 or 3, a type 5 chat message is sent with the
                    // URL-encoded add_friend_by_search text and the current time in milliseconds
                    // as its id; with 0 or 3, FriendRequestTask runs with gfId and this handler.
                    if (read != 0 && read != 3) {
                        String content = getString(R.string.add_friend_by_search);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // A timed wait dialog replaces any earlier one.
                        progressDialog = DialogUtil.showTimedWaitDialog(this, this.getString(R.string.agree_to_add_friend), false);
                        String buf = URLEncoder.encode(content, "");
                        ChatSender.sendFile(5, gfId, welteTec, buf, String.valueOf(System.currentTimeMillis()), "0", 0, 0, "");
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        progressDialog = DialogUtil.showTimedWaitDialog(this, this.getString(R.string.agree_to_add_friend), false);
                        new FriendRequestTask(gfId, handler, null).start();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1002);
                }
                // finish runs on every add-button path, including after an encoding failure, so
                // the screen closes right after the click.
                finish();
            }
        } else {
            finish();
        }
    }
}
