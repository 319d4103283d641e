/*
 * Lets the user bind an email address, or replace one already bound, by sending a verification
 * code and then submitting the email, the code and an MD5 hash of the login password on background
 * threads. onCreate reads the bound email, picks mode 7 or 1, and hides either the code form or
 * the change button. LoginClick and the password dialog start worker threads, and each result
 * comes back to handleCustomMessage under the number the thread was given: 0 for submit, 1 for the
 * password check, 2 for sending the code. The worker field is a busy flag that every start site
 * checks and that each result case clears. The shared dialog field holds either the password
 * dialog or a wait dialog. With a bound email, the password check must pass before the code form
 * appears, and its hash is reused by the later submit.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.BandEmailVerifyTask;
import account.SendEmailCodeTask;

import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.login.CheckPasswordThread;

import app.text.FormatUtils;
import app.text.PhoneValidator;

/**
 * 描述：账号安全 - 密保邮箱设置
 */
public class AccountSafeEmailActivityNew extends NetworkTipsBaseActivity {
    EditText emailInput;
    EditText codeInput;
    Button sendCodeButton;
    Button confirmButton;
    Button changeEmailButton;
    TextView titleText;
    TextView noticeText;
    View getCodeView;// 获取验证码
    int enabledBackgroundRes;
    int disabledBackgroundRes;

    String bandEmail;
    /**
     * Holds the "verified" extra, or empty if it is absent; both BandEmailVerifyTask creations
     * pass it on unchanged.
     */
    String verifiedValue;

    /**
     * Non-null while a request thread runs. LoginClick and the dialog's OK button return early
     * when it is set, and result cases 0, 1 and 2 reset it, so requests never overlap.
     */
    Thread worker;
    AdTimer countDownTimer;// 倒计时定时器
    /**
     * Holds the seconds left before another code may be requested. It is 0 at start, set to 120
     * after a successful send and lowered by case 3; any value above 0 blocks the send-code
     * button.
     */
    long countdownSeconds;
    /**
     * Passed to both task types. onCreate sets 7 when an email is already bound and 1 otherwise,
     * and the same test picks the input hint.
     */
    int mode = 1;
    /**
     * Holds the MD5 hash of the last non-empty password accepted by the dialog's OK. It stays
     * empty until then and is reused by the direct submit in the bound-email flow.
     */
    String encryptedPassword = "";

    @Override
    public void onRetry() {

    }

    // 接收自定义监听对象对象传递过来的各种消息
    @Override
    public void handleCustomMessage(Message msg) {
        Message message = msg;

        // Each case matches the number given to the thread or timer that sent the message. For
        // cases 0 to 2, an arg1 of 0 means success and obj carries the text shown to the user.
        switch (message.what) {
            case 0:
                worker = null;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // On success the result flag is set and the page closes; on failure only the
                // message text is shown.
                if (message.arg1 == 0) {
                    returnResult = true;
                    closeActivity(false);
                } else {
                    DateTimeUtils.showErrorToast(this, message.obj.toString());
                }
                break;
            case 1:
                worker = null;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (message.arg1 == 0) {// 密码校验通过，显示修改邮箱界面
                    getCodeView.setVisibility(View.VISIBLE);
                    codeInput.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    changeEmailButton.setVisibility(View.GONE);
                    titleText.setText(R.string.password_safeguard_email_change);
                    noticeText.setText(getString(R.string.password_safeguard_email_change_notify, bandEmail));
                }
                // The message is shown whether or not the check passed, so a failed check leaves
                // the page unchanged.
                DateTimeUtils.showErrorToast(this, message.obj.toString());
                break;
            case 2:// 获取邮箱验证码： 0 - 成功；其他 - 失败
                worker = null;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (message.arg1 == 0) {
                    // The count is set to 120 here, and each tick in case 3 lowers it before
                    // testing it. So the button reads 120 now and 119 after the first tick, and it
                    // is restored at the 120th tick.
                    countDownTimer.start();
                    countdownSeconds = 120;
                    sendCodeButton.setText(getString(R.string.get_check_second, 120L));
                }
                DateTimeUtils.showErrorToast(this, message.obj.toString());
                break;
            case 3:// 定时器倒计时，1秒执行一次
                // Decrement first, then test. A tick at 1 brings the count to 0, stops the timer
                // and restores the label, which lets LoginClick send a new code.
                --countdownSeconds;
                if (countdownSeconds > 0) {
                    sendCodeButton.setText(getString(R.string.get_check_second, countdownSeconds));
                } else {
                    countDownTimer.stop();
                    sendCodeButton.setText(R.string.set_password_safeguard_get_code);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.setting_account_safe_email_new);
        // 数据获取
        Intent pintent = getIntent();
        // Every extra goes through nullToEmpty before the length() checks below, and those checks
        // pick the bound or unbound flow.
        bandEmail = FormatUtils.nullToEmpty(pintent.getStringExtra("band_email"));
        verifiedValue = FormatUtils.nullToEmpty(pintent.getStringExtra("verified"));
        String title = FormatUtils.nullToEmpty(pintent.getStringExtra("title"));
        String notify = FormatUtils.nullToEmpty(pintent.getStringExtra("notify"));
        mode = (bandEmail.length() > 0 ? 7: 1);// 已绑定邮箱时为7，否则为1
        // 初始化变量，获取各控件，显示界面信息
        titleText = (TextView) findViewById(androidx.media.R.id.title);
        titleText.setGravity(Gravity.CENTER);
        noticeText = (TextView) findViewById(R.id.email_send);
        getCodeView = findViewById(R.id.get_code_view);// 获取验证码
        emailInput = (EditText) findViewById(R.id.email);
        codeInput = (EditText) findViewById(R.id.email_code);
        sendCodeButton = (Button) findViewById(R.id.email_code_get);
        sendCodeButton.setText(R.string.set_password_safeguard_get_code);
        changeEmailButton = (Button) findViewById(R.id.change_email);
        if (title.length() > 0) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.set_password_safeguard_email);
        }
        emailInput.setHint(mode == 7 ? R.string.set_password_safeguard_new_email_hit :
                R.string.set_password_safeguard_email_hit);
        if (notify.length() > 0) {
            noticeText.setText(notify);
        } else {
            noticeText.setText(getString(R.string.band_email_notify));
        }
        confirmButton = (Button) findViewById(R.id.ok_btn);
        confirmButton.setText(R.string.ok_btn);
        confirmButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        // FormWatcher swaps between these two backgrounds. The button starts gray until the
        // watcher sees both fields filled.
        disabledBackgroundRes = R.drawable.rounded_gray_7dp;
        enabledBackgroundRes = R.drawable.rounded_orange_7dp;
        confirmButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
        // 添加表单字段观察者
        emailInput.addTextChangedListener(new FormWatcher());
        codeInput.addTextChangedListener(new FormWatcher());
        // 添加定时器
        countDownTimer = new AdTimer(handler, 3, 1000L);

        // In the bound case, only the notice and the change button stay visible until a passed
        // password check in case 1 reveals the code form. In the unbound case, the code form shows
        // at once and the change button is hidden.
        if (bandEmail.length() > 0) {// 已绑定
            getCodeView.setVisibility(View.GONE);
            codeInput.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            noticeText.setText(getString(R.string.password_safeguard_email_already_set, bandEmail));
        } else {// 未绑定
            changeEmailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields use this watcher. On any change it reads both fields again and only swaps the
     * confirm button's background; LoginClick repeats the emptiness check before submitting.
     */
    public class FormWatcher implements TextWatcher {
        public FormWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!emailInput.getText().toString().trim().equals("") && !codeInput.getText().toString().trim().equals("")) {
                confirmButton.setBackgroundResource(enabledBackgroundRes);
            } else {
                confirmButton.setBackgroundResource(disabledBackgroundRes);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    // 生命周期结束
    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate created the timer.
        if (countDownTimer != null) {
            countDownTimer.stop();// 停止定时器
        }
        super.onDestroy();
    }

    // 输入新密码
    private void showSetPasswordDialog(boolean isSimplePassword) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showEditDialog(this, "", getString(R.string.set_password_qmdd), "", getString(R.string.ok_btn), getString(R.string.cancel_btn));
        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel_view);
        LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.ok_view);
        EditText editText = (EditText) dialog.findViewById(R.id.edit_pass);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置隐形密码
        TextView notify = (TextView) dialog.findViewById(R.id.notitfy);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the empty-password warning once something is typed; the warning only
                // reappears when OK is pressed on an empty field.
                if (editText.getText().toString().length() > 0) {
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
                // Ignored while a request runs, so a second tap cannot start a second thread.
                if(worker != null) {
                    return;
                }
                String password = editText.getText().toString();
                if(password.length() == 0) {
                    notify.setText(R.string.set_password_qmdd_notify);
                    notify.setVisibility(View.VISIBLE);
                } else {
                    encryptedPassword = Md5Util.md5(password);
                    dialog.dismiss();
                    dialog = null;
                    if(isSimplePassword) {// 修改邮箱校验
                        dialog = DialogUtil.showWaitDialog(AccountSafeEmailActivityNew.this);
                        worker = new CheckPasswordThread(encryptedPassword, handler, 1);
                        worker.start();
                    } else {// 绑定提交
                        // Trimmed the same way as in LoginClick, so the values checked there are
                        // the ones submitted.
                        String email = emailInput.getText().toString().trim();
                        String code = codeInput.getText().toString().trim();
                        dialog = DialogUtil.showWaitDialog(AccountSafeEmailActivityNew.this);
                        worker = new BandEmailVerifyTask(mode, email, code, encryptedPassword, verifiedValue, handler, 0);
                        worker.start();
                    }
                }
            }
        });
    }

    // 按钮点击事件处理
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.email_code_get:
                // A running request or a countdown above 0 blocks resending; case 3 brings the
                // countdown back to 0.
                if(worker != null || countdownSeconds > 0) {
                    return;
                }

                String email = emailInput.getText().toString().trim();
                // Empty input returns silently; only a malformed address gets a toast.
                if (email.equals("")) {
                    // 表单信息不完备
                    return;
                }
                if (!PhoneValidator.isValidEmail(email)) {
                    DateTimeUtils.showToastResourceShort(this, R.string.emailtype_error_correct_input);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // Result number 2 routes the reply to case 2, which starts the countdown only on
                // success.
                worker = new SendEmailCodeTask(mode, "", email, handler, 2);
                worker.start();
                break;
            case R.id.change_email:
                if(worker != null) {
                    return;
                }
                showSetPasswordDialog(true);
                break;
            case R.id.ok_btn:
                if(worker != null) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                String email2 = emailInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // Both trimmed fields must be non-empty, because the gray background alone does
                // not block the click.
                if (code.length() == 0 || email2.length() == 0) {
                    // 表单信息不完备
                    return;
                }

                // For a bound email this submits the encryptedPassword kept from the earlier
                // change_email password check. For an unbound one, the password dialog is shown
                // first.
                if(bandEmail.length() > 0) {// 已绑定，直接提交
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    worker = new BandEmailVerifyTask(mode, email2, code, encryptedPassword, verifiedValue, handler, 0);
                    worker.start();
                } else {// 未绑定邮箱时先输入密码再提交
                    showSetPasswordDialog(false);
                }
                break;
        }
    }
}
