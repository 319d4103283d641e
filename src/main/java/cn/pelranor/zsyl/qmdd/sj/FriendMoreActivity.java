/*
 * Shows one friend's settings, read from intent extras in initData, and lets the user share the
 * friend's card, report them, flip two visibility switches, clear the chat, delete the friend or
 * open the note editor. Slow actions run on worker threads that are given the shared handler, and
 * the handler switches on msg.what to dismiss the wait dialog and apply the result. MoodUpdater
 * reports as code 2 and ClearChatMessagesTask as code 7. A success sets returnResult, which is
 * marked on the caller's behalf. initViews must run before initData, because initData paints the
 * switch icons.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.contacts.PushMessageHandler;

import java.util.HashMap;

import app.ui2.ChatShare;

import app.crowd.sync.DeleteFriendThread;
import app.crowd.sync.MoodUpdater;

import app.report.task.ApplyReportThread;

import app.im.task.ClearChatMessagesTask;

public class FriendMoreActivity extends MyBaseActivity {

    /**
     * Read from the intent and only passed on: shareType as the share map's type_id, reportType to
     * the report screen.
     */
    int shareType;
    int reportType;
    private int friendId;
    private int account;

    private String friendName;
    private String avatarUrl;
    private String memo;
    Dialog deleteDialog;
    /**
     * Switch states where 1 means on; any other value shows the off icon and flips to 1 on the
     * next tap.
     */
    int showMineState = 0;
    int lookHisState = 0;

    private TextView titleView;
    private Thread lookThread;

    private ImageView mineLookIcon;
    private ImageView hisLookIcon;
    private Thread deleteThread;

    int onIconRes = R.drawable.ykq_orange_150x90;
    int offIconRes = R.drawable.wkq_gray_150x90;
    boolean loaded = false;
    /**
     * Static, so it outlives this activity instance; it is set only when a clear-chat task reports
     * arg1 == 0.
     */
    public static boolean chatCleared;

    /**
     * Built with no Looper, so it binds to the thread that constructs the activity (the main
     * thread), and handleMessage may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    lookThread = null;
                    // For codes 2 and 5, arg1 == 0 means success.
                    if (msg.arg1 == 0) {

                        returnResult = true;
                        Bundle b = msg.getData();

                        // -1 means the setting was not changed
                        if ((b.getInt("show_mine") != -1)
                        ) {
                            // Example: the user taps "mine" while showMineState is 0, so the
                            // bundle holds show_mine 1 and look_his -1, and only the mine icon
                            // turns on.
                            showMineState = b.getInt("show_mine");
                            mineLookIcon.setImageResource(showMineState == 1 ? onIconRes : offIconRes);
                        }
                        if ((b.getInt("look_his") != -1)) {
                            lookHisState = b.getInt("look_his");
                            hisLookIcon.setImageResource(lookHisState == 1 ? onIconRes : offIconRes);
                        }
                        // The result toast is shown only on success; a failed toggle only
                        // dismisses the dialog and leaves both icons unchanged.
                        DateTimeUtils.showErrorToast(FriendMoreActivity.this, msg.obj.toString());

                    }

                    break;
                case 5:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    deleteThread = null;
                    if (msg.arg1 == 0) {
                        returnResult = true;
                    }
                    if (msg.obj != null) {
                        DateTimeUtils.showErrorToast(FriendMoreActivity.this, msg.obj.toString());

                    }
                    break;

                // No dialog to dismiss here: the confirm listener already closed it before
                // starting the task.
                case 7: {
                    if (msg.arg1 == 0) {
                        chatCleared = true;
                    }
                    break;
                }
                case 56: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Object reply = msg.obj;
                    // With no server text, the toast falls back to the delete-failed string
                    // resource; showToastObject takes either a String or an Integer resource id.
                    Object toast_res = reply != null ? reply.toString() : Integer.valueOf(R.string.delete_friend_fail);
                    DateTimeUtils.showToastObject(FriendMoreActivity.this, toast_res);
                    // In this case arg1 == 1 marks success, unlike codes 2 and 5; on success all
                    // views are refreshed and this screen closes.
                    if (msg.arg1 == 1) {
                        if (msg.getData() != null) {

                            PushMessageHandler.refreshAllViews();

                            FriendMoreActivity.this.finish();
                        }
                    }
                    break;
                }
            }


        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sj_friend_more);
        initViews();
        initData();
    }

    private void initViews() {

        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.more_btn);
        mineLookIcon = (ImageView) findViewById(R.id.cb_islook_me);
        hisLookIcon = (ImageView) findViewById(R.id.cb_islook_his);
    }

    /**
     * thisView 0 toggles "show mine" and any other value toggles "look his"; the untouched setting
     * is sent as -1 so the handler skips it.
     */
    private void toggleLookSetting(int thisView) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // -1 leaves the other setting unchanged
        int show_mine = -1;
        int look_his = -1;
        if (thisView == 0) {
            show_mine = (showMineState == 1 ? 0 : 1);
        } else {
            look_his = (lookHisState == 1 ? 0 : 1);
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Code 2 routes the reply to the handler's first case.
        lookThread = new MoodUpdater(friendId, show_mine, look_his, handler, 2);
        lookThread.start();
    }

    @Override
    public void LoginClick(View view) {
        final int viewID = view.getId();
        switch (viewID) {

            case R.id.back:
                closeActivity(false);
                break;
            case R.id.share_friend:
                // Builds the friend's card for the share sheet: name as title, avatar as picture,
                // friend id as id.
                HashMap map = new HashMap();
                map.put("type_id", String.valueOf(shareType));
                map.put("title", friendName);
                map.put("content", getString(R.string.person_card));
                map.put("pic", avatarUrl);
                map.put("id", String.valueOf(friendId));
                taskHelper = ChatShare.newShareTask(this, map);
                taskHelper.showSheet(true);
                break;
            case R.id.report_friend: {
                ApplyReportThread.startReportActivity(this, reportType, String.valueOf(friendId), friendName);
                break;
            }
            case R.id.cb_islook_me:
                toggleLookSetting(0);
                break;
            case R.id.cb_islook_his:
                toggleLookSetting(1);

                break;
            case R.id.delete_all_msg: {

                // The confirm dialog opens only when the local chat store holds messages with this
                // friend; otherwise a "none" toast is shown.
                if (ChatDao.hasFriendChat(friendId)) {
                    confirmDeleteAllMsg();
                } else {
                    DateTimeUtils.showToastResource(this, R.string.sj_current_none);
                }
                break;

            }
            case R.id.delete_friend:
                showDeleteFriendDialog(this, friendName, getString(R.string.delete_friend), account, friendId);
                break;
            case R.id.btn_note:
                Intent intent = new Intent(this, FriendNoteActivity.class);
                intent.putExtra("gfid", friendId);
                // Request code 1021 is matched in onActivityResult.
                startActivityForResult(intent, 1021);
                break;
        }
    }

    public void confirmDeleteAllMsg() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showNormalDialog(this, getString(R.string.msg_all_delete_friend_notify, friendName),
                "", getString(R.string.delete_btn), getString(R.string.cancel_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Code 7 makes the handler set chatCleared when arg1 == 0.
                        new ClearChatMessagesTask(0, friendId, 1, handler, 7).start();
                        // dialog is a field, so this dismisses whichever dialog the field holds at
                        // click time.
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Missing int extras default to 0, so a switch with no extra starts off.
     */
    public void initData() {
        shareType = getIntent().getIntExtra("share_type", 0);
        reportType = getIntent().getIntExtra("report_type", 0);
        friendId = getIntent().getIntExtra("gfid", 0);
        account = getIntent().getIntExtra("account", 0);
        friendName = getIntent().getStringExtra("name");
        avatarUrl = getIntent().getStringExtra("tx");
        memo = getIntent().getStringExtra("friend_memo");
        showMineState = getIntent().getIntExtra("show_mine", 0);
        lookHisState = getIntent().getIntExtra("look_his", 0);
        mineLookIcon.setImageResource(showMineState == 1 ? onIconRes : offIconRes);
        hisLookIcon.setImageResource(lookHisState == 1 ? onIconRes : offIconRes);
    }

    /**
     * The final parameters hide the fields of the same names, so the listener uses the values
     * passed in.
     */
    public void showDeleteFriendDialog(final Context context, String title, String msg, final int account, final int friendId) {
        deleteDialog = DialogUtil.showCheckSelectDialog(context, title, msg, context.getString(R.string.delete_friend_and_msg),
                getString(R.string.confirm), getString(R.string.cancel_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox in the dialog decides the third argument to
                        // DeleteFriendThread, shown next to the delete-friend-and-messages label.
                        CheckBox cb = (CheckBox) deleteDialog.findViewById(R.id.cb_sel);
                        boolean sel = cb.isChecked();
                        deleteDialog.dismiss();
                        // Kept in the shared dialog field so that the handler's reply path can
                        // dismiss it.
                        dialog = DialogUtil.showTimedWaitDialog(context, getString(R.string.delete_friend_notify), false);
                        // The bundle holds the deleted friend's ids; handler case 56 closes the
                        // screen only when the message carries data.
                        Bundle b = new Bundle();
                        b.putInt("tgf_id", friendId);
                        b.putInt("tgfaccount", account);
                        new DeleteFriendThread(friendId, account, sel, handler, b).start();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the note editor (1021) sets returnResult; any other result
        // changes nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1021:
                returnResult = true;
                break;
            default:
                return;
        }
    }
}
