/*
 * Shows one incoming friend request and lets the user accept or refuse it. loadApplyInfo decodes a
 * Base64 JSON extra into a NewFriendBean, falls back to raw JSON keys when apply_id is missing,
 * and takes the stored state from ChatDao. State 0 or 3 shows the reply buttons; 1 and 2 show the
 * agree or refuse text, and any other state shows the invalid text. A reply starts
 * ReplyFriendAddThread with state 1 or 2 and code 0, and the handler stores the returned state.
 * closeActivity hands the position, request id and state back to the caller.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.JsonBeanUtil;

import app.crowd.sync.ReplyFriendAddThread;

import app.text.TextHelper;

import org.json.JSONObject;

import app.dateutil.DateUtil;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class FriendReplyActivity extends NetworkTipsBaseActivity {
    private MyImageView userIcon;
    private TextView userNameView;
    private TextView askMsgView;
    private TextView accountView;
    private TextView askTimeView;
    TextView replyResultView;
    LinearLayout replyLayout;
    int position;
    /**
     * Created up front so the JSON fields can be copied into it.
     */
    NewFriendBean applyBean = new NewFriendBean();
    Thread replyThread;
    int agreeTextRes=cn.pelranor.zsyl.qmdd.activity.R.string.add_friend_reply_agree;
    int refuseTextRes=cn.pelranor.zsyl.qmdd.activity.R.string.add_friend_reply_refuse;

    /**
     * Only code 0, the reply to accept or refuse, is handled.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0) {
                    // arg2 carries the new state, such as 1 for agreed.
                    applyBean.state = msg.arg2;
                    replyLayout.setVisibility(View.GONE);
                    replyResultView.setVisibility(View.VISIBLE);
                    // Example: arg2 2 shows the refuse text; a value other than 1 or 2 shows the
                    // invalid text.
                    replyResultView.setText(applyBean.state==1?agreeTextRes:applyBean.state==2?refuseTextRes:cn.pelranor.zsyl.qmdd.activity.R.string.invalid);
                    returnResult = true;
                }
                // The server message is shown on both success and failure, and the busy marker is
                // then cleared.
                DateTimeUtils.showErrorToast(FriendReplyActivity.this, msg.obj.toString());
                replyThread = null;
                break;
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(cn.pelranor.zsyl.qmdd.activity.R.layout.header_view_rno);
        setContentLayout(cn.pelranor.zsyl.qmdd.activity.R.layout.friends_reply);
        initViews();
        loadApplyInfo();
        isCloseAllowed(true);
    }
    private void loadApplyInfo(){

        // The list position, default 0, is only echoed back in the result.
        position = getIntent().getIntExtra("pos",0);
        String json= TextHelper.decodeBase64(getIntent().getStringExtra("apply_json"));
        JsonBeanUtil.populateFromJsonString(json, applyBean);
        applyBean.apply_date = getIntent().getStringExtra("apply_date");
        // When bean mapping leaves no apply_id, the fields are read from the raw keys such as id,
        // s_gfid and s_nick.
        if (applyBean.apply_id==null || applyBean.apply_id.length()==0){
            JSONObject jo = JsonBeanUtil.parseJsonObject(json);
            applyBean.apply_id = JsonBeanUtil.getString(jo,"id");
            applyBean.gfid = JsonBeanUtil.getString(jo,"s_gfid");
            applyBean.gf_account = JsonBeanUtil.getString(jo,"s_weltetec");
            applyBean.gf_name = JsonBeanUtil.getString(jo,"s_nick");
            applyBean.gf_icon = JsonBeanUtil.getString(jo,"s_head");
            applyBean.ask_msg = JsonBeanUtil.getString(jo,"content");
        }
        // The locally stored state replaces any state mapped from the JSON.
        applyBean.state = ChatDao.getNotifyRead(applyBean.apply_id);
        userIcon.imageLoader.resource(applyBean.gf_name).url(applyBean.gf_icon).build();
        userNameView.setText(applyBean.gf_name);
        accountView.setText(String.valueOf(applyBean.gf_account));
        askTimeView.setText(DateUtil.formatSmartTimeString(this,applyBean.apply_date));
        askMsgView.setText(applyBean.ask_msg);
        if (applyBean.state == 0 || applyBean.state ==3){
            replyLayout.setVisibility(View.VISIBLE);
            replyResultView.setVisibility(View.GONE);
        }else {
            replyLayout.setVisibility(View.GONE);
            replyResultView.setVisibility(View.VISIBLE);
            replyResultView.setText(applyBean.state==1?agreeTextRes:applyBean.state==2?refuseTextRes:cn.pelranor.zsyl.qmdd.activity.R.string.invalid);
        }
    }
    @Override
    protected boolean closeActivity(boolean noBack) {
        // With an empty apply_id there is nothing to report, so the base close is used.
        if (applyBean.apply_id.length()==0){
            return super.closeActivity(noBack);
        }
        if (returnResult) {
            Intent intent = new Intent();
            intent.putExtra("pos", position);
            intent.putExtra("apply_id", applyBean.apply_id);
            intent.putExtra("state", applyBean.state);
            setResult(RESULT_OK, intent);
        }

        // noBack true sets the result without finishing the activity.
        if (!noBack)
            finish();

        return true;
    }
    private void initViews(){
        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(cn.pelranor.zsyl.qmdd.activity.R.string.friend_apply_ask);
        userIcon = (MyImageView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.user_icon);
        // The icon is 66 units scaled by screenScale, e.g. a scale of 2.0 gives 132 pixels square.
        int iconSize = (int) (66 * AppState.screenScale);
        ImageRequest2 options = new ImageRequest2(AppState.icCachePath, "", iconSize, iconSize);
        userIcon.imageLoader =new ImageRequest(this,options).into(userIcon);
        askMsgView = (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.et_text);
        userNameView = (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.uesr_name);
        accountView= (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.uesr_account);
        askTimeView= (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.ask_time);
        replyResultView = (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.reply_result);
        replyLayout = (LinearLayout) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.reply_view);
        // Stays hidden until loadApplyInfo picks the buttons or the result text.
        replyLayout.setVisibility(View.GONE);
    }

    @Override
    public void LoginClick(View view) {
        final int viewID = view.getId();
        switch (viewID) {
            case cn.pelranor.zsyl.qmdd.activity.R.id.back:
                closeActivity(false);
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.agree_btn:
                // A second tap while a reply is running is dropped.
                if (replyThread != null)
                    return;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this,"");
                // The reply is sent with state 1 (agree) only when a request id exists.
                if (applyBean.apply_id.length()!=0){
                    replyThread = new ReplyFriendAddThread(applyBean.apply_id,applyBean.gfid,1,handler,0);
                    replyThread.start();
                }
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.refuse_btn:
                if (replyThread != null)
                    return;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this,"");
                if (applyBean.apply_id.length()!=0){
                    // Same path as agree, but with state 2 (refuse).
                    replyThread = new ReplyFriendAddThread(applyBean.apply_id,applyBean.gfid,2,handler,0);
                    replyThread.start();
                }
                break;
        }
    }
}
