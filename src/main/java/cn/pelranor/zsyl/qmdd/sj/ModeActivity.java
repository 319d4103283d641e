/*
 * Shows a more-options screen for one friend, taken from the launching intent, and offers sharing
 * their card, reporting, deleting them, clearing their chat history, editing a memo name and two
 * look-permission checkboxes. Every long operation runs on a worker thread or task that is given
 * the activity's handler and a message code. The handler then closes the wait dialog, updates the
 * views and shows a toast. The checkbox flow uses message 2 to start the request and message 3 to
 * read its result from networkOk. modeType tells message 3 which checkbox to roll back.
 */
package cn.pelranor.zsyl.qmdd.sj;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.im.task.ClearChatMessagesTask;
import app.ui2.ChatShare;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import app.report.task.ApplyReportThread;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.http.FriendHttp;
import app.crowd.sync.DeleteFriendThread;
import app.crowd.sync.FriendMemoUpdater;
import app.contacts.PushMessageHandler;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.HashMap;

public class ModeActivity extends MyBaseActivity {

    public static final String TAG = "ModeActivity";
    /**
     * Static, so it outlives this instance; it is set only when the clear-history task reports
     * success through message 7.
     */
    public static boolean chatCleared;
    private TextView title;
    private CheckBox isLookMe;
    private CheckBox isLookHei;
    private RelativeLayout rlNoteName;
    private TextView tvNoteName;
    /**
     * Both come from intent extras, default 0, and are passed unchanged to the share and report
     * helpers.
     */
    int shareType, reportType;
    private String gfName, headurl, memo;
    /* 备注姓名的编辑框 */
    private EditText edNoteName;
    /**
     * Both default to 0 when the extra is missing; gfid keys the chat, memo, look-setting and
     * delete calls.
     */
    private int gfid, faccount;
    /**
     * loadThread and noteThread are set when a worker starts and cleared when it finishes; a
     * non-null noteThread blocks a second memo update.
     */
    private Thread loadThread, syncThread, noteThread;
    /**
     * 1 means the matching checkbox is checked and any other value means unchecked; the look
     * request always sends both values.
     */
    int isLook = 0, isShow = 0;
    /* 网络状态是否正常*/
    boolean networkOk = false;
    boolean cu = false;
    /* 关注标志 0：关注我  1：关注他*/
    int modeType = 0;
    /* 对话框 */
    Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // The views must be found before initData, because initData writes into the checkboxes and
        // memo text view.
        initViews();
        initData();
    }

    private void initViews() {
        title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.more_btn);
        isLookMe = (CheckBox) findViewById(R.id.cb_islook_me);
        isLookHei = (CheckBox) findViewById(R.id.cb_islook_hei);
        rlNoteName = (RelativeLayout) findViewById(R.id.rl_note_name);
        tvNoteName = (TextView) findViewById(R.id.tv_note_name);
    }

    public void initData() {
        shareType = getIntent().getIntExtra("share_type", 0);
        reportType = getIntent().getIntExtra("report_type", 0);
        gfid = getIntent().getIntExtra("gfid", 0);
        faccount = getIntent().getIntExtra("account", 0);
        gfName = getIntent().getStringExtra("name");
        headurl = getIntent().getStringExtra("tx");
        memo = getIntent().getStringExtra("friend_memo");
        isLook = getIntent().getIntExtra("is_look", 0);
        isShow = getIntent().getIntExtra("is_show", 0);
        // Only an extra value of exactly 1 checks a box; a missing extra gives 0, so it is
        // unchecked.
        isLookMe.setChecked(isLook == 1);
        isLookHei.setChecked(isShow == 1);
        tvNoteName.setText(memo);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.share_friend:
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("type_id", String.valueOf(shareType));
                data.put("title", gfName);
                data.put("content", getString(R.string.person_card));
                data.put("pic", headurl);
                data.put("id", String.valueOf(gfid));
                // Every value in the share map is a string, so the numeric type and id are
                // converted first.
                taskHelper = ChatShare.newShareTask(this, data);
                taskHelper.showSheet(true);
                break;
            case R.id.report_friend:
                ApplyReportThread.startReportActivity(this, reportType, String.valueOf(gfid), gfName);
                break;
            case R.id.delete_friend:
                showDeleteFriendDialog(this, gfName, getString(R.string.delete_friend), faccount, gfid);
                break;
            case R.id.delete_all_msg:
                // The confirm dialog opens only when a stored chat with this friend exists;
                // otherwise a toast says there is nothing to clear.
                if (ChatDao.hasFriendChat(gfid)) {
                    showDeleteAllMsgDialog();
                } else {
                    DateTimeUtils.showToastObject(this, R.string.sj_current_none);
                }
                break;
            case R.id.cb_islook_me:
                // The checkbox already shows the new state, so the field copies it. If the request
                // fails, message 3 flips the box back and resets isLook to match it.
                if (isLookMe.isChecked()) {
                    isLook = 1;
                } else {
                    isLook = 0;
                }
                modeType = 0;
                // Example: if isLookMe has just been checked, isLook becomes 1 and message 2 shows
                // the wait dialog and starts loadRunnable, which sends (gfid, isShow, 1).
                handler.sendEmptyMessage(2);
                break;
            case R.id.cb_islook_hei:
                if (isLookHei.isChecked()) {
                    isShow = 1;
                } else {
                    isShow = 0;
                }
                // 1 tells message 3 to roll back this box and isShow, not isLookMe and isLook, if
                // the request fails.
                modeType = 1;
                handler.sendEmptyMessage(2);
                break;
            case R.id.rl_note_name:
                showNoteNameDialog(getResources().getString(R.string.note_the_name), memo);
                break;
        }
    }

    /**
     * 删除好友
     *
     */
    public void showDeleteFriendDialog(final Context context, String name, String content, final int faccount, final int gfid) {
        // confirmDialog is stored in a field so both button listeners can dismiss it.
        confirmDialog = DialogUtil.showNormalDialog(context, name, content, getString(R.string.confirm),
                getString(R.string.cancel_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        dialog = DialogUtil.showTimedWaitDialog(context,
                                getString(R.string.delete_friend_notify), false);
                        Bundle data = new Bundle();
                        data.putInt("tgf_id", gfid);
                        data.putInt("tgfaccount", faccount);
                        // The thread gets the handler and a bundle holding both ids; the message
                        // 56 branch closes the page only when arg1 is 1 and data is attached.
                        DeleteFriendThread deleteMember = new DeleteFriendThread(gfid, faccount, false, handler, data);
                        deleteMember.start();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
    }

    /**
     * s删除当前好友所有聊天记录对话框
     *
     */
    public void showDeleteAllMsgDialog() {
        // dialog is one shared field, so any open dialog is dismissed before the field is reused.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showNormalDialog(this,
                getString(R.string.msg_all_delete_friend_notify, gfName), "",
                getString(R.string.delete_btn), getString(R.string.cancel_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message code 7 is passed in; on an arg1 of 0 the handler sets
                        // chatCleared.
                        new ClearChatMessagesTask(0, gfid, 1, handler, 7).start();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 备注名称对话框
     */
    public void showNoteNameDialog(String tag, String content) {
        // Reuses the password edit dialog; its input is made visible and prefilled with the
        // current memo below.
        confirmDialog = DialogUtil.showEditDialogWithPassword(this, tag, "", "", getString(R.string.ok_btn), getString(R.string.cancel_btn), false);
        TextView title = (TextView) confirmDialog.findViewById(cn.pelranor.zsyl.R.id.title);
        title.setGravity(Gravity.LEFT);
        edNoteName = (EditText) confirmDialog.findViewById(R.id.edit_pass);
        edNoteName.setVisibility(View.VISIBLE);
        edNoteName.setText(content);
        confirmDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a second OK tap while an update is running; message 5 clears noteThread.
                if (noteThread != null) {
                    return;
                }
                memo = edNoteName.getText().toString();
                confirmDialog.dismiss();
                dialog = DialogUtil.showWaitDialogWithMessage(ModeActivity.this, "");
                // the memo's phone and info stay as stored
                HashMap<String, String> remark = FriendDb.getFriendRemarkRow(AppState.userId, gfid);
                // A missing row gives empty strings, and nullToEmpty turns null columns into empty
                // strings.
                noteThread = new FriendMemoUpdater(memo, remark == null ? "" : FormatUtils.nullToEmpty(remark.get("bz_phone")),
                        remark == null ? "" : FormatUtils.nullToEmpty(remark.get("bz_info")), gfid, handler, 5);
                noteThread.start();
            }
        });
        confirmDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread the handler was created on, so each case can touch views even
            // when a worker thread posted it.
            switch (msg.what) {
                case 1:
                    if (dialog != null)
                        dialog.dismiss();
                    // An arg1 or arg2 of 1 checks the matching box; any other value unchecks it.
                    if (msg.arg1 == 1) {
                        isLookMe.setChecked(true);
                    } else {
                        isLookMe.setChecked(false);
                    }
                    if (msg.arg2 == 1) {
                        isLookHei.setChecked(true);
                    } else {
                        isLookHei.setChecked(false);
                    }
                    DateTimeUtils.showToastObject(ModeActivity.this, (String)msg.obj);
                    break;
                case 2:
                    dialog = DialogUtil.showWaitDialogWithMessage(ModeActivity.this, "");
                    loadThread = new Thread(loadRunnable);
                    loadThread.start();
                    break;
                case 3:
                    if (dialog != null)
                        dialog.dismiss();
                    if (modeType == 0) {
                        if (networkOk) {
                            // returnResult is set only on success, and the box keeps the state the
                            // user chose.
                            returnResult = true;
                            DateTimeUtils.showToastObject(ModeActivity.this, getString(R.string.more_look_me_network_prompt));
                        } else {
                            DateTimeUtils.showToastObject(ModeActivity.this, getString(R.string.more_look_me_network_prompt1));
                            if (isLookMe.isChecked())
                                isLookMe.setChecked(false);
                            else
                                isLookMe.setChecked(true);
                            isLook = isLookMe.isChecked() ? 1 : 0;
                        }
                    } else if (modeType == 1) {
                        if (networkOk) {
                            returnResult = true;
                            DateTimeUtils.showToastObject(ModeActivity.this, getString(R.string.more_look_her_network_prompt));
                        } else {
                            DateTimeUtils.showToastObject(ModeActivity.this, getString(R.string.more_look_her_network_prompt1));
                            // Example: the user unchecks isLookHei, the request fails, the box is
                            // checked again and isShow goes back to 1.
                            if (isLookHei.isChecked())
                                isLookHei.setChecked(false);
                            else
                                isLookHei.setChecked(true);
                            isShow = isLookHei.isChecked() ? 1 : 0;
                        }
                    }
                    break;
                case 5:
                    if (dialog != null)
                        dialog.dismiss();
                    // Cleared before the result is checked, so the memo can be edited again after
                    // a failure as well.
                    noteThread = null;
                    // arg1 0 means success; only then does the label show the new memo, which was
                    // already stored in the field on the OK tap.
                    if (msg.arg1 == 0) {
                        returnResult = true;
                        tvNoteName.setText(memo);
                    }
                    if (msg.obj != null) {
                        DateTimeUtils.showToastObject(ModeActivity.this, msg.obj.toString());
                    }
                    break;
                case 7:
                    if (msg.arg1 == 0) {
                        chatCleared = true;
                    }
                    break;
                case 56:
                    // dialog is also set to null here, unlike the other cases, so later checks see
                    // that no dialog is open.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    DateTimeUtils.showToastObject(ModeActivity.this, msg.obj != null ? msg.obj.toString() : R.string.delete_friend_fail);
                    // On success the other views are refreshed and this screen closes; on any
                    // other result it stays open after the toast.
                    if (msg.arg1 == 1 && msg.getData() != null) {
                        PushMessageHandler.refreshAllViews();
                        finish();
                    }
                    break;
            }
        }
    };


    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread; both current values are sent whichever box changed, and
            // the boolean result is kept for message 3.
            networkOk = FriendHttp.updateLookSettings(gfid, isShow, isLook);
            handler.sendEmptyMessage(3);
            // Cleared after the result is posted; nothing in this class reads loadThread to block
            // a second request.
            loadThread = null;
        }
    };
}
