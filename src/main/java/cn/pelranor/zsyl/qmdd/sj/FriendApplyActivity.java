/*
 * Shows a user's icon, name and account taken from the launching intent, and sends that user a
 * friend request with an optional message. onCreate must call initViews before readIntent, because
 * readIntent ends by binding the intent data into those views. The send button starts an
 * AddFriendThread with the prepared NewFriendBean, the handler and code 0. handleCustomMessage
 * receives code 0, shows msg.obj as a toast, and on arg1 of 0 closes with a result. The sendThread
 * field blocks a second send until that reply arrives.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.crowd.sync.AddFriendThread;

import app.text.FormatUtils;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class FriendApplyActivity extends NetworkTipsBaseActivity {

    public static final String TAG = FriendApplyActivity.class.getSimpleName();
    Thread sendThread;
    String addMsg;
    NewFriendBean friendBean;
    private MyImageView icon;
    private TextView userName;
    private TextView userAccount;
    private TextView textLength;
    private int gfid;
    private String name;
    private int account;
    private String iconUrl;
    private EditText messageInput;

    private void readIntent() {
        addMsg = FormatUtils.nullToEmpty(getIntent().getStringExtra("add_msg"));
        // A missing gfid or account extra falls back to 0.
        gfid = getIntent().getIntExtra("gfid", 0);
        name = getIntent().getStringExtra("name");
        account = getIntent().getIntExtra("account", 0);
        iconUrl = getIntent().getStringExtra("icon");
        // gfid and account are stored in the bean as strings. ask_msg is filled in later, when
        // Send is pressed.
        friendBean = new NewFriendBean("", 0, String.valueOf(gfid), String.valueOf(account), name, iconUrl, "", "");
        // Needs the views from initViews, so readIntent must run after it.
        bindData();
    }

    private void initViews() {
        TextView txtTitle = (TextView) findViewById(androidx.media.R.id.title);
        txtTitle.setText(R.string.friend_apply);
        icon = (MyImageView) findViewById(R.id.user_icon);
        // The icon loads at a square size scaled to the screen: with screenScale 2.0 it is 132 by
        // 132.
        int size = (int) (66 * AppState.screenScale);
        ImageRequest2 options = new ImageRequest2(AppState.icCachePath, "", size, size);
        // The loader is kept on the view so that bindData can later set its resource and URL.
        icon.imageLoader = new ImageRequest(this, options).into(icon);
        messageInput = (EditText) findViewById(R.id.et_text);
        textLength = (TextView) findViewById(R.id.et_text_len);
        textLength.setText(getString(R.string.friend_apply_msg_num, 0));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the field's whole current length, not the size of the latest
                // change.
                textLength.setText(getString(R.string.friend_apply_msg_num, messageInput.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        userName = (TextView) findViewById(R.id.uesr_name);
        userAccount = (TextView) findViewById(R.id.uesr_account);
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) { // 返回
            closeActivity(false);
        } else if (id == R.id.btn_send) { // 发送
            // Further taps do nothing while a send is in progress.
            if (sendThread != null)
                return;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialogWithMessage(this, " ");
            // The message is read when Send is pressed, so edits up to that moment are included.
            friendBean.ask_msg = messageInput.getText().toString();
            sendThread = new AddFriendThread(friendBean, handler, 0);
            sendThread.start();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing sendThread lets the user try again after a failed request.
                sendThread = null;
                DateTimeUtils.showErrorToast(this, msg.obj.toString());
                // arg1 of 0 means success: the activity closes and reports a result. Any other
                // value keeps it open, with the toast text shown.
                if (msg.arg1 == 0) {
                    returnResult = true;
                    closeActivity(false);
                }
                break;
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.friends_apply);
        // Records this screen's tag as the current page in the shared AppState.
        AppState.currentPageTag = TAG;
        initViews();
        readIntent();
        isCloseAllowed(true);
    }

    public void bindData() {
        // Relies on icon.imageLoader having been set in initViews. The name is passed as the
        // loader's resource alongside the icon URL.
        icon.imageLoader.resource(name).url(iconUrl).build();
        userName.setText(name);
        userAccount.setText(String.valueOf(account));
    }
}
