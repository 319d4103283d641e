/*
 * Edits one friend's note: a remark name, a phone and free text. onCreate builds the views, then
 * loadRemark reads the friend id and fetches the current note with reply code 0, which fills the
 * three fields. The save button sends the fields with reply code 1. requestThread is set while a
 * request runs and cleared by every handler message, and save is ignored while it is non-null.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendRemarkThread;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.HashMap;

import app.crowd.sync.FriendMemoUpdater;

import app.dialog.DialogCallback;
import app.dialog.ConfirmDialog;

import app.text.FormatUtils;

public class FriendNoteActivity extends MyBaseActivity {
    private EditText noteNameEdit;
    private EditText notePhoneEdit;
    private EditText noteInfoEdit;
	private int friendId;

	/**
	 * Busy marker shared by load and save, so only one request runs at a time.
	 */
	private Thread requestThread;



    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, whatever its code, closes the wait dialog and clears the busy marker
            // first.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            requestThread = null;
            switch (msg.what) {
                case 0:
                    // A reply that is not a HashMap is ignored, and the fields stay empty.
                    if(msg.obj!=null && msg.obj instanceof HashMap){
                        HashMap m = (HashMap) msg.obj;
                        String remark = FormatUtils.nullToEmpty((String) m.get("bz"));
                        noteNameEdit.setText(remark);
                        // Puts the caret after the loaded remark; skipped for an empty remark.
                        if (remark.length()>0)
                            noteNameEdit.setSelection(remark.length());
                        notePhoneEdit.setText(FormatUtils.nullToEmpty((String) m.get("bz_phone")));
                        noteInfoEdit.setText(FormatUtils.nullToEmpty((String)m.get("bz_info")));
                    }
                    break;
                case 1:
                    // arg1 == 0 means the note was saved; confirming the toast closes the screen,
                    // and a failure only shows the message.
                    if (msg.arg1 == 0) {
                        returnResult = true;

                        DateTimeUtils.showErrorToastWithCallback(FriendNoteActivity.this, msg.obj.toString(), new DialogCallback() {
                            @Override
                            public void onCancel(ConfirmDialog dialog) {

                            }

                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                closeActivity(false);
                            }
                        });
                    }else
                        DateTimeUtils.showErrorToast(FriendNoteActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    private void initViews() {
        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.friend_note_infor);
        Button submit_photo = (Button) findViewById(R.id.more);
        submit_photo.setText(R.string.save_btn);
        noteNameEdit = (EditText) findViewById(R.id.note_name);
        notePhoneEdit = (EditText) findViewById(R.id.note_phone);
        noteInfoEdit = (EditText) findViewById(R.id.note_infor);

    }

    public void loadRemark() {
        // friendId is set only here, so save depends on onCreate having called this first; a
        // missing extra gives 0.
        friendId = getIntent().getIntExtra("gfid", 0);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;

        }

        dialog = DialogUtil.showWaitDialog(this);
        HashMap param = new HashMap();
        param.put("ask_name", "getFriendRemark");
        param.put("gfid", String.valueOf(friendId));

        requestThread = new FriendRemarkThread(param, handler, 0);
        requestThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sj_friend_note);
        initViews();
        loadRemark();
    }

    @Override
    public void LoginClick(View view) {
        final int viewID = view.getId();
        switch (viewID) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more:
                // A tap during a load or save is dropped, not queued.
                if(requestThread!=null) return;
                String name = noteNameEdit.getText().toString();
                String phone = notePhoneEdit.getText().toString();
                String info = noteInfoEdit.getText().toString();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;

                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                requestThread = new FriendMemoUpdater(name, phone, info, friendId, handler, 1);
                requestThread.start();
                break;
        }
    }

}
