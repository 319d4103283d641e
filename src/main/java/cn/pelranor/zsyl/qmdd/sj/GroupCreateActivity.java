/*
 * Lets the user name and create a new group. submitCreate rejects a blank trimmed name, shows a
 * timed wait dialog and runs createTask on a new thread, which passes the name and the handler to
 * ImServerApi.createCrowd. The result returns through handleCustomMessage: what 0 carries the new
 * crowd id in arg1, and what 1 carries an error text in obj. Both buttons of the success dialog
 * set RESULT_OK and finish, and one of them first opens GroupInformation for the new crowd.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ImServerApi;
import app.contacts.CrowdView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class GroupCreateActivity extends NetworkTipsBaseActivity {
    private final String TAG = GroupCreateActivity.class.getSimpleName();
    EditText nameEdit;
    /**
     * Set when a creation starts and cleared by createTask once the server call returns.
     */
    Thread createThread;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Hides the keyboard from the back button's window before finishing.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.btn_add:
                submitCreate();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, " msg-> " + msg.what);
        switch (msg.what) {
            case 0:
                if (dialog != null)
                    dialog.dismiss();
                // Copied to a final local so the dialog's click listener can pass it on as
                // crowd_id.
                final int crowdId = msg.arg1;
                dialog = DialogUtil.showNormalDialog(this, getString(R.string.group_create_success), "",
                        getString(R.string.group_complete_information), getString(R.string.back_btn)
                        , new View.OnClickListener() {// ok
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(GroupCreateActivity.this, GroupInformation.class);
                                intent.putExtra("crowd_id", crowdId);
                                startActivity(intent);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new View.OnClickListener() {// cancel
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                // Runs as soon as the success dialog is shown, before the user picks a button.
                CrowdView.refreshActive();
                break;
            case 1:
                if (dialog != null)
                    dialog.dismiss();
                if (dialog != null)
                    dialog.dismiss();
                // Shows the error text from obj with a single OK button that only closes the
                // dialog, leaving the typed name in place for another try.
                dialog = DialogUtil.showNormalDialog(this, msg.obj.toString(), "", getString(R.string.ok_btn), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, null);
                break;
            default:
                break;
        }
    }

    /**
     * Empty, so the base screen's retry action does nothing here.
     */
    @Override
    public void onRetry() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addHeadView(R.layout.header_view_rno);
        this.setContentLayout(R.layout.crowd_create);

        ((TextView) this.findViewById(androidx.media.R.id.title)).setText(R.string.group_create);

        nameEdit = (EditText) findViewById(R.id.type_edit);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 获取InputMethodManager
        // The Done key or Enter only hides the keyboard and consumes the event; creating still
        // needs the add button.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (GroupCreateActivity.this.getCurrentFocus() != null && GroupCreateActivity.this.getCurrentFocus().getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(GroupCreateActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
        isCloseAllowed(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void submitCreate() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // A name of only whitespace counts as empty, and the toast is shown without starting a
        // thread.
        if (nameEdit.getText().toString().trim().equals("")) {
            DateTimeUtils.showToastResourceShort(this, R.string.group_create_name_null);
            return;
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        createThread = new Thread(createTask);
        createThread.start();
    }

    public Runnable createTask = new Runnable() {
        @Override
        public void run() {
            // Sends the trimmed name, so leading and trailing spaces never reach the server; the
            // call posts its outcome to handler.
            ImServerApi.createCrowd(nameEdit.getText().toString().trim(), handler);
            createThread = null;
        }
    };
}
