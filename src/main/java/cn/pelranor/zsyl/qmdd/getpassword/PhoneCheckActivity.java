/*
 * Verifies the user's phone by SMS code and then opens the account-safety screen chosen by the
 * "type" extra. With no phone number, it shows a layout that only offers ways to leave. Requesting
 * a code and checking a code both run as background threads that reply with message 3.
 * handleCustomMessage reads arg1 as the outcome: it either starts a 120-second countdown, driven
 * by timer message 4, or opens the next screen with request 1021. requestThread doubles as a busy
 * flag, so only one request runs at a time. The next screen's result is relayed upward before this
 * activity finishes.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import account.CheckSmsCodeTask;

import app.login.SendSmsThread;

import app.text.FormatUtils;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * 手机验证码验证
 */
public class PhoneCheckActivity extends NetworkTipsBaseActivity {

    private final String tag = PhoneCheckActivity.class.getSimpleName();

    // 获取验证码按钮
    Button getCodeButton;

    EditText phoneCodeInput;

    private Thread requestThread;

    private TextView codeNotifyView;

    Button bottomButton;
    // 手机号码以及验证需要用到的验证符
    String phone;
    String phoneCode;
    String checkCode;

    /**
     * Stays null in the no-phone layout. Both onDestroy and the send-success branch check for null
     * before using it.
     */
    public AdTimer codeTimer = null;
    // 用于记录获取验证码是否成功
    private int lastResult = 3;

    // 验证类型，决定验证成功后跳转的界面
    int checkType = 0;

    // 获取验证码剩余时间(秒)
    long countdownSeconds;

    /**
     * 显示输入验证码的图层
     */
    private void showPhoneCodeLayout() {
        // Builds the code-entry layout. It also creates the AdTimer from the activity handler and
        // the value 4 that handleCustomMessage's countdown case switches on. Only this path
        // creates the timer.
        setContentLayout(R.layout.login_get_password_byphone);
        addBottomView(R.layout.layout_bottom_button_wm);
        phoneCodeInput = (EditText) findViewById(R.id.phone_code);
        getCodeButton = (Button) findViewById(R.id.get_code);
        codeNotifyView = (TextView) findViewById(R.id.get_code_notify);
        // The hint shows the phone number masked by TextHelper.maskText rather than in full.
        codeNotifyView.setText(getString(R.string.get_password_phone_send, TextHelper.maskText(phone)));
        phoneCodeInput.addTextChangedListener(new PhoneCodeWatcher());
        bottomButton = (Button) findViewById(R.id.bottom_btn);
        bottomButton.setText(R.string.ok_btn);
        View bottomView = findViewById(R.id.layout_bottom_button_wm);
        bottomView.setBackgroundColor(this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // Padding scales with the screen; a screenScale of 2.0 gives 26 pixels on each side.
        int padding = (int) (13 * AppState.screenScale);
        bottomView.setPadding(padding, padding, padding, padding);

        // 创建获取验证码定时器
        codeTimer = new AdTimer(handler, 4, 1000);
    }

    /**
     * 未绑定手机时显示的图层
     */
    private void showNoneTypeLayout() {
        // This layout has no code input or get-code button, so only the finishing buttons in
        // LoginClick apply to it.
        setContentLayout(R.layout.login_get_password_none_type);
        ((TextView) findViewById(R.id.none_band)).setText(getString(R.string.phone_check_none_notify));
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void LoginClick(View view) {
        int id = view.getId();
        switch (id) {

            // 返回按钮以及未绑定手机图层的按钮
            case R.id.back:
            // The no-phone layout's buttons just close the screen, like back.
            case R.id.back_to_home_none:
            case R.id.option_other_type:
                finish();
                break;
            case R.id.bottom_btn:
                // A non-null requestThread means a send or check is still running, so the tap is
                // ignored.
                if (requestThread != null)
                    return;

                checkCode = phoneCodeInput.getText().toString();

                // 判断验证码是否合法
                if (checkCode.equals("")) {
                    DateTimeUtils.showToastText(PhoneCheckActivity.this, getString(R.string.please_input_check_code));
                    return;
                }

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                // checkType 2 or 3 selects SMS type 3, and every other type uses 1. Reply code 3
                // must match the case in handleCustomMessage.
                requestThread = new CheckSmsCodeTask(phone, checkType == 2 || checkType == 3 ? 3 : 1, phoneCode, checkCode, handler, 3);
                requestThread.start();
                break;
            // 获取验证码
            case R.id.get_code:
                // 请求进行中或倒计时未结束时不处理
                if (requestThread != null || countdownSeconds > 0) {
                    // countdownSeconds stays above 0 for the 120 seconds after a successful send,
                    // so a new code cannot be requested until it reaches 0.
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // 发送获取验证码请求
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);

                // Uses the same type mapping and reply code 3 as the check task, so both replies
                // share one handler case.
                requestThread = new SendSmsThread(phone, phoneCode, (checkType == 2 || checkType == 3) ? 3 : 1, handler, 3);
                requestThread.start();
                break;
        }

    }

    @Override
    public void handleCustomMessage(Message msg) {

        switch (msg.what) {
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cleared before acting on the outcome, which allows a new send or check even
                // after a failure.
                requestThread = null;

                // arg1 0 means the code was sent and 1 that it was verified. 2 and 3 are failures
                // whose message is in msg.obj.
                lastResult = msg.arg1;

                // 验证码验证成功
                if (lastResult == 1) {
                    Intent i = null;
                    // checkType picks the next screen: 2 goes to ID-card authentication, 3 to the
                    // pay-password screen, 1 to the security-question screen, and any other value
                    // to the phone screen.
                    if (checkType == 2) {
                        //跳转到身份验证页面
                        i = new Intent();
                        i.putExtra("name", AppState.realNameInfo.getName());
                        i.putExtra("type", 0);
                        i.setClass(PhoneCheckActivity.this, PayPasswordIdentityAuthentication.class);
                    } else if (checkType == 3) {
                        i = new Intent();
                        i.putExtra("type", 3);
                        i.setClass(PhoneCheckActivity.this, AccountSafePayPasswordActivity.class);
                    } else if (checkType == 1) {
                        //密碼保護問題驗證
                        i = new Intent();
                        i.putExtra("type", 1);
                        i.setClass(PhoneCheckActivity.this, AccountSafeQuestionActivity.class);
                    } else {
                        i = new Intent(this, AccountSafePhoneActivity.class);
                    }
                    // The token from a successful check is passed on, or empty if none came back.
                    i.putExtra("check_id", msg.obj == null ? "" : msg.obj.toString());
                    startActivityForResult(i, 1021);
                } else if (lastResult == 0) {
                    // 发送验证码成功 启动定时器
                    countdownSeconds = 120;
                    // Each timer tick decrements this count. After 120 ticks it reaches 0, and the
                    // button text is restored.
                    getCodeButton.setText(getString(R.string.get_check_second, countdownSeconds));
                    if (codeTimer != null)
                        codeTimer.start();

                    DateTimeUtils.showToastText(this, getString(R.string.check_code_has_send));
                } else if (lastResult == 2) {
                    DateTimeUtils.showToastText(this, msg.obj.toString());
                }

                if (lastResult == 3) {
                    // Cast rather than converted, so msg.obj is expected to be a String or null
                    // here.
                    DateTimeUtils.showToastText(PhoneCheckActivity.this, (String) msg.obj);
                }
                break;
            //获取验证码倒数计时
            case 4:
                // For example, the first tick after a send turns 120 into 119 and shows 119. The
                // tick that reaches 0 stops the timer instead.
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    // 停止定时器
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (phone.equals("")) {
                        DateTimeUtils.showToastResourceShort(PhoneCheckActivity.this, R.string.input_phone_please);
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Stopping here ends the ticks, and the button again reads as a prompt to
                    // fetch a code.
                    codeTimer.stop();
                    getCodeButton.setText(R.string.get_password_code);
                } else {
                    getCodeButton.setText(getString(R.string.get_check_second, countdownSeconds));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            // Any return, successful or not, finishes this screen, and RESULT_OK is passed on only
            // for request 1021.
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_rno);

        // 填充数据
        String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        // phone and phone_code may be null. nullToEmpty below treats a missing phone as empty,
        // which selects the no-phone layout.
        phone = getIntent().getStringExtra("phone");
        phoneCode = getIntent().getStringExtra("phone_code");
        checkType = getIntent().getIntExtra("type", 0);
        // 设置标题栏
        TextView textView = (TextView) findViewById(androidx.media.R.id.title);
        // A missing or empty title extra falls back to the default phone-check title.
        if (title.length() == 0)
            textView.setText(R.string.phone_check);
        else
            textView.setText(title);

        // 显示界面
        if (FormatUtils.nullToEmpty(phone).length() > 0)
            showPhoneCodeLayout();
        else
            showNoneTypeLayout();
    }

    @Override
    protected void onDestroy() {

        // 停止获取验证码
        if (codeTimer != null) {
            // Stopped before the base class tears down, so no further countdown ticks reach the
            // handler.
            codeTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this page as current each time it comes to the front.
        AppState.currentPageTag = tag;
    }

    /**
     * 验证码输入框的监听器
     */
    public class PhoneCodeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the button background changes. The empty-code check in LoginClick is what
            // blocks the request.
            if (phoneCodeInput.getText().toString().trim().equals("")) {
                bottomButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
            } else {
                bottomButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
