/*
 * Runs the login screen, with an account-and-password mode, a phone-and-SMS-code mode and
 * third-party sign-in. Taps reach LoginClick, which either posts message 0 to loginHandler for
 * account checks or starts a LoginTask directly. Background work (LoginTask, SendSmsThread,
 * MenuLoader, AdTimer) is built with loginHandler and a message code, and each code has its own
 * case there that updates the UI. The loginThread and smsThread fields act as in-flight guards:
 * while one is non-null, new requests of that kind are ignored, and the handler clears it when the
 * result arrives. The shared loginBean collects the login type and credentials before each task,
 * and onLoginSuccess either detours through AccountSafePhoneActivity or opens TabBar and finishes.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.third.ThirdAccountActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneActivity;
import cn.pelranor.zsyl.qmdd.getpassword.GetPasswordCodeActivity;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;
import cn.pelranor.zsyl.qmdd.service.MQTTService;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.NAutoCompleteTextView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;

import app.agreement.AgreementLinks;
import app.basetype.HomeMenuImageAdapter;
import app.image.ImageCache;
import login.LoginPopup;
import app.message.SessionManager;
import app.login.LoginTask;
import app.login.SendSmsThread;
import app.task.MenuLoader;
import app.text.FormatUtils;
import app.text.NotificationHelper;
import app.ui2.DetailRouter;
import app.ui2.ItemClickListener;
import app.ui2.Md5Util;

/**
 * The fields and methods dialog, isDoubleClick, startAuth, qqTencent, loginAllowed, spacing and
 * statusBarColor are not declared here, so they come from the superclass chain.
 */
public class LoginPageActivity extends ThirdAccountActivity {
    private final String tag = LoginPageActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult. codeOne is the registration opened from the
     * third-party bind popup, codeThree is the plain registration and codeFour is the
     * forgot-password flow. onActivityResult tells their results apart by these values.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;

    NAutoCompleteTextView accountInput;
    EditText passwordInput;
    /**
     * Starts false and is flipped only by the normal_agree tap. Every login path, including
     * third-party items, refuses to start while it is false.
     */
    boolean agreeChecked;
    private String account;
    private String password;
    InputMethodManager inputMethodManager;

    /**
     * True shows the account/password pane and false shows the phone/SMS pane. It decides what the
     * shared login button does.
     */
    private boolean accountMode = true;
    private LinearLayout normalLoginView;
    private LinearLayout phoneLoginView;
    private EditText phoneInput;
    private EditText smsCodeInput;
    private Button smsButton;
    private Button loginButton;
    private Button loginSwitchButton;
    /**
     * Seconds left before another SMS code can be requested. It is set to 60 after a send is
     * accepted and counted down by message 6. While it is above zero, taps on the SMS button are
     * ignored.
     */
    int countdownSeconds = 0;
    /**
     * Created in onCreate to post message 6 to loginHandler every 1000 ms between start and stop.
     */
    AdTimer smsCountDownTimer;

    int checkedIcon = R.drawable.gx_orange_54x54;
    int uncheckedIcon = R.drawable.wgx_gray_54x54;
    ImageView agreeImage;
    private int inactiveBackground = R.drawable.rounded_gray_e2e2e2_23dp;
    private int activeBackground = R.drawable.rounded_orange_ff9936_23dp;

    /**
     * One request object is reused for every attempt. Each path sets login_type and its own fields
     * before starting a LoginTask, and values from earlier steps stay on it, such as check_id from
     * the SMS send, gfBeans for the account picker and third_json.
     */
    LoginBean loginBean = new LoginBean();
    private CheckBox showPasswordCheck;
    /**
     * Returns false and keeps the screen while the account picker is open or a dialog is showing.
     * Otherwise it marks the login as exited, resets the app state and exits the client.
     */
    @Override
    protected boolean closeActivity(boolean isBack) {
        if (accountPicker != null || (dialog != null && dialog.isShowing())) {
            return false;
        }
        AppState.loginExited = true;
        AppState.runState = 2;
        AppState.resetState();
        AppState.exitClient(this);
        return true;
    }

    @Override
    public void onRetry() {

    }

    /**
     * The soft keyboard is hidden first, so any handled tap also closes the input method.
     */
    @Override
    public void LoginClick(View v) {// 点击
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.forget:// 忘记密码
                // Drops rapid repeat taps, so two copies of the forgot-password screen cannot be
                // started.
                if (isDoubleClick()) {
                    return;
                }

                intent = new Intent(this, GetPasswordCodeActivity.class);
                // Passes the typed account on. The screen's result comes back under codeFour and
                // may trigger an automatic login.
                intent.putExtra("gfnum", accountInput.getText().toString().trim());
                startActivityForResult(intent, codeFour);
                break;
            case R.id.login_by_phone:
                // Only flips the mode. updateLoginButton then swaps the visible pane and
                // recomputes the button background for the new mode.
                if (accountMode) {
                    accountMode = false;
                } else {
                    accountMode = true;
                }
                updateLoginButton();
                break;
            case R.id.login:// 点击登录
                if (accountMode) {
                    // The account-mode checks and the login start run in handler case 0 rather
                    // than here.
                    loginHandler.sendEmptyMessage(0);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String phoneNumber = phoneInput.getText().toString().trim();
                    String smsCode = smsCodeInput.getText().toString().trim();

                    if (phoneNumber.length() == 0) {// 手机号码为空
                        DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.input_phone_please);
                    } else if (smsCode.length() == 0) {
                        DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.sms_input_yzm);
                    } else {
                        // 检测用户是否同意协议
                        if (!agreeChecked) {
                            DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.agreement_policy_notify);
                            return;
                        }
                        // A non-null loginThread means a login is already running, so a second tap
                        // does not start a parallel request.
                        if (loginThread != null) {
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = DialogUtil.showWaitDialogWithMessage(LoginPageActivity.this, getString(R.string.logining_please));
                        // Type 2 is the phone login. check_id, saved on loginBean when the SMS
                        // send was accepted, travels with this request.
                        loginBean.login_type = 2;
                        loginBean.mob = phoneNumber;
                        loginBean.mobile_sms_code = smsCode;
                        // The outcome is handled in loginHandler case 3, which also clears
                        // loginThread.
                        loginThread = new LoginTask(loginBean, loginHandler, 3);
                        loginThread.start();
                    }
                }
                break;
            case R.id.reg:
                if (isDoubleClick()) {
                    return;
                }

                intent = new Intent(this, RegeditActivity.class);
                startActivityForResult(intent, codeThree);
                break;
            case R.id.normal_agree:
                if (agreeChecked) {
                    agreeChecked = false;
                } else {
                    agreeChecked = true;
                }
                agreeImage.setImageResource(agreeChecked ? checkedIcon : uncheckedIcon);
                updateLoginButton();
                break;
            case R.id.iv_show_password:
                // passwordShow is true while the text is masked, so a tap in that state reveals
                // it. The checkbox is then set to checked exactly when the text is visible.
                if (passwordShow) {
                    // 显示密码
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShow = false;
                } else {
                    // 隐藏密码
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShow = true;
                }
                showPasswordCheck.setChecked(!passwordShow);
                break;
            case R.id.login_phone_getsms:
                // Blocks a new request while one is in flight or the 60-second countdown is still
                // running.
                if (smsThread != null || countdownSeconds > 0) {
                    return;
                }
                String phone = phoneInput.getText().toString().trim();
                if (phone.length() == 0) {
                    DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.input_phone_please);
                    break;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = DialogUtil.showWaitDialog(LoginPageActivity.this);
                // The result is handled in loginHandler case 7, which clears smsThread and may
                // start the countdown.
                smsThread = new SendSmsThread(phone, "86", 6, loginHandler, 7);
                smsThread.start();
                break;
        }

    }

    /**
     * Only styles the button and does not enable or disable it, so the checks on tap still apply.
     * The active background needs the agreement and both trimmed fields of the current mode to be
     * non-empty. For example, account "12345" with an empty password stays inactive.
     */
    private void updateLoginButton() {
        if (accountMode) {
            loginSwitchButton.setText(R.string.login_by_phone);
            normalLoginView.setVisibility(View.VISIBLE);
            phoneLoginView.setVisibility(View.GONE);
            if (agreeChecked && passwordInput.getText().toString().trim().length() != 0 && accountInput.getText().toString().trim().length() != 0) {
                loginButton.setBackgroundResource(activeBackground);
            } else {
                loginButton.setBackgroundResource(inactiveBackground);
            }

        } else {
            loginSwitchButton.setText(R.string.login_by_account);
            normalLoginView.setVisibility(View.GONE);
            phoneLoginView.setVisibility(View.VISIBLE);
            if (agreeChecked && phoneInput.getText().toString().trim().length() != 0 && smsCodeInput.getText().toString().trim().length() != 0) {
                loginButton.setBackgroundResource(activeBackground);
            } else {
                loginButton.setBackgroundResource(inactiveBackground);
            }
        }


    }

    /**
     * Guards for requests in flight. They are non-null from start until their handler case clears
     * them, and are also cleared in the handler's catch block.
     */
    Thread loginThread;
    Thread smsThread;

    /**
     * Registration (codeThree) returns "account" as an int, and forgot-password (codeFour) returns
     * it as a string that is parsed. A positive number fills both fields with it and the returned
     * "pw", then logs in automatically. For example, "123" becomes gfnum 123 and account "123".
     * Requests 2 and 1 resume a login that was already accepted. Anything not handled here falls
     * through to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if ((requestCode == codeThree || requestCode == codeFour)
                    && data != null) {

                // Stays 0 when the extra is absent or not positive, and then no automatic login
                // happens.
                int	gfnum = 0;
                if (requestCode == codeFour) {
                    gfnum = FormatUtils.parseInt(data.getStringExtra("account"));
                } else {
                    gfnum = data.getIntExtra("account", 0);
                }
                if (gfnum > 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    account = String.valueOf(gfnum);
                    accountInput.setText(account);
                    password = data.getStringExtra("pw");
                    passwordInput.setText(password);

                    dialog = DialogUtil.showWaitDialogWithMessage(LoginPageActivity.this, getString(R.string.logining_please));
                    startLogin();
                }
            }
        }
        // Request 2 is the AccountSafePhoneActivity opened by onLoginSuccess. Once BandPhoneOrReal
        // reports false, onLoginSuccess runs again and this time goes on to TabBar.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (!MyBaseActivity.BandPhoneOrReal()) {
                onLoginSuccess();
                return;
            }
        }
        // Request 1 matches codeOne, the registration opened from the third-party bind popup. It
        // counts as success only if AppState.loggedIn is already set.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (AppState.loggedIn) {
                onLoginSuccess();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case may touch views. Any exception is caught and logged, and the guard for
     * that message code is cleared so later taps are not blocked forever.
     */
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // The account must be non-empty after trimming, and the password must be at
                    // least 6 characters before the agreement is checked. For example, "abc" has
                    // length 3 and shows password_input_error, while "" shows
                    // password_input_please.
                    case 0: {// 账号密码登录校验
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        account = accountInput.getText().toString().trim();
                        password = passwordInput.getText().toString().trim();
                        if (account.length() <= 0) {
                            DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.get_password_account_null);
                            break;
                        }
                        if (password != null && password.length() >= 6) {
                            if (!agreeChecked) {
                                DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.agreement_policy_notify);
                                return;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = DialogUtil.showWaitDialogWithMessage(LoginPageActivity.this, getString(R.string.logining_please));
                            startLogin();
                            break;
                        }
                        DateTimeUtils.showToastResource(LoginPageActivity.this, password.length() == 0
                                ? R.string.password_input_please
                                : R.string.password_input_error);
                        break;
                    }
                    case 1:
                        onLoginSuccess();
                        break;
                    case 2:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AppState.resetState();
                        break;
                    // Login result. Success needs both arg1 == 0 and AppState.loggedIn. arg1 3 or
                    // 5 with a String shows a blocking OK dialog, arg1 50 with data offers
                    // bind-or-register with obj as the title, and anything else shows a toast with
                    // obj or a generic failure text.
                    case 3:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (msg.arg1 == 0 && AppState.loggedIn) {
                            onLoginSuccess();
                        } else {
                            if ((msg.arg1 == 3 || msg.arg1 == 5) && msg.obj != null && msg.obj instanceof String) {
                                dialog = DialogUtil.showOkDialog(LoginPageActivity.this, msg.obj.toString(), "", null);
                            } else if (msg.arg1 == 50 && msg.getData() != null) {
                                showThirdBindPopup(msg.obj.toString(), msg.getData());
                            } else {
                                DateTimeUtils.showToastObject(LoginPageActivity.this, msg.obj == null ? R.string.login_fail : msg.obj.toString());
                            }
                        }
                        // Cleared on every result path, so the user can retry right away.
                        loginThread = null;
                        break;
                    // Items loaded by the MenuLoader started in onCreate, which fill the
                    // third-party login row.
                    case 4:
                        if (msg.obj != null) {
                            thirdLoginMenu.setItems((ArrayList) msg.obj);
                        }
                        break;
                    // loginBean.sel_what is set to 5 in onCreate, matching this case. On arg1 == 0
                    // with a non-empty gfBeans list, it shows a picker. The chosen entry becomes
                    // selBean and a new LoginTask reports to case 3.
                    case 5: {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        loginThread = null;
                        if (msg.arg1 == 0) {
                            if (loginBean.gfBeans != null && loginBean.gfBeans.size() > 0) {
                                accountPicker = new LoginPopup(LoginPageActivity.this, loginBean, new ItemClickListener() {
                                    @Override
                                    public void onItemClick(int selectIndex, int index) {
                                        // -1 means the picker closed with no choice. Clearing
                                        // accountPicker lets closeActivity close the screen again.
                                        if (selectIndex == -1) {
                                            accountPicker = null;
                                            return;
                                        }
                                        if (loginThread != null) {
                                            return;
                                        }
                                        dialog = DialogUtil.showWaitDialogWithMessage(LoginPageActivity.this, getString(R.string.logining_please));
                                        loginBean.selBean = loginBean.gfBeans.get(selectIndex);
                                        loginThread = new LoginTask(loginBean, loginHandler, 3);
                                        loginThread.start();
                                    }
                                });
                            }
                        }
                        break;
                    }
                    // One timer tick per second. For example, 60 becomes 59 and the button shows
                    // 59. When 1 becomes 0, the timer stops and the original label returns.
                    case 6: {
                        countdownSeconds--;
                        if (countdownSeconds <= 0) {
                            smsCountDownTimer.stop();
                            smsButton.setText(R.string.set_password_safeguard_get_code);
                        } else {
                            smsButton.setText(getString(R.string.get_check_second, countdownSeconds));
                        }
                        break;
                    }
                    case 7: {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        smsThread = null;
                        // A send counts as accepted only with arg1 == 0 and arg2 == 1. Only then
                        // does the 60-second countdown start and the returned "id" get kept as
                        // check_id for the phone login. The toast shows either way.
                        if (msg.arg1 == 0 && msg.arg2 == 1) {
                            countdownSeconds = 60;
                            smsCountDownTimer.start();
                            if (msg.getData() != null && msg.getData().getString("id") != null){
                                loginBean.check_id = msg.getData().getString("id");
                            }
                        }
                        DateTimeUtils.showToastObject(LoginPageActivity.this, msg.obj == null ? R.string.link_outtime2 : msg.obj.toString());
                        break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                Log.e(tag, "handleMessage failed, what=" + msg.what, e);
                if (msg.what == 3 || msg.what == 5) {
                    loginThread = null;
                } else if (msg.what == 7) {
                    smsThread = null;
                }
            }
        }
    };

    /**
     * Non-null while the account picker is open, and closeActivity refuses to close during that
     * time.
     */
    LoginPopup accountPicker;
    /**
     * Closes the picker and the wait dialog first. If BandPhoneOrReal is true, it opens
     * AccountSafePhoneActivity under request 2 and stops there, to be resumed in onActivityResult.
     * Otherwise it resets the login globals, opens TabBar with login=1, sets show_third_login to 1
     * only when thirdLoginCount is above 1, and finishes.
     */
    private void onLoginSuccess() {
        if (accountPicker != null) {
            accountPicker.dismiss();
            accountPicker = null;
        }
        AppState.loginExited = false;
        NotificationHelper.cancelAll();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (MyBaseActivity.BandPhoneOrReal()) {
            startActivityForResult(new Intent(this, AccountSafePhoneActivity.class), 2);
            return;
        }

        DateTimeUtils.showToastResourceShort(LoginPageActivity.this, R.string.login_success);
        AppState.loginIndex = 0;
        AppState.loginText = "";
        AppState.currentTabType = 122;
        DetailRouter.lastUrl = "-1";

        Intent intent = new Intent(LoginPageActivity.this, TabBar.class);
        intent.putExtra("login", 1);
        intent.putExtra("show_third_login", AppState.thirdLoginCount > 1 ? 1 : 0);

        // Extras this screen was started with are forwarded to TabBar and into the result intent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            intent.putExtras(bundle);

        startActivity(intent);
        setResult(RESULT_OK, intent);

        // finish only schedules the teardown, so the lines after it still run. loggedIn is set and
        // services start after the screen is marked to close.
        finish();
        AppState.loggedIn = true;
        SessionManager.startServices();
    }

    /**
     * Callers must set account and password first. Both callers read them from the input fields or
     * from a returned result. Type 1 is the password login, and the password is sent as the digest
     * from Md5Util.md5 rather than as typed.
     */
    private void startLogin() {
        if (loginThread != null) {
            return;
        }
        AppState.passwordLogin = true;
        loginBean.login_type = 1;

        loginBean.psw = Md5Util.md5(password);
        loginBean.gfnum = account;

        loginThread = new LoginTask(loginBean, loginHandler, 3);
        loginThread.start();
    }


    private HomeMenuImageAdapter thirdLoginMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both values are set before super.onCreate so the base activity sees them while it sets
        // itself up.
        this.loginAllowed = false;
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 设置最小高度
        int minHeight = AppState.screenHeight - spacing * 25 / 10;
        // The integer math multiplies before dividing, so the result is 2.5 times spacing,
        // truncated. For example, screenHeight 1920 with spacing 40 gives 40*25/10 = 100, so the
        // minimum height is 1820.
        findViewById(R.id.login_view).setMinimumHeight(minHeight);

        accountInput = (NAutoCompleteTextView) findViewById(R.id.auto_weltetec);
        // The drop-down is 72 scaled units narrower than the screen. For example, a width of 1080
        // at scale 3.0 gives 1080 - 216 = 864.
        accountInput.setDropDownWidth(AppState.screenWidth - (int) (AppState.screenScale * 72.0f));
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        accountInput.setDropDownBackgroundResource(R.drawable.rounded_gray_white_2dp);
        // Every touch-down opens the list of saved accounts. Returning false lets the normal focus
        // and cursor handling still run.
        accountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    accountInput.showDropDown();
                }
                return false;
            }
        });
        passwordInput = (EditText) findViewById(R.id.gfpsw);
        showPasswordCheck = (CheckBox) findViewById(R.id.iv_show_password);

        // 更改IME窗口的回车样式
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        phoneInput = (EditText) findViewById(R.id.login_phone_num);
        smsCodeInput = (EditText) findViewById(R.id.login_phone_sms);

        agreeImage = (ImageView) findViewById(R.id.normal_agree);
        TextView agreementText = (TextView) findViewById(R.id.qmdd_service_agreement);
        AgreementLinks.linkAgreementText(agreementText);


        loginButton = (Button) findViewById(R.id.login);
        loginSwitchButton = (Button) findViewById(R.id.login_by_phone);

        normalLoginView = (LinearLayout) findViewById(R.id.normal_login_view);
        phoneLoginView = (LinearLayout) findViewById(R.id.phone_login_view);

        loginSwitchButton.setText(R.string.login_by_phone);
        normalLoginView.setVisibility(View.VISIBLE);
        phoneLoginView.setVisibility(View.GONE);

        smsButton = (Button) findViewById(R.id.login_phone_getsms);
        smsButton.setText(R.string.set_password_safeguard_get_code);
        // Suggestions come from the accounts returned by ChatDao.loadUserAccounts.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.single_list_item,
                ChatDao.loadUserAccounts());
        accountInput.setAdapter(adapter);
        loginBean.sel_what = 5;
        // One watcher on all four fields, so the button background is recomputed after every edit
        // in either mode.
        passwordInput.addTextChangedListener(textWatcher);
        accountInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
        smsCodeInput.addTextChangedListener(textWatcher);
        smsCountDownTimer = new AdTimer(loginHandler, 6, 1000L);

        LinearLayout LoginMenuView = (LinearLayout) findViewById(R.id.third_login_menu);
        // Items are refused until the agreement is checked. The tapped item's id is parsed and
        // mapped to a startAuth argument, and ids outside the four listed cases do nothing.
        thirdLoginMenu = new HomeMenuImageAdapter(LoginMenuView, LoginPageActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(int sel, int what) {
                // 检测用户是否同意协议
                if (!agreeChecked) {
                    DateTimeUtils.showToastResource(LoginPageActivity.this, R.string.agreement_policy_notify);
                    return;
                }
                HomeMenuBean mb = (HomeMenuBean) thirdLoginMenu.items.get(what);
                int id = FormatUtils.parseInt(mb.id);

                switch (id) {
                    case 118:
                        startAuth(1438);
                        break;
                    case 119:
                        startAuth(1439);
                        break;
                    case 120:
                        startAuth(1440);
                        break;
                    case 121:
                        startAuth(1441);
                        break;
                }
            }
        });

        // The loaded items arrive as message 4 and are set on thirdLoginMenu.
        MenuLoader menuLoader = new MenuLoader("43", loginHandler, 4, true);
        menuLoader.start();
    }
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateLoginButton();
        }
    };
    /**
     * True while the password is masked, which is the starting state.
     */
    boolean passwordShow = true;

    /**
     * Hides the keyboard, logs out the QQ client, interrupts a running login and stops the
     * countdown. Removing every pending message and callback keeps results that arrive late from
     * reaching views of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (qqTencent != null) {
            qqTencent.logout(this);
        }
        if (loginThread != null && !loginThread.isInterrupted()) {
            loginThread.interrupt();
            loginThread = null;
        }
        accountInput.clearListSelection();
        accountInput = null;
        smsCountDownTimer.stop();
        loginHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * If another screen set closeLogin, the flag is cleared and this screen finishes. Otherwise it
     * marks the app as on the login page, stops the MQTT service and stops any pending service
     * intent. A stored recycle path is always released and reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.closeLogin) {
            AppState.closeLogin = false;
            this.finish();
        } else {
            AppState.runState = 6; // 在登录页面
            NotificationHelper.cancelAll();
            MQTTService.requestStop();
            if (AppState.pendingIntent != null) {
                // 退回登录页面时，停止正式登录服务（如果服务未被启动，stopService不会发生作用）
                stopService(AppState.pendingIntent);
                AppState.pendingIntent = null;
            }
        }
        if (AppState.recycleImagePath != null && AppState.recycleImagePath.length() > 0) {
            ImageCache.recycleBitmap(AppState.recycleImagePath);
            AppState.recycleImagePath = "";
        }
    }

    /**
     * Type 3 sends the third-party auth JSON. It stays on loginBean, so the bind popup can pass it
     * on to registration.
     */
    @Override
    public void handleAuthData(String json) {
        if (loginThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialogWithMessage(LoginPageActivity.this, getString(R.string.logining_please));
        loginBean.login_type = 3;
        loginBean.third_json = json;
        loginThread = new LoginTask(loginBean, loginHandler, 3);
        loginThread.start();
    }

    /**
     * Shows a bottom list of two entries taken from the "band" and "reg" extras. Choosing the
     * second opens RegeditActivity with third_json under codeOne. Choosing the first only closes
     * the popup here.
     */
    private PopupWindow showThirdBindPopup(String title, Bundle extras) {
        PopupWindow popup = ChannelFactory.showBottomListWithTitle(this, title, false);
        ArrayList<String> list = new ArrayList<>();

        final String band = extras.getString("band");
        final String reg = extras.getString("reg");
        list.add(band);
        list.add(reg);
        View content_view = popup.getContentView().findViewById(R.id.content_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content_view
                .getLayoutParams();
        // Without existing parameters, new ones are created pinned to the bottom. Existing ones
        // keep their gravity, and only the bottom margin is reset to 0.
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
        }
        params.bottomMargin = 0;
        content_view.setLayoutParams(params);

        popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        ListView listView = (ListView) popup.getContentView().findViewById(R.id.listview);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(param);
        TextListAdapter adapter = new TextListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (position == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("third_json", loginBean.third_json);
                    intent.setClass(LoginPageActivity.this, RegeditActivity.class);
                    startActivityForResult(intent, codeOne);
                }
            }
        });

        return popup;
    }


}
