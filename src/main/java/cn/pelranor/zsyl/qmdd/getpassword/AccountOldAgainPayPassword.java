/*
 * Changes the pay password by entering the current one and a new one. initViews wires both fields
 * to a shared text watcher that recolours the confirm button. LoginClick handles the back button,
 * the forgot link, the two show-password checkboxes and the confirm button. Confirm checks
 * lengths, shows a wait dialog and starts a PayPasswordSetTask with MD5 hashes of both trimmed
 * inputs. The reply is handled in handleCustomMessage, which clears the dialog and the running
 * thread before showing the outcome, so requestThread acts as a busy flag between those two steps.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import account.PayPasswordSetTask;

import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

/**
 * 修改二级密码
 * 通过二级密码修改
 */
public class AccountOldAgainPayPassword extends NetworkTipsBaseActivity {
    String tag = AccountOldAgainPayPassword.class.getSimpleName();
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    CheckBox showOldCheck;
    CheckBox showNewCheck;
    Button confirmButton;
    Thread requestThread;
    /**
     * One flag controls both fields at once, and both checkboxes are set from it together, so they
     * cannot show different states.
     */
    private boolean passwordVisible = false;
    private String phone; //手机号
    private String phoneCode; //区号
    //修改二级密码页面使用方法
    private void initViews() {
        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.password_pay_change);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        oldPasswordEdit.addTextChangedListener(new PasswordTextWatcher(oldPasswordEdit));
        newPasswordEdit.addTextChangedListener(new PasswordTextWatcher(newPasswordEdit));
        showOldCheck = (CheckBox) findViewById(R.id.iv_show_old_password);
        showNewCheck = (CheckBox) findViewById(R.id.iv_show_new_password);
        confirmButton = (Button) findViewById(R.id.bottom_btn);
        confirmButton.setText(R.string.ok_btn);
        // The button starts gray and only PasswordTextWatcher turns it orange; the colour is a
        // hint and does not block clicks, which the length check in LoginClick covers.
        confirmButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
        View bottomView = findViewById(R.id.layout_bottom_button_wm);
        bottomView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        int margin = (int) (AppState.screenScale * 13);
        bottomView.setPadding(margin, margin, margin, margin);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.forgot_password:{ //找回二级密码
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                intent.putExtra("phone_code", phoneCode);
                intent.setClass(AccountOldAgainPayPassword.this, AccountOriginalAgainPayPassword.class);
                // Asks for result 1021, so a successful recovery closes this page through
                // onActivityResult.
                startActivityForResult(intent, 1021);
                break;
            }
            case R.id.iv_show_old_password:
            case R.id.iv_show_new_password: {
                // The first tap sets passwordVisible and applies the masking transformation to
                // both fields; the next tap clears it and applies HideReturnsTransformationMethod,
                // which shows plain text. Each checkbox ends up checked exactly when the flag is
                // false.
                if (!passwordVisible) {
                    passwordVisible = true;
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = false;
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                showOldCheck.setChecked(!passwordVisible);
                showNewCheck.setChecked(!passwordVisible);
                break;
            }
            case R.id.bottom_btn: {
                // A non-null requestThread means a request is still running, and taps are ignored
                // until handleCustomMessage resets it to null.
                if (requestThread != null) break;
                String old_password = oldPasswordEdit.getText().toString().trim();
                String new_password = newPasswordEdit.getText().toString().trim();
                // Each field needs at least 6 characters, counted on the trimmed text that is
                // hashed below.
                if (old_password.length() < 6 || new_password.length() < 6) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.new_password_need_six));
                    return;
                }
                // Any dialog still open is dismissed first, so only one wait dialog exists and
                // this field refers to it.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // Both hashes are taken of the trimmed text, so leading or trailing spaces are not
                // part of the hashed value.
                String password = Md5Util.md5(oldPasswordEdit.getText().toString().trim());
                String passwordNew = Md5Util.md5(newPasswordEdit.getText().toString().trim());
                // The task receives the handler and a trailing 0; its reply is handled in the what
                // 0 branch of handleCustomMessage.
                requestThread = new PayPasswordSetTask(2,password,passwordNew,handler, 0);
                requestThread.start();
                break;
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Cleared before the outcome is shown, so after either success or failure the
                // confirm button can start a new request.
                requestThread = null;
                // An arg1 of 0 counts as success. msg.obj must be non-null, because toString is
                // called on it in both branches.
                if (msg.arg1 == 0) {
                    returnResult = true;
                    // On success the page stays open until the user confirms the dialog;
                    // cancelling it keeps the page open with returnResult already true.
                    DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() { @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        closeActivity(false);
                    }

                    @Override
                    public void onCancel(ConfirmDialog dialog) {

                    }
                    });
                }else{
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        // finish runs for every returned result, so even cancelling the recovery page closes this
        // one; only RESULT_OK is passed up to the caller.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.setting_account_safe_password_amend);
        addBottomView(R.layout.layout_bottom_button_wm);
        // Records this page as the current one in the shared AppState before the views are built.
        AppState.currentPageTag = tag;
        phone = getIntent().getStringExtra("phone");
        phoneCode = getIntent().getStringExtra("phone_code");
        initViews();
    }

    /**
     * Each instance watches one field but reads both, so editing either field re-evaluates the
     * button colour from the pair.
     */
    public class PasswordTextWatcher extends NoChineseTextWatcher {

        public PasswordTextWatcher(EditText editText){
            super(editText);
        }
        @Override
        public void afterTextChanged(Editable s) {
            String oldPwd = oldPasswordEdit.getText().toString().trim();
            String newPwd = newPasswordEdit.getText().toString().trim();
            // The comparison is made after trim, so a field holding only spaces counts as empty
            // and keeps the button gray.
            if (!oldPwd.equals("") && !newPwd.equals("")) {
                confirmButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
            } else {
                confirmButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
            }
        }
    }
}
