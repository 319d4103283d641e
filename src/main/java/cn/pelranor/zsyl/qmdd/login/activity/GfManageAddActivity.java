/*
 * Runs the add-account screen: account and password login, phone and SMS code login, and
 * third-party login. Background work reports back through loginHandler by message code:
 * SendSmsThread sends 7, the SMS timer sends 6, MenuLoader sends 4 and LoginTask sends 3. One
 * shared LoginBean collects the fields for each login mode. The loginThread and smsThread fields
 * stop a second request from starting while one is running. The dialog and agreed fields are also
 * shared. A successful login, or a registration started from this screen that succeeds, sets
 * RESULT_OK and finishes the activity.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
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
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.third.ThirdAccountActivity;
import cn.pelranor.zsyl.qmdd.getpassword.GetPasswordCodeActivity;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.NAutoCompleteTextView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;

import app.login.LoginTask;
import app.login.SendSmsThread;
import app.agreement.AgreementLinks;
import app.basetype.HomeMenuImageAdapter;
import login.LoginPopup;
import app.task.MenuLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.Md5Util;

/**
 * The fields dialog, spacing, qqTencent, loginAllowed and statusBarColor and the methods
 * startAuth, isDoubleClick and closeActivity are not declared here, so they come from the
 * superclass chain.
 */
public class GfManageAddActivity extends ThirdAccountActivity {
    private final String TAG2 = GfManageAddActivity.class.getSimpleName();
    /**
     * These values are written into loginBean.login_type before a LoginTask starts: 1 for account
     * login, 2 for phone login and 3 for third-party login.
     */
    private final int loginTypeAccount = 1; // 账号登陆
    private final int loginTypePhone = 2;   // 手机登录
    private final int loginTypeThird = 3;   // 第三方登录
    private final int loginTypeQq = 4;

    NAutoCompleteTextView accountInput;
    EditText passwordInput;    // 输入 密码
    private Button loginButton;        // 登陆按钮
    /**
     * Created in onCreate. Its ticks reach loginHandler case 6, which counts smsCountdown down and
     * relabels getSmsButton.
     */
    AdTimer smsTimer;          // 获取短信验证码计时器
    private LinearLayout normalLoginView;
    private LinearLayout phoneLoginView;
    private Button loginByPhoneButton; // 手机登录按钮
    /**
     * Picks which input view is shown and which branch the login button takes. It is flipped by
     * the login_by_phone button.
     */
    private boolean isAccountLogin = true;           // 是否是用户名登录
    int agreeCheckedIcon = R.drawable.gx_orange_54x54;      // 接受协议图标
    int agreeUncheckedIcon = R.drawable.wgx_gray_54x54;     // 未接受协议图标
    ImageView agreeImage;      // 接受协议
    /**
     * Starts false and is flipped by the normal_agree image. Every login path refuses to start
     * while it is false.
     */
    boolean agreed;            // 是否接受协议
    /**
     * Non-null while the multi-account picker is open. closeActivity refuses to close the page
     * during that time.
     */
    LoginPopup welteTecDialog; // 多账号选择
    /**
     * Non-null while a LoginTask runs, and each login entry point returns early in that case.
     * Cases 3 and 5 of loginHandler set it back to null.
     */
    Thread loginThread;        // 登陆线程

    // 手机登录
    private EditText phoneInput;     // 手机号输入框
    private EditText smsInput;       // 短信验证码输入框
    private Button getSmsButton;     // 获取短信验证码按钮
    /**
     * Set to 60 after a successful SMS send. Case 6 lowers it. A new send is blocked while it is
     * above zero.
     */
    int smsCountdown = 0;            // 获取短信验证码倒计时
    /**
     * Non-null while a send is in flight. loginHandler case 7 clears it.
     */
    Thread smsThread;                // 短信发送线程

    // 第三方登录
    private HomeMenuImageAdapter thirdLoginMenu;

    // 密码
    private String password;
    // 账号
    private String account;

    private CheckBox showPasswordBox; // 是否显示密码
    InputMethodManager inputMethodManager;

    private int inactiveButtonBg = R.drawable.rounded_gray_e2e2e2_23dp;
    private int activeButtonBg = R.drawable.rounded_orange_ff9936_23dp;
    /**
     * Shared by all three login modes, so fields pile up across attempts. For example, check_id
     * from an SMS send or third_json from third-party auth stays set for later tasks.
     */
    LoginBean loginBean = new LoginBean();           // 登陆的bean

    // 输入框监听
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 判断用户名和密码框不能有没输的
            updateLoginButton();
        }
    };

    // 更新登陆按钮
    private void updateLoginButton() {
        if (isAccountLogin) {
            loginByPhoneButton.setText(R.string.login_by_phone);
            normalLoginView.setVisibility(View.VISIBLE);
            phoneLoginView.setVisibility(View.GONE);
            if (agreed && passwordInput.getText().toString().trim().length() != 0 && accountInput.getText().toString().trim().length() != 0) {
                loginButton.setBackgroundResource(activeButtonBg);
            } else {
                loginButton.setBackgroundResource(inactiveButtonBg);
            }

        } else {
            loginByPhoneButton.setText(R.string.login_by_account);
            normalLoginView.setVisibility(View.GONE);
            phoneLoginView.setVisibility(View.VISIBLE);

            if (agreed && phoneInput.getText().toString().trim().length() != 0 && smsInput.getText().toString().trim().length() != 0) {
                loginButton.setBackgroundResource(activeButtonBg);
            } else {
                loginButton.setBackgroundResource(inactiveButtonBg);
            }
        }
    }

    @Override
    public void onRetry() {

    }

    /**
     * Tracks whether the password is masked. Only the iv_show_password branch flips it.
     */
    boolean passwordHidden = true;
    @Override
    public void LoginClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.iv_show_password:
                if(passwordHidden){
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordHidden = false;
                }else{
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordHidden = true;
                }
                // Keeps the checkbox in step with the mask state, so it stays correct even when
                // the tap and the checkbox's own toggle disagree.
                showPasswordBox.setChecked(!passwordHidden);
                break;
            case R.id.iv_back:
                closeActivity(false);
                break;
            case R.id.forget:
                // isDoubleClick drops a fast repeat tap, so two copies of the screen are not
                // opened.
                if (isDoubleClick())
                    return;
                Intent intent = new Intent(this, GetPasswordCodeActivity.class);
                intent.putExtra("gfnum", accountInput.getText().toString().trim());
                intent.putExtra("addAccount", 1);
                // onActivityResult here acts only on request codes 1 and 3, so the result for code
                // 4 goes straight to the superclass.
                startActivityForResult(intent, 4);
                break;
            case R.id.reg:
                if (isDoubleClick())
                    return;

                Intent reg_intent = new Intent(this, RegeditActivity.class);
                reg_intent.putExtra("addAccount", 1);
                // A RESULT_OK answer for code 3 makes onActivityResult finish this screen as well.
                startActivityForResult(reg_intent, 3);
                break;
            case R.id.login_by_phone:
                if (isAccountLogin) {
                    isAccountLogin = false;
                } else {
                    isAccountLogin = true;
                }
                // Also swaps the visible view and the button label to match the new mode.
                updateLoginButton();
                break;
            case R.id.normal_agree:
                if (agreed) {
                    agreed = false;
                } else {
                    agreed = true;
                }
                agreeImage.setImageResource(agreed ? agreeCheckedIcon : agreeUncheckedIcon);
                updateLoginButton();
                break;
            case R.id.login_phone_getsms: {
                // Ignores taps while a send is in flight or the countdown is still running.
                if (smsThread != null || smsCountdown > 0)
                    return;

                String phone = phoneInput.getText().toString().trim();
                if (phone.length() == 0) {
                    // 请输入手机号码后，再获取验证码。。
                    DateTimeUtils.showToastResource(this, R.string.input_phone_please);
                    return;
                }

                if (dialog != null)
                    dialog.dismiss();
                dialog = DialogUtil.showWaitDialog(this);
                // The send result comes back as loginHandler message 7, which dismisses this wait
                // dialog.
                smsThread = new SendSmsThread(phone, "86", 6, loginHandler, 7);
                smsThread.start();
            } break;
            case R.id.login: {
                if (isAccountLogin) {
                    // 账号登录
                    loginHandler.sendEmptyMessage(0);
                } else {
                    // 手机登录
                    if (dialog != null)
                        dialog.dismiss();

                    String phone = phoneInput.getText().toString().trim();
                    String sms = smsInput.getText().toString().trim();

                    // The checks run in order: phone, then SMS code, then agreement. The first
                    // failure shows its toast and stops.
                    if (phone.length() == 0) {
                        // 请输入您的手机号
                        DateTimeUtils.showToastResource(this, R.string.input_phone_please);
                        return;
                    }

                    if (sms.length() == 0) {
                        // 输入短信验证码。
                        DateTimeUtils.showToastResource(this, R.string.sms_input_yzm);
                        return;
                    }

                    if (!agreed) {
                        // 请阅读并接受服务协议！
                        DateTimeUtils.showToastResource(this, R.string.agreement_policy_notify);
                        return;
                    }

                    // 开始登录
                    if (loginThread != null)
                        return;

                    if (dialog != null)
                        dialog.dismiss();
                    dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.logining_please));

                    // Combined with any check_id stored by message 7. The outcome arrives as
                    // message 3.
                    loginBean.login_type = loginTypePhone;
                    loginBean.mob = phone;
                    loginBean.mobile_sms_code = sms;

                    loginThread = new LoginTask(loginBean, loginHandler, 3);
                    loginThread.start();
                }
            } break;
        }
    }

    /**
     * 用户名登录
     */
    private void loginByAccount() {
        if (loginThread != null)
            return;

        loginBean.login_type = loginTypeAccount;
        loginBean.psw = Md5Util.md5(password); // 登陆的密码
        loginBean.gfnum = account;        // 账号

        // 开始登录
        loginThread = new LoginTask(loginBean, loginHandler, 3);
        loginThread.start();
    }

    /**
     * Dismisses the picker and the wait dialog before finishing, so neither window is left
     * attached to a finished activity.
     */
    private void finishWithResult() {
        // 关闭多账号选择
        if (welteTecDialog != null) {
            welteTecDialog.dismiss();
            welteTecDialog = null;
        }
        // 关闭对话框
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // 返回登录成功
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 3) {
            finishWithResult();
        }
        if (resultCode == RESULT_OK && requestCode == 1) {
            finishWithResult();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are already in place when the superclass's
        // onCreate runs.
        this.loginAllowed = false;
        this.statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        loginBean.addAccount = 1;

        setContentView(R.layout.activity_login);
        ((ImageView)findViewById(R.id.iv_back)).setImageResource(R.drawable.arrow_left_black_30x54);
        ((TextView)findViewById(R.id.login_title)).setText(R.string.center_change_add);

        // Multiplying before dividing keeps the fraction. For example, spacing 3 gives 75/10 = 7,
        // where 3/10*25 would give 0. With a screen height of 1920 and spacing 40, the minimum
        // height is 1920 - 100 = 1820.
        int minHeight = AppState.screenHeight - spacing * 25 / 10;
        findViewById(R.id.login_view).setMinimumHeight(minHeight);

        // 用户名输入框
        accountInput = (NAutoCompleteTextView) findViewById(R.id.auto_weltetec);
        // Example: a width of 1080 and a scale of 3.0 give 1080 - 216 = 864. The cast truncates
        // the scaled margin.
        accountInput.setDropDownWidth(AppState.screenWidth - (int)(72 * AppState.screenScale));
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.setDropDownBackgroundResource(R.drawable.rounded_gray_white_2dp);

        // 密码输入框
        passwordInput = (EditText) findViewById(R.id.gfpsw);
        showPasswordBox = (CheckBox) findViewById(R.id.iv_show_password);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 手机登陆，手机号输入框
        phoneInput = (EditText) findViewById(R.id.login_phone_num);
        smsInput = (EditText) findViewById(R.id.login_phone_sms);

        agreeImage = (ImageView) findViewById(R.id.normal_agree);

        // 阅读并接受服务协议
        TextView service_agreement = (TextView) findViewById(R.id.qmdd_service_agreement);
        AgreementLinks.linkAgreementText(service_agreement);

        loginButton = (Button) findViewById(R.id.login);      // 登陆按钮
        loginByPhoneButton = (Button) findViewById(R.id.login_by_phone);  // 手机登陆

        normalLoginView = (LinearLayout) findViewById(R.id.normal_login_view);  // 用户名登陆视图
        phoneLoginView = (LinearLayout) findViewById(R.id.phone_login_view);    // 手机登陆视图

        // 手机登录按钮状态
        loginByPhoneButton.setText(R.string.login_by_phone);

        normalLoginView.setVisibility(View.VISIBLE);
        phoneLoginView.setVisibility(View.GONE);

        getSmsButton = (Button) findViewById(R.id.login_phone_getsms);

        getSmsButton.setText(R.string.set_password_safeguard_get_code);

        // The adapter starts with an empty list, so the drop-down has nothing to suggest until
        // items are added.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.single_list_item, new ArrayList<String>());
        accountInput.setAdapter(arrayAdapter);
        loginBean.sel_what = 5;

        // 输入框事件监听
        passwordInput.addTextChangedListener(textWatcher);
        accountInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
        smsInput.addTextChangedListener(textWatcher);

        // Built with loginHandler, code 6 and 1000L. Case 6 of the handler does the counting.
        smsTimer = new AdTimer(loginHandler, 6, 1000L);

        LinearLayout third_menu_layout = (LinearLayout) findViewById(R.id.third_login_menu);
        // A tap does nothing until the agreement is accepted. The entry is looked up by the type
        // argument, not by id.
        thirdLoginMenu = new HomeMenuImageAdapter(third_menu_layout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int type) {
                if (!agreed) {
                    // 请阅读并接受服务协议！
                    DateTimeUtils.showToastResource(GfManageAddActivity.this, R.string.agreement_policy_notify);
                    return;
                }

                // The menu item id is parsed and mapped to a startAuth code. Ids other than 118 to
                // 121 are ignored.
                int index = FormatUtils.parseInt(((HomeMenuBean) thirdLoginMenu.items.get(type)).id);
                switch (index) {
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

        // 装载第三方登录菜单
        MenuLoader menuLoader = new MenuLoader("43", loginHandler, 4, true);
        menuLoader.start();
    }
    /**
     * Created with no Looper argument in a field initializer, so it uses the looper of the thread
     * that builds the activity. Any exception thrown inside handleMessage is caught and dropped.
     */
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Account login request, posted by the login button in account mode. It
                    // validates the input here, then calls loginByAccount.
                    case 0: {
                        // 登录验证之前，先关闭对话框
                        if (GfManageAddActivity.this.dialog != null) {
                            GfManageAddActivity.this.dialog.dismiss();
                        }

                        GfManageAddActivity.this.account = GfManageAddActivity.this.accountInput.getText().toString().trim();
                        GfManageAddActivity.this.password = GfManageAddActivity.this.passwordInput.getText().toString().trim();

                        // Validate the login detail. 登录信息验证。
                        if (GfManageAddActivity.this.account.length() <= 0) {
                            // Must input the member number. 会员编号必须输入。
                            DateTimeUtils.showToastResource(GfManageAddActivity.this,R.string.get_password_account_null);
                            break;
                        }

                        // The password is taken from toString, so only the length check matters.
                        // Example: "abc" has length 3, so the error toast shows; an empty field
                        // shows the "please input" toast instead.
                        if (GfManageAddActivity.this.password == null
                                || GfManageAddActivity.this.password.length() < 6) {
                            // Must input the correct password.
                            // 请输入密码、错误的密码。
                            DateTimeUtils.showToastResource(GfManageAddActivity.this,GfManageAddActivity.this.password.length() == 0 ? R.string.password_input_please
                                    : R.string.password_input_error);
                            break;
                        }

                        if (!agreed) {
                            // 请阅读并接受服务协议！
                            DateTimeUtils.showToastResource(GfManageAddActivity.this, R.string.agreement_policy_notify);
                            // Uses return rather than break, so super.handleMessage is skipped for
                            // this message.
                            return;
                        }

                        if (GfManageAddActivity.this.dialog != null) {
                            GfManageAddActivity.this.dialog.dismiss();
                        }

                        // Show the progress dialog and start logging in.
                        GfManageAddActivity.this.dialog = DialogUtil.showWaitDialogWithMessage(GfManageAddActivity.this,
                                getString(R.string.logining_please));
                        loginByAccount();
                    }
                    break;
                    case 1:
                        finishWithResult();
                        break;
                    // Only dismisses the wait dialog. It is kept as a dialog instance and not
                    // cleared.
                    case 2: {
                        // Cancel the progress dialog.
                        if (GfManageAddActivity.this.dialog != null) {
                            GfManageAddActivity.this.dialog.dismiss();
                        }
                    }
                    break;
                    // LoginTask outcome. An arg1 of 0 finishes the page. An arg1 of 3 or 5 with a
                    // String obj shows an OK dialog. An arg1 of 50 with a data Bundle opens the
                    // bind-or-register popup. Anything else shows a toast with obj or login_fail.
                    case 3: {
                        if (GfManageAddActivity.this.dialog != null)
                            GfManageAddActivity.this.dialog.dismiss();

                        if (msg.arg1 == 0) {
                            finishWithResult();
                        } else if ((msg.arg1 == 3 || msg.arg1 == 5) && msg.obj != null && msg.obj instanceof String) {
                            dialog = DialogUtil.showOkDialog(GfManageAddActivity.this,
                                    msg.obj.toString(), "", null);
                        } else if (msg.arg1 == 50 && msg.getData() != null) {
                            // 第三方账号首次登录
                            showRegisterPopup(msg.obj.toString(), msg.getData());
                        } else {
                            DateTimeUtils.showToastObject(GfManageAddActivity.this,msg.obj == null
                                    ? Integer.valueOf(R.string.login_fail)
                                    : msg.obj.toString());
                        }
                        // Cleared after every outcome branch, so a new attempt can start.
                        GfManageAddActivity.this.loginThread = null;
                    }
                    break;
                    case 4:
                        if (msg.obj != null)
                            thirdLoginMenu.setItems((ArrayList) msg.obj);
                        break;
                    // Multi-account outcome. With arg1 0 and a non-empty gfBeans, it opens a
                    // LoginPopup. loginThread is cleared first, so a pick made in the popup can
                    // start a new task.
                    case 5: {
                        if (GfManageAddActivity.this.dialog != null)
                            GfManageAddActivity.this.dialog.dismiss();
                        GfManageAddActivity.this.loginThread = null;

                        if (msg.arg1 == 0) {
                            // 登录成功，涉及多账号登录
                            if (loginBean.gfBeans != null) {
                                if (loginBean.gfBeans.size() > 0) {
                                    // 显示多账号选择
                                    welteTecDialog = new LoginPopup(GfManageAddActivity.this, loginBean, new ItemClickListener() {
                                        @Override
                                        public void onItemClick(int id, int type) {
                                            // 如果关闭多账号对话框
                                            if (id == -1) {
                                                welteTecDialog = null;
                                                return;
                                            }

                                            if (GfManageAddActivity.this.loginThread != null)
                                                return;

                                            GfManageAddActivity.this.dialog = DialogUtil.showWaitDialogWithMessage(
                                                    GfManageAddActivity.this, getString(R.string.logining_please));

                                            // The chosen entry is stored in selBean, and the same
                                            // bean is sent again. The result comes back through
                                            // case 3.
                                            loginBean.selBean = loginBean.gfBeans.get(id);
                                            GfManageAddActivity.this.loginThread = new LoginTask(
                                                    loginBean, loginHandler, 3);
                                            GfManageAddActivity.this.loginThread.start();
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                    case 6: {
                        // Pre-decrement: after a send sets 60, the first tick shows 59. When the
                        // count reaches 0, the timer stops and the original label returns, which
                        // unblocks the get-code button.
                        if (--GfManageAddActivity.this.smsCountdown <= 0) {
                            GfManageAddActivity.this.smsTimer.stop();
                            GfManageAddActivity.this.getSmsButton.setText(R.string.set_password_safeguard_get_code);
                        } else {
                            GfManageAddActivity.this.getSmsButton.setText(
                                    getString(R.string.get_check_second, GfManageAddActivity.this.smsCountdown));
                        }
                    }
                    break;
                    // SMS send outcome. The countdown starts only when arg1 is 0 and arg2 is 1.
                    // The returned "id" is kept as loginBean.check_id for the phone login that
                    // follows.
                    case 7: { // 获取验证码
                        if (GfManageAddActivity.this.dialog != null)
                            GfManageAddActivity.this.dialog.dismiss();
                        GfManageAddActivity.this.smsThread = null;

                        if (msg.arg1 == 0 && msg.arg2 == 1) {
                            GfManageAddActivity.this.smsCountdown = 60;
                            GfManageAddActivity.this.smsTimer.start();
                            if (msg.getData() != null && msg.getData().getString("id") != null)
                                loginBean.check_id = msg.getData().getString("id");
                        }

                        // A toast appears after every outcome: obj's text, or link_outtime2 when
                        // obj is null.
                        DateTimeUtils.showToastObject(GfManageAddActivity.this,msg.obj == null
                                ? Integer.valueOf(R.string.link_outtime2)
                                : msg.obj.toString());
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception localException) {
            }
        }
    };

    // 第三方账号首次登录，选择绑定或注册
    private PopupWindow showRegisterPopup(String title, Bundle data) {
        final PopupWindow popup = ChannelFactory.showBottomListWithTitle(this, title, false);
        ArrayList items = new ArrayList<>();
        String band = data.getString("band");
        String reg = data.getString("reg");
        items.add(band);
        items.add(reg);

        View contentView = popup.getContentView().findViewById(R.id.content_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Falls back to full-width, wrap-content params anchored at the bottom when the view has
        // none.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
        }
        // Removes the bottom margin and hides the cancel button, so only the two rows remain.
        layoutParams.bottomMargin = 0;
        contentView.setLayoutParams(layoutParams);
        popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.GONE);

        ListView listView = (ListView) popup.getContentView().findViewById(R.id.listview);
        // Wrap-content height keeps the two-row list from filling the popup.
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(new TextListAdapter(this, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long itemId) {
                popup.dismiss();
                // 第二项为注册
                if (position == 1) {
                    Intent intent = new Intent(GfManageAddActivity.this, RegeditActivity.class);
                    intent.putExtra("addAccount", 1);
                    intent.putExtra("third_json", GfManageAddActivity.this.loginBean.third_json);
                    GfManageAddActivity.this.startActivityForResult(intent, 1);
                }
            }
        });
        return popup;
    }

    // 关闭页面
    @Override
    protected boolean closeActivity(boolean affirm) {
        // Closing is allowed only when no multi-account picker is open and no dialog is showing.
        // In any other case it returns false and the page stays.
        if (welteTecDialog == null &&
                (dialog == null || !dialog.isShowing()))
            return super.closeActivity(affirm);

        return false;
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard while the focused view still has a window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // qq登陆时需要,清空缓存数据
        if (qqTencent != null) {
            qqTencent.logout(this);
        }

        // Interrupts a login still running. Any reply it posts later is dropped by the
        // removeCallbacksAndMessages call below.
        if (loginThread != null && !loginThread.isInterrupted()) {
            loginThread.interrupt();
            loginThread = null;
        }

        accountInput.clearListSelection();
        accountInput = null;

        smsTimer.stop();

        // Passing null removes every pending message and callback, so handler cases do not run
        // against a destroyed screen.
        loginHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void handleAuthData(String third_json) {
        if (loginThread != null)
            return;

        if (dialog != null)
            dialog.dismiss();

        dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.logining_please));
        loginBean.login_type = loginTypeThird;
        loginBean.third_json = third_json;
        loginThread = new LoginTask(loginBean, loginHandler, 3);
        loginThread.start();
    }
}
