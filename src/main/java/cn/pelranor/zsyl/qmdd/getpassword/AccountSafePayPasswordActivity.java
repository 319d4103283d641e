/*
 * Lets the user set a payment password: it checks the new password on the page, hashes it with MD5
 * and submits it on a PayPasswordSetTask thread. The result comes back to handleCustomMessage as
 * message 5. The "type" extra chooses what identity value travels with it in the same call: the
 * old password, a check id or an ID card number from the intent. For type 1 it is instead the MD5
 * hash of a login password typed into a dialog first. onCreate reuses a password-change layout
 * with its old-password parts hidden, and PasswordWatcher recolors the submit button as the field
 * fills.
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

import account.PayPasswordSetTask;

import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.text.FormatUtils;

import app.dialog.DialogCallback;
import app.dialog.ConfirmDialog;

/**
 * 设置支付密码
 */
public class AccountSafePayPasswordActivity extends NetworkTipsBaseActivity {
    private final String tag = AccountSafePayPasswordActivity.class.getSimpleName();
    private int actionType = 0;// 为2时提交旧密码，为3时提交check_id，其余提交身份证号；为1时先弹窗输入登录密码
    private String oldPassword = "";
    private String checkId = "";
    private String idCard;

    Button bottomButton;
    EditText newPasswordInput;
    CheckBox showPasswordBox;

    boolean passwordVisible = false;
    // 弹窗中输入的登录密码（已加密）
    String newPasswordEncrypted = "";
    /**
     * Holds the last started PayPasswordSetTask; case 5 clears it when that result arrives.
     */
    Thread worker;



    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn://提交按钮
                // Trimmed before both checks, so spaces at either end do not count toward the
                // length. For example, "  abc12 " trims to 5 characters and fails the
                // six-character rule.
                String newPassword = newPasswordInput.getText().toString().trim();
                if (newPassword.equals("")) {
                    DateTimeUtils.showToastResource(this, R.string.please_input_password);
                    return;
                }
                if (newPassword.length() < 6) {
                    //密码小于6位
                    DateTimeUtils.showToastResource(this, R.string.new_password_need_six);
                    return;
                }
                // 转换加密密码
                String md5EncryptedPassword = Md5Util.md5(newPasswordInput.getText().toString().trim());
                // 类型不为1时直接提交，否则先弹窗输入登录密码
                if (actionType != 1) {
                    if(dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(AccountSafePayPasswordActivity.this, "");
                    // The second argument depends on the type: 2 sends oldPassword, 3 sends
                    // checkId, and any other value sends idCard. That includes type 0 when the
                    // intent has no "type" extra. Result number 5 routes the reply to
                    // handleCustomMessage.
                    worker = new PayPasswordSetTask(actionType, actionType == 2 ? oldPassword : actionType == 3 ? checkId : idCard, md5EncryptedPassword, handler, 5);
                    worker.start();
                } else {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                    // For type 1 the login password is asked for first. The OK listener captures
                    // the new-password hash computed above and submits it along with the login
                    // password hash.
                    this.dialog = DialogUtil.showEditDialog(this, "", getString(R.string.set_password_qmdd), "", getString(R.string.ok_btn), getString(R.string.cancel_btn));
                    View cancel = this.dialog.findViewById(R.id.cancel_view);
                    View ok = this.dialog.findViewById(R.id.ok_view);
                    EditText editText = (EditText) this.dialog.findViewById(R.id.edit_pass);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    TextView notify = (TextView) this.dialog.findViewById(R.id.notitfy);
                    // Overrides afterTextChanged only to hide the warning once the field has text.
                    editText.addTextChangedListener(new NoChineseTextWatcher(editText) {
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (editText.getText().toString().length() != 0) {
                                notify.setVisibility(View.GONE);
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog entry is trimmed and hashed. PayPasswordSetTask receives
                            // this hash, not the typed text, in place of an identity value.
                            newPasswordEncrypted = Md5Util.md5(editText.getText().toString().trim());
                            if (newPasswordEncrypted.length() == 0) {
                                notify.setText(getString(R.string.set_password_qmdd_notify));
                                notify.setVisibility(View.VISIBLE);
                            } else {
                                // The edit dialog is swapped for a wait dialog, which
                                // handleCustomMessage dismisses when the result arrives.
                                dialog.dismiss();
                                dialog = null;
                                dialog = DialogUtil.showWaitDialogWithMessage(AccountSafePayPasswordActivity.this, "");
                                worker = new PayPasswordSetTask(actionType, newPasswordEncrypted, md5EncryptedPassword, handler, 5);
                                worker.start();
                            }
                        }
                    });
                }
                break;
            case R.id.back://返回按钮
                finish();
                break;
            case R.id.iv_show_new_password:
                // Toggles between plain and masked text and mirrors the new state on the checkbox.
                if (!passwordVisible) {
                    passwordVisible = true;
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordVisible = false;
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                showPasswordBox.setChecked(passwordVisible);
                break;
        }
    }

    // 密码设置表单观察者
    public class PasswordWatcher extends NoChineseTextWatcher {
        public PasswordWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Gray while the trimmed field is empty, orange otherwise. This is only visual, since
            // LoginClick repeats its checks on submit.
            if (newPasswordInput.getText().toString().trim().equals("")) {
                bottomButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40);
            } else {
                bottomButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
            }
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Dismissed before the switch, so any incoming message closes the wait dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        switch (msg.what) {
            case 5://正确与错误回调信息
                worker = null;
                if (msg.arg1 == 0) {
                    // On success the result flag is set, and the page closes only after the user
                    // confirms the message; cancel keeps it open.
                    returnResult = true;
                    DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            closeActivity(false);//密码设置成功之后关闭当前页面
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {

                        }
                    });
                } else {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);//头部布局
        setContentLayout(R.layout.setting_account_safe_password_amend);//内容布局
        addBottomView(R.layout.layout_bottom_button_wm);//底部布局

        TextView titleTextView = (TextView) findViewById(androidx.media.R.id.title);
        titleTextView.setText(R.string.password_pay_set);

        Intent intent = getIntent();
        // Defaults to 0 when there is no "type" extra, which takes the ID card branch on submit.
        actionType = intent.getIntExtra("type", 0);
        idCard=FormatUtils.nullToEmpty(intent.getStringExtra("id_card"));
        oldPassword = FormatUtils.nullToEmpty(intent.getStringExtra("old_pass"));
        checkId = FormatUtils.nullToEmpty(intent.getStringExtra("check_id"));

        bottomButton = (Button) findViewById(R.id.bottom_btn);
        bottomButton.setText(R.string.ok_btn);
        bottomButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
        View bottomButtonView = findViewById(R.id.layout_bottom_button_wm);
        bottomButtonView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // Multiplies 13 by AppState.screenScale and truncates the result. A scale of 2.75 gives
        // 35.75, applied as 35 on all four sides.
        int padding = (int) (AppState.screenScale * 13.0F);
        bottomButtonView.setPadding(padding, padding, padding, padding);

        // The layout is shared with password changes. Its old-password row and forgot link are
        // hidden because this page asks only for the new password.
        findViewById(R.id.tv_old_password).setVisibility(View.GONE);
        findViewById(R.id.old_password_view).setVisibility(View.GONE);
        findViewById(R.id.forgot_password).setVisibility(View.GONE);

        newPasswordInput = (EditText) findViewById(R.id.new_password);
        // The watcher is attached to the field itself, so the submit button's color follows its
        // content from the first edit.
        newPasswordInput.addTextChangedListener(new PasswordWatcher(newPasswordInput));
        showPasswordBox = (CheckBox) findViewById(R.id.iv_show_new_password);
    }
}
