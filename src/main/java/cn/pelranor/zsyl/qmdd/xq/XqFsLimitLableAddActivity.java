/*
 * Edits the name of a visible-friend group bean taken from the "lable" extra, or a new empty bean
 * when none is passed, and saves it through SetGroupAuthorityThread. The reply comes back to the
 * inherited handler and reaches handleCustomMessage with what 0. On success it stores the returned
 * group id in the bean and returns the bean with RESULT_OK; otherwise it toasts the message text.
 * A non-null saveThread marks a save in flight and is cleared when the reply arrives.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.xq.SetGroupAuthorityThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

/** 添加可见好友组页面 */
public class XqFsLimitLableAddActivity extends NetworkTipsBaseActivity {
    XqfsLimitLableBean label;

    EditText labelName;

    Thread saveThread;

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Taps are ignored while a save is running, so one bean cannot be sent twice at
                // once.
                if (saveThread != null) {
                    return;
                }
                String name = this.labelName.getText().toString();
                // Only blank or whitespace-only names are rejected; the stored name keeps its
                // original spaces.
                if (name.trim().length() == 0) {
                    DateTimeUtils.showToastResource(this, R.string.txl_lable_name_input);
                    return;
                }
                // The bean is changed before the thread starts because the thread receives this
                // same bean to save.
                label.setGroup_name(name);
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                saveThread = new SetGroupAuthorityThread(label, handler, 0);
                saveThread.start();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_okbtn);
        addHeadView(R.layout.sj_txl_lable_header);
        setBaseBackground(R.color.gray_f5f5f5);

        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.txl_lable_add);
        // The "lable" key matches the one finishWithResult writes, so an edited bean goes back out
        // under the name it came in with.
        label = getIntent().getParcelableExtra("lable");
        if (label == null) {
            label = new XqfsLimitLableBean();
        }
        labelName = (EditText) findViewById(R.id.lable_name);
        labelName.setText(label.getGroup_name());
        labelName.requestFocus();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void handleCustomMessage(Message msg) {
        try {
            if (msg.what == 0) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // On success obj carries the new group id as text; on failure it may carry a
                // message to toast or be null, in which case nothing is shown.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    label.setGroup_id(msg.obj.toString());
                    finishWithResult(); //添加成功
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, msg.obj.toString());
                    }
                }
                // Cleared for both outcomes, so after a failure the user can tap save again.
                saveThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("lable", label);
        XqFsLimitLableAddActivity.this.setResult(RESULT_OK, intent);
        XqFsLimitLableAddActivity.this.finish();
    }
}
