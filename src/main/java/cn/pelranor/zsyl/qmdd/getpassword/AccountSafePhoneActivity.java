/*
 * Lets the user bind a phone number to the account, or change the bound one. The user picks a
 * country code, requests an SMS verification code (with a 120-second resend countdown), then
 * submits the phone, the code and an MD5 hash of a password. LoginClick starts background
 * requests. Their replies, and the countdown ticks, come back through handleCustomMessage, keyed
 * by msg.what. The requestThread field works as a busy flag: it is set when a request starts and
 * cleared when its reply is handled. On a successful bind, the new phone and country code go back
 * to the caller as the activity result.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.AreaSelectActivity;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.CityCodeInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.TextViewUtils;

import app.message.SessionManager;

import app.safeguard.PasswordDialog;

import account.BindPhoneTask;

import app.login.SendSmsThread;

import app.text.FormatUtils;
import app.text.TextHelper;

import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

public class AccountSafePhoneActivity extends NetworkTipsBaseActivity{
    EditText phoneInput, checkCodeInput, passwordInput;
    Button getCodeButton, okButton, areaCodeButton;
    String inputPhone, checkCode;
    private Thread requestThread;
    TextView bandPhoneNotify;
    private CheckBox showPasswordCheckBox;
    /**
     * Starts true, so the first toggle of the show-password control reveals the text.
     */
    boolean passwordHidden = true;

    /**
     * Built in onCreate to post message 4 every 1000 ms; case 4 of handleCustomMessage counts
     * secondsLeft down on each tick.
     */
    public AdTimer countDownTimer = null;
    /**
     * Last arg1 of an SMS reply: 0 starts the countdown, while 2 and 3 show the server's text.
     */
    private int resultCode = 3;

    /**
     * Starts at "86" and is replaced by the intent's phone_code, or by the area picker's choice.
     */
    String countryName, countryCode = "86";
    /**
     * Bounds on phone length used by the get_code check; a bound of 0 or below is ignored, so a
     * picker result without length extras accepts any non-empty number.
     */
    int phoneLengthMin = 11, phoneLengthMax = 11;
    private int grayBackground = R.drawable.rounded_gray_e2e2e2_10dp;
    private int orangeBackground = R.drawable.rounded_orange_ff9936_10dp;
    String phone;
    /**
     * Above zero while the resend countdown runs; this blocks new SMS requests.
     */
    long secondsLeft;


    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.area_code:
                Intent intent = new Intent(this, AreaSelectActivity.class);
                startActivityForResult(intent, 1025);
                break;
            case R.id.get_code:
                // Ignore the tap while a request is pending or the countdown is still running.
                if (requestThread != null || secondsLeft > 0)
                    return;
                int ph_len = phoneInput.getText().toString().length();
                if(ph_len==0){
                    DateTimeUtils.showToastResourceShort(this, R.string.input_phone_please);
                    return;
                }
                // Example: with the default 11/11 bounds, a 10-digit number shows
                // input_phone_error, and a 12-digit one fails the same way.
                if(!((phoneLengthMin <= 0 || ph_len >= phoneLengthMin) &&(phoneLengthMax <= 0 || ph_len <= phoneLengthMax))) {
                    DateTimeUtils.showToastResourceShort(this, R.string.input_phone_error);
                    return;
                }
                // Any earlier dialog is closed first, so only one wait dialog is ever showing.
                if (dialog != null)
                    dialog.dismiss();
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                // Its reply is handled by case 3 of handleCustomMessage, which clears
                // requestThread again.
                requestThread = new SendSmsThread(phoneInput.getText().toString(), countryCode,
                        1, handler, 3);
                requestThread.start();
                break;
            case R.id.iv_show_password://密码显示状态切换
                if (passwordHidden) {
                    passwordInput.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                    passwordHidden = false;
                } else {
                    passwordInput.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                    passwordHidden = true;
                }
                // Keeps the check box in step with whether the password is visible.
                showPasswordCheckBox.setChecked(!passwordHidden);
                break;
            case R.id.ok_btn:
                // A bind or SMS request is still pending, so the tap is dropped.
                if (requestThread != null)
                    break;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                inputPhone = phoneInput.getText().toString();
                if (inputPhone.equals("")) {
                    DateTimeUtils.showToastResourceShort(this, R.string.input_phone_please);
                    break;
                }
                checkCode = checkCodeInput.getText().toString();
                if (checkCode.equals("")) {
                    DateTimeUtils.showToastText(this, getString(R.string.please_input_check_code));
                    break;
                }
                // passwordInput is non-null only when onCreate saw loginType 1 in bind mode. Such
                // users type the password inline; everyone else, including every change-phone
                // case, is asked for it in a PasswordDialog.
                if(AppState.loginType == 1 && passwordInput != null) {
                    String password = passwordInput.getText().toString();
                    if (password.equals("")) {
                        DateTimeUtils.showToastText(this, getString(R.string.please_input_password));
                        break;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    // Only the MD5 hash of the password is sent; case 0 of handleCustomMessage
                    // handles the outcome.
                    requestThread = new BindPhoneTask(AppState.loginType, countryCode, inputPhone,
                            checkCode, Md5Util.md5(password), handler, 0);
                    requestThread.start();
                }else {
                    passwordDialog = new PasswordDialog(this,
                            getString(R.string.set_password_qmdd),
                            getString(R.string.ok_btn),
                            getString(R.string.cancel_btn));
                    LinearLayout cancel_view = (LinearLayout) passwordDialog.contentView.findViewById(R.id.cancel_view);
                    LinearLayout ok_view = (LinearLayout) passwordDialog.contentView.findViewById(R.id.ok_view);
                    EditText edit_pass = (EditText) passwordDialog.contentView.findViewById(R.id.edit_pass);
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordNotifyView = (TextView) passwordDialog.contentView.findViewById(R.id.notitfy);
                    // Hides the "password required" notice as soon as the field holds any text.
                    edit_pass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (edit_pass.getText().toString().length() != 0) {
                                passwordNotifyView.setVisibility(View.GONE);
                            }
                        }
                    });
                    cancel_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordDialog.dismiss();
                            passwordDialog = null;
                        }
                    });
                    ok_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Trimmed, so a password of only spaces counts as empty and shows the
                            // notice instead.
                            String password = edit_pass.getText().toString().trim();
                            if (password.isEmpty()) {
                                passwordNotifyView.setText(getString(R.string.set_password_qmdd_notify));
                                passwordNotifyView.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Stops a second tap from starting another bind while one is pending;
                            // the password dialog stays open until the bind succeeds.
                            if (requestThread == null) {
                                dialog = DialogUtil.showWaitDialogWithMessage(AccountSafePhoneActivity.this, "");
                                requestThread = new BindPhoneTask(AppState.loginType, countryCode, inputPhone,
                                        checkCode, Md5Util.md5(password), handler, 0);
                                requestThread.start();
                            }

                        }
                    });
                }
                break;
        }
    }
    TextView passwordNotifyView;
    PasswordDialog passwordDialog;
    /**
     * Text from the intent's msg extra; onResume shows it once and then sets it to null.
     */
    String pendingMessage;
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0: //band
                if(dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing the busy flag lets the user submit again after a failure.
                requestThread = null;

                // arg1 of 0 means success: the server text is shown, then the phone and country
                // code are returned with RESULT_OK. On failure, only the text is shown and any
                // password dialog stays open for another try.
                if(msg.arg1 == 0) {
                    if (passwordDialog != null) {
                        passwordDialog.dismiss();
                        passwordDialog = null;

                    }
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    Intent intent = new Intent();
                    intent.putExtra("phone", inputPhone);
                    intent.putExtra("phone_code", countryCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
            // Stops the countdown and restores the button label, then shows the server text or,
            // when it is null or empty, a generic failure message.
            case 1:

                if(dialog!=null)
                    dialog.dismiss();
                countDownTimer.stop();
                getCodeButton.setText(R.string.get_password_code);
                if(msg.obj == null || "".equals(((String) msg.obj))) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.bound_failure));
                } else{
                    DateTimeUtils.showErrorToast(this, ((String) msg.obj));
                }
                break;
            // Closes the wait dialog and shows a timeout-style toast.
            case 2:
                if(dialog!=null)
                    dialog.dismiss();
                DateTimeUtils.showToastResource(this, R.string.link_outtime3);
                break;
            case 3://verification code request result
                if(dialog != null)
                    dialog.dismiss();
                requestThread = null;
                // Only 0 starts the countdown; 2 and 3 show the server's text, and any other value
                // just closes the dialog.
                resultCode = msg.arg1;
                if (resultCode == 0) {
                    // 120 ticks of the 1000 ms timer give a two-minute wait before a new code can
                    // be requested.
                    secondsLeft = 120;
                    getCodeButton.setText(getString(R.string.get_check_second, secondsLeft));
                    countDownTimer.start();
                    DateTimeUtils.showToastText(this, getString(R.string.check_code_has_send));
                }else if(resultCode == 2) {
                    DateTimeUtils.showToastText(this, msg.obj.toString());
                }
                if (resultCode == 3) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                }
                break;
            case 4://countdown tick
                // Example: starting at 120, the 120th tick brings secondsLeft to 0, which stops
                // the timer, restores the label and unblocks get_code.
                secondsLeft--;
                if (secondsLeft > 0)
                    getCodeButton.setText(getString(R.string.get_check_second, secondsLeft));
                else {
                    countDownTimer.stop();
                    getCodeButton.setText(R.string.set_password_safeguard_get_code);
                    // When the countdown ends, the phone field is re-read, and the user is
                    // prompted if it is empty.
                    inputPhone = phoneInput.getText().toString();
                    if (inputPhone.equals("")) {
                        DateTimeUtils.showToastResourceShort(this, R.string.input_phone_please);
                        break;
                    }
                }
                break;
        }
    }
    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns reach the picker handling and super; a cancelled pick changes
        // nothing.
        switch(resultCode){
            case RESULT_OK:
                switch (requestCode) {
                    case 1025:
                        countryName = data.getStringExtra("country_cn");
                        countryCode = data.getStringExtra("country_code");
                        // A missing extra gives 0, which turns off that length bound.
                        phoneLengthMin = data.getIntExtra("phone_length_min", 0);
                        phoneLengthMax = data.getIntExtra("phone_length_max", 0);
                        setCountryCodeText(countryName, countryCode);
                        break;
                }
                break;
            default:
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns okButton orange only when the trimmed phone and code are non-empty and, if the inline
     * password field exists, it is non-empty too. Only the background changes; LoginClick checks
     * the fields again on each tap.
     */
    private void updateOkButton(){
        String phoneText = phoneInput.getText().toString().trim();
        String checkCodeText = checkCodeInput.getText().toString().trim();
        if(phoneText.equals("") || checkCodeText.equals("")){
            okButton.setBackgroundResource(grayBackground);
        }else{
            if(passwordInput != null && passwordInput.getText().toString().length() == 0){
                okButton.setBackgroundResource(grayBackground);
            }else {
                okButton.setBackgroundResource(orangeBackground);
            }
        }
    }

    /**
     * Shared by the phone and code fields, so typing in either one re-evaluates the OK button
     * colour.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateOkButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows the code with a leading plus, for example "+86".
     */
    public void setCountryCodeText(String name, String code){
        areaCodeButton.setText("+" + code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.setting_account_safe_phone);
        countryCode = FormatUtils.nullToEmpty(getIntent().getStringExtra("phone_code"));
        phone = FormatUtils.nullToEmpty(getIntent().getStringExtra("phone"));
        pendingMessage = FormatUtils.nullToEmpty(getIntent().getStringExtra("msg"));

        countryName = getResources().getString(R.string.china);
        // A missing or empty phone_code falls back to 86.
        if(countryCode.length() == 0){
            countryCode = "86";
        }
        // When the code is found in the local area table, its country name and length bounds
        // replace the China default and the 11/11 bounds.
        CityCodeInfo cityInfo = AreaDao.findCountryBySmsCode(countryCode);
        if(cityInfo != null){
            countryName = cityInfo.getCountry_cn();
            phoneLengthMin = cityInfo.phone_length_min;
            phoneLengthMax = cityInfo.phone_length_max;
        }
        TextView title = (TextView)findViewById(R.id.title);
        bandPhoneNotify = (TextView)findViewById(R.id.band_phone_notify);

        areaCodeButton = (Button)findViewById(R.id.area_code);
        phoneInput = (EditText) findViewById(R.id.phone);
        checkCodeInput = (EditText)findViewById(R.id.phone_code);
        getCodeButton = (Button)findViewById(R.id.get_code);
        float textSize = areaCodeButton.getTextSize();
        TextViewUtils.setHintTextSize(phoneInput, textSize);
        TextViewUtils.setHintTextSize(checkCodeInput, textSize);
        phoneInput.addTextChangedListener(phoneTextWatcher);
        checkCodeInput.addTextChangedListener(phoneTextWatcher);
        View gfpswView = findViewById(R.id.gfpsw_view);
        gfpswView.setVisibility(View.GONE);
        // A known number longer than five characters puts the screen in change mode and shows that
        // number masked. Otherwise it is in bind mode, with an inline password field for loginType
        // 1.
        if (phone.length() > 5) {
            title.setText(R.string.set_password_safeguard_phone_change);
            bandPhoneNotify.setText(this.getString(R.string.phone_change_send_notify, TextHelper.maskText(phone)));
        }else {
            title.setText(R.string.set_password_safeguard_phone_2);
            bandPhoneNotify.setText(R.string.phone_band_notify);
            if(AppState.loginType == 1) {
                gfpswView.setVisibility(View.VISIBLE);
                passwordInput = (EditText)findViewById(R.id.gfpsw);
                showPasswordCheckBox = (CheckBox)findViewById(R.id.iv_show_password);
                TextViewUtils.setHintTextSize(passwordInput, textSize);
                // Each edit to the password re-checks the OK button colour, on top of what
                // NoChineseTextWatcher itself does.
                passwordInput.addTextChangedListener(new NoChineseTextWatcher(passwordInput) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        updateOkButton();
                    }
                });
            }
        }
        okButton = (Button)findViewById(R.id.ok_btn);
        // Each tick arrives as message 4, 1000 ms apart.
        countDownTimer = new AdTimer(handler, 4, 1000L);
    }

    @Override
    protected boolean closeActivity(boolean true_cancel) {
        // When BandPhoneOrReal() is true, leaving this screen logs out and exits instead of
        // closing normally.
        if(BandPhoneOrReal()){
            SessionManager.logoutAndExit();
            finish();
            return true;
        }
        return super.closeActivity(true_cancel);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(pendingMessage != null && pendingMessage.length() > 0){
            DateTimeUtils.showErrorToast(this, pendingMessage);
            pendingMessage = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupts any pending request, stops the timer and drops queued messages, so no reply
        // or tick is handled after the activity is destroyed.
        if(requestThread != null && !requestThread.isInterrupted()){
            requestThread.interrupt();
            requestThread = null;
        }
        countDownTimer.stop();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
