/*
 * Recovers a password by SMS code for the account passed in the intent. onCreate calls onRetry,
 * which runs sendCodeTask on a worker thread to look up the bound phone, and the outcome arrives
 * as handler message 0 or 2. Once the form is built, the get-code button starts a SendSmsThread
 * whose result is message 3, and the confirm button starts a CheckSmsCodeTask whose result is
 * message 5. Both share verifyThread, so only one of them runs at a time. A successful check
 * returns the verified value to the caller with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import account.CheckSmsCodeTask;

import app.api.ImServerApi;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.login.SendSmsThread;

import app.text.FormatUtils;
import app.text.TextHelper;

public class GetPasswordByPhone extends NetworkTipsBaseActivity {
    private final String logTag = GetPasswordByPhone.class.getSimpleName();
    EditText codeInput;
    int type = 0;
    TextView codeNotify;
    Button getCodeButton, submitButton;
    private String account, code;
    /**
     * Holds the account value from onCreate until the lookup replaces it with the bound phone; it
     * is sent to both worker threads and shown masked.
     */
    String phoneNumber = "";
    int grayBg = R.drawable.rounded_gray_e2e2e2_10dp, orangeBg = R.drawable.rounded_orange_ff9936_10dp;
    public AdTimer countdownTimer;
    /**
     * Seconds left before another code may be requested; sendSmsCode refuses while it is above
     * zero, and message 4 counts it down.
     */
    long countdownSeconds;
    Thread sendThread;
    int fromDdqd = 0;
    InputMethodManager inputMethodManager;
    /**
     * verifiedToken keeps the value from a send that reports type 1; noneNotify is the text shown
     * when no verification method exists.
     */
    private String verifiedToken, noneNotify;
    /**
     * String resource id from the check_notify extra, used as the format for the hint that shows
     * the masked phone.
     */
    private int checkNotify;
    /**
     * Shared by the send and check threads; the handler cases for those results null it, which
     * lets the buttons start a new request.
     */
    private Thread verifyThread;
    /**
     * Sent with every code request and every check, alongside the phone.
     */
    private String ticket = "";
    private Runnable sendCodeTask = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread; the handler and 7 are passed in, matching the handler case
            // that stores the ticket.
            phoneNumber = ImServerApi.fetchBoundPhone(account, handler, 7, -1);
            // The code form is built if either a bound phone or a ticket is present. Otherwise
            // message 2 builds the form if message 7 stored a ticket, else shows the
            // no-verification-method layout with noneNotify.
            if (!phoneNumber.equals("") || !ticket.equals("")) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(2);
            }
            // Clearing sendThread lets onRetry start another lookup.
            sendThread = null;
        }
    };

    private void sendSmsCode() {
        // Ignored while a send or check is running or while the countdown is above zero, so
        // repeated taps do not send extra codes.
        if(verifyThread == null && countdownSeconds <= 0) {
            if(dialog != null) {
                dialog.dismiss();
            }
            // Any earlier dialog is dismissed first so only one wait dialog shows;
            // handleCustomMessage closes this one when the result arrives.
            dialog = DialogUtil.showTimedWaitDialog(this, "", false);
            // The result comes back as message 3, with arg1 choosing the outcome.
            verifyThread = new SendSmsThread(phoneNumber, ticket, 2, handler, 3);
            verifyThread.start();
        }
    }
    /**
     * Builds the code form; it is called from message 0, or from message 2 when a ticket exists,
     * so it runs only after the lookup has finished.
     */
    private void setupViews() {
        setContentLayout(R.layout.login_get_password_byphone);
        addBottomView(R.layout.layout_bottom_button_wm);
        submitButton = (Button) findViewById(R.id.bottom_btn);
        submitButton.setText(R.string.ok_btn);
        submitButton.setBackgroundResource(grayBg);
        View layout = findViewById(R.id.layout_bottom_button_wm);
        layout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // Padding is 38 times the screen factor, truncated to int; with a scale of 2 it is 76
        // pixels.
        int padding = (int) (38 * AppState.screenScale);
        layout.setPadding(padding, padding, padding, padding);

        codeNotify = (TextView) findViewById(R.id.get_code_notify);
        getCodeButton = (Button) findViewById(R.id.get_code);
        codeInput = (EditText) findViewById(R.id.phone_code);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // code输入验证
                int count = codeInput.getText().toString().trim().length();
                // Only the background reacts to length: four or more trimmed characters turn it
                // orange, while three stay gray; the click handler itself only requires non-empty
                // input.
                if(count >= 4) {
                    submitButton.setBackgroundResource(orangeBg);
                } else {
                    submitButton.setBackgroundResource(grayBg);
                }
            }
        });
        // Fills the check_notify format with the masked phone found by the lookup.
        String content = getString(checkNotify, TextHelper.maskText(phoneNumber));
        codeNotify.setText(content);
        // Created with the handler and 4, and case 4 is the countdown step, so each tick arrives
        // as message 4 with 1000 as its interval.
        countdownTimer = new AdTimer(handler, 4, 1000);
    }
    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bottom_btn:// 确认
                // A running send or check blocks a new check.
                if(verifyThread != null) {
                    return;
                }
                code = codeInput.getText().toString();
                // Only an exactly empty string is rejected here; the text is sent untrimmed.
                if (code.equals("")) {
                    DateTimeUtils.showToastResourceShort(this, R.string.sms_input_yzm);
                    return;
                }
                if(dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                // 检查验证码
                verifyThread = new CheckSmsCodeTask(phoneNumber, 2, ticket, code, handler, 5);
                verifyThread.start();
                break;
            case R.id.option_other_type:
            case R.id.back_to_home_none:// 记起密码了
                finish();
                break;
            case R.id.get_code:// 获取验证码
                sendSmsCode();
        }
    }
    @Override
    public void handleCustomMessage(Message m) {
        AppState.logEvent(logTag, m.what + "msg==");
        // Every message closes the wait dialog first, whatever its kind.
        if(dialog != null) {
            dialog.dismiss();
        }
        switch (m.what) {
            case 0:
                setupViews();
                break;
            case 1: // 服务器连接超时
                // Shows the server text when present, otherwise the default timeout string.
                if (m.obj != null && !"".equals((String) m.obj)) {
                    DateTimeUtils.showErrorToast(this, (String) m.obj);
                } else {
                    DateTimeUtils.showToastResource(this, R.string.link_outtime3);
                }
                break;
            case 2:// 无验证方式
                if (!ticket.equals("")) {
                    setupViews();
                    break;
                }
                setContentLayout(R.layout.login_get_password_none_type);
                TextView bandView = findViewById(R.id.none_band);
                bandView.setText(noneNotify);
                break;
            case 3: // 发送验证码
                // The local type shadows the field; arg1 1 stores a token and stops the timer, 0
                // starts the countdown, and 2 or 3 show obj as text.
                int type = m.arg1;
                // Clearing the shared reference lets sendSmsCode and the confirm button start new
                // requests.
                verifyThread = null;
                if (type == 1) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    verifiedToken = m.obj != null ? m.obj.toString() : "";
                    countdownTimer.stop();
                    DateTimeUtils.showToastText(this, getString(R.string.yzm_success));
                } else if (type == 0) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    codeNotify.setText(getString(R.string.get_password_phone_sending, TextHelper.maskText(phoneNumber)));
                    // The countdown starts at 120, the button shows 120, and each message 4
                    // subtracts one.
                    countdownSeconds = 120;
                    getCodeButton.setText(getString(R.string.get_check_second, countdownSeconds));
                    getCodeButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40);
                    countdownTimer.start();
                    DateTimeUtils.showToastResourceShort(this, R.string.yzm_send);
                } else if (type == 2) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    DateTimeUtils.showToastText(this, m.obj.toString());
                }
            {
                if (type == 3) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    DateTimeUtils.showToastText(this, (String) m.obj);
                }
            }
            break;
            case 4:// 倒计时
                // Trace from 120: after 119 ticks the label reads 1, and the 120th tick reaches 0,
                // stops the timer and restores the get-code label, which lets sendSmsCode run
                // again.
                countdownSeconds--;
                if (countdownSeconds > 0) {
                    getCodeButton.setText(getString(R.string.get_check_second, countdownSeconds));
                } else {
                    countdownTimer.stop();
                    getCodeButton.setText(R.string.get_password_code);
                }
                break;
            case 5: // code校验
                verifyThread = null;
                // Success needs arg1 equal to 1 and a non-null obj; obj is then handed back under
                // the verified extra.
                if(m.arg1 == 1 && m.obj != null) {
                    Intent intent = new Intent();
                    intent.putExtra("verified", m.obj.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other outcome only shows obj as text and leaves the form open for
                    // another try.
                    DateTimeUtils.showToastText(this, (String) m.obj);
                }
                break;
            case 7:
                // A stored ticket is read back by sendCodeTask and by message 2 to decide whether
                // the form can be built.
                if(m.arg1 == 0) {
                    ticket = (String) m.obj;
                } else {
                    showState(1);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // A lookup already in flight makes retries no-ops.
        if(sendThread != null) {
            return;
        }
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        sendThread = new Thread(sendCodeTask);
        sendThread.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so they are in place while the base class initialises.
        loginAllowed = false;
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(bundle);
        addHeadView(R.layout.header_view_rno);
        account = getIntent().getStringExtra("account");
        fromDdqd = getIntent().getIntExtra("from_ddqd", 0);
        type = getIntent().getIntExtra("type", 2);
        String headerTitle = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        checkNotify = getIntent().getIntExtra("check_notify", 0);
        noneNotify = FormatUtils.nullToEmpty(getIntent().getStringExtra("none_notify"));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(headerTitle);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        phoneNumber = account;
        // Starts the bound-phone lookup straight away.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more message 4 ticks are produced after destroy.
        if(countdownTimer != null) {
            countdownTimer.stop();
        }
        // 关闭进度条
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Interrupts the lookup thread if it is still referenced.
        if(sendThread != null && !sendThread.isInterrupted()) {
            sendThread.interrupt();
            sendThread = null;
        }
        inputMethodManager = null;
        // Drops queued messages so results already posted are not handled by the destroyed screen.
        handler.removeCallbacksAndMessages(null); // 删除handler里所有的消息
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
