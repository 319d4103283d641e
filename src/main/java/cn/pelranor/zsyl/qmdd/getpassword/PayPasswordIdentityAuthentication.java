/*
 * Checks the user's ID card number before a pay-password step. onCreate shows a masked real name.
 * On Next, a wait dialog appears and resultHandler message 1 starts a worker thread running
 * verifyRunnable. The worker calls PersonalApi.checkIdCard, stores 0 or 1 in verifyResult and
 * posts message 2. The handler for message 2 closes the dialog and, on success, opens
 * AccountSafePayPasswordActivity with type 4 and the ID number. When that screen returns, this one
 * finishes and passes RESULT_OK upward only if request 1021 came back with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.api.PersonalApi;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.property.NameInputBox;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class PayPasswordIdentityAuthentication extends MyBaseActivity {

    private final String tag = PayPasswordIdentityAuthentication.class.getSimpleName();

    private TextView nameView;
    private NameInputBox idCardInput;
    private View nextButton;
    private String idCardNumber;
    String name;
    private Intent resultIntent;
    private int verifyType;

    private Thread verifyThread;
    /**
     * 0 means the ID number was accepted and 1 that it was rejected. The runnable overwrites this
     * value before every message 2.
     */
    private int verifyResult = 1;

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity, and
     * the dialog and toast work here stays on that thread.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // A fresh thread is created on each request, because a finished Thread cannot
                    // be restarted.
                    verifyThread = new Thread(verifyRunnable);
                    verifyThread.start();
                    break;
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (verifyResult == 0) {
                        //如果验证成功
                        DateTimeUtils.showErrorToast(PayPasswordIdentityAuthentication.this, getString(R.string.pay_submitted_certificate));
                        resultIntent = new Intent();
                        resultIntent.putExtra("id_card", idCardNumber);
                        resultIntent.putExtra("type", 4);
                        resultIntent.setClass(PayPasswordIdentityAuthentication.this, AccountSafePayPasswordActivity.class);
                        // 1021 is the request code onActivityResult checks before passing
                        // RESULT_OK on.
                        startActivityForResult(resultIntent, 1021);
                    } else if (verifyResult == 1) {
                        DateTimeUtils.showErrorToast(PayPasswordIdentityAuthentication.this, getString(R.string.pay_retyping_certificate_no));
                    } else {
                        DateTimeUtils.showErrorToast(PayPasswordIdentityAuthentication.this, getString(R.string.pay_network_prompt));
                    }
                    break;
            }
        }
    };

    Runnable verifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Read on the worker thread just before the check. Message 2 later places this value
            // in the result intent.
            idCardNumber = idCardInput.getText().toString();

            if (PersonalApi.checkIdCard(idCardNumber, resultHandler)) {
                verifyResult = 0;
            } else {
                verifyResult = 1;
            }

            verifyThread = null;
            // Posted only after verifyResult and idCardNumber are set, so the handler reads their
            // final values for this attempt.
            resultHandler.sendEmptyMessage(2);
        }
    };

    @Override
    public void LoginClick(View view) {
        if(isDoubleClick())
            return;

        switch (view.getId()) {
            case R.id.next:
                // An empty name means no account identity came with the intent, so the check is
                // refused before any request.
                if(name.equals("")) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.pay_no_account_information));
                    return;
                }

                // The input is trimmed, so a number made only of spaces counts as empty.
                if(idCardInput.getText().trim().equals("")) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.pay_input_id_number));
                    return;
                }

                dialog = DialogUtil.showTimedWaitDialog(this, "", false);

                // 通过Handler发送消息开启验证线程
                resultHandler.sendEmptyMessage(1);

                break;
            case R.id.back:
                finish();
                break;
        }

    }

    /**
     * 姓名脱敏，并显示在给定的TextView上
     */
    public String maskName(String name, TextView authType) {
        // 返回加密的姓名
        String retName = "";

        // With a null name the view is left untouched and an empty string is returned.
        if (name == null) {
            return retName;
        }

        if (name.length() > 1) {
            // "\\D|\\d" matches every character, so all characters but the last become '*'. For
            // example, "Zhang" becomes "****g". A one-character name is shown unchanged.
            name = name.substring(0, name.length() - 1).replaceAll("\\D|\\d", "*") + name.substring(name.length() - 1, name.length());
        }
        authType.setText(name);
        return name;
    }

    TextWatcher idCardWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the button background reflects empty or filled input. The actual emptiness
            // check happens again in LoginClick.
            if (idCardInput.getText().trim().equals("")) {
                nextButton.setBackgroundResource(R.drawable.rounded_gray_7dp);

            } else {
                nextButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        // Finishes whatever the child returned, so backing out of the pay-password screen also
        // leaves this one.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_id_card_validation);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.password_pay_change_check_option_idcard);
        nameView = (TextView) findViewById(R.id.name);
        idCardInput = (NameInputBox) findViewById(R.id.user_id_card);
        nextButton = findViewById(R.id.next);
        name = getIntent().getStringExtra("name");
        verifyType = getIntent().getIntExtra("type", 0);
        //姓名脱敏
        maskName(name, nameView);
        // Uses NameInputBox's own addTextWatcher rather than the one on a plain EditText.
        idCardInput.addTextWatcher(idCardWatcher);
        nextButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so the wait dialog does not outlive its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
