/*
 * Shows a locally generated code and an account field as a first gate before password recovery.
 * The code comes from the CodeGenerator singleton and is shown on the code_show button, and
 * tapping that button draws a new one. When the account is non-empty and the typed code matches,
 * ok opens GetPasswordActivity for a result. A RESULT_OK from that screen is passed back up to
 * this screen's caller.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.text.CodeGenerator;

public class GetPasswordCodeActivity extends MyBaseActivity {
    EditText accountInput, codeInput;
    Button codeButton, okButton;
    private int  addAccount;
    int grayBg = R.drawable.rounded_gray_e2e2e2_10dp, orangeBg = R.drawable.rounded_orange_ff9936_10dp;
    /**
     * The last generated code; every comparison is made against this exact string.
     */
    String expectedCode;
    InputMethodManager inputMethodManager;
    CodeGenerator codeGenerator;
    // 按下时收起软键盘
    private View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Consumes only ACTION_DOWN while a focused view has a window token; every other event
            // returns false and is passed on.
            if(event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
            return false;
        }
    };

    public class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // code输入验证
            String code = codeInput.getText().toString().trim();
            int count = accountInput.getText().toString().trim().length();
            // The typed code is trimmed and lower-cased, then compared with expectedCode
            // unchanged; the account only has to be non-blank.
            if(count > 0 && code.length() > 0 && code.toLowerCase().equals(expectedCode)) {
                okButton.setBackgroundResource(orangeBg);
            } else {
                okButton.setBackgroundResource(grayBg);
            }
        }
    }
    @Override
    public void LoginClick(View view) {
        String account;
        switch (view.getId()) {
            case R.id.code_show:// 获取验证码
                expectedCode = codeGenerator.createCode();
                codeButton.setText(expectedCode);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.ok:// 继续
                account = accountInput.getText().toString().trim();
                // The account is trimmed first, so a value of only spaces counts as empty.
                if(account.equals("")) {
                    DateTimeUtils.showToastResourceShort(this, R.string.str_get_password);
                } else {
                    if(codeInput.getText().toString().trim().toLowerCase().equals(expectedCode)) {
                        Intent intent = new Intent(this, GetPasswordActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("addAccount", addAccount);
                        // Uses request code 1; onActivityResult does not check it.
                        startActivityForResult(intent, 1);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.get_password_code_error);
                        // A wrong code replaces the shown code and clears the input, so each code
                        // gets one attempt through this button.
                        expectedCode = codeGenerator.createCode();
                        codeButton.setText(expectedCode);
                        codeInput.setText("");
                    }
                }
                break;
            case R.id.view:
                if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    if(inputMethodManager != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        // Runs after every return, including the success path that has just called finish, so
        // going back shows a fresh code and an empty input.
        expectedCode = codeGenerator.createCode();
        codeButton.setText(expectedCode);
        codeInput.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place while the base class initialises.
        loginAllowed = false;
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_get_password_code);

        addAccount = getIntent().getIntExtra("addAccount", 0);
        String gfNum = getIntent().getStringExtra("gfnum");
        // Other lengths prefill the account field with the cursor at the end; an 8-character value
        // stays, while an 11-character one becomes empty.
        if(gfNum.length() == 11) {// 手机号不需要拿过来
            gfNum = "";
        }

        TextView titleText = (TextView) findViewById(androidx.media.R.id.title);
        titleText.setText(R.string.get_password);
        accountInput = (EditText) findViewById(R.id.weltetec);
        codeInput = (EditText) findViewById(R.id.code);
        codeButton = (Button) findViewById(R.id.code_show);
        okButton = (Button) findViewById(R.id.ok);

        // Both fields share the same check, so changing either one re-evaluates the button colour.
        accountInput.addTextChangedListener(new CodeTextWatcher());
        codeInput.addTextChangedListener(new CodeTextWatcher());

        accountInput.setText(gfNum);
        accountInput.setSelection(gfNum.length());
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // A code is drawn right away so one is shown when the screen opens.
        codeGenerator = CodeGenerator.getInstance();
        expectedCode = codeGenerator.createCode();
        codeButton.setText(expectedCode);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's reference to the shared generator.
        codeGenerator = null;
    }
}
