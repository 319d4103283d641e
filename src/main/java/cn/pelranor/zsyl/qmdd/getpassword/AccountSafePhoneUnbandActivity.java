/*
 * Unbinds the account's phone after the user confirms with their password. The trimmed password
 * must have at least 6 characters. A confirmation dialog then opens, and confirming starts
 * UnbindPhoneTask with the MD5 hash of the password. Case 1 of handleCustomMessage handles the
 * reply. On success it returns RESULT_OK carrying the server text as msg and band_phone set to 1,
 * then finishes. On failure it shows an error and keeps the screen open.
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
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import account.UnbindPhoneTask;

import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

public class AccountSafePhoneUnbandActivity extends NetworkTipsBaseActivity {

    Button bottomButton;

    EditText newPasswordInput;
    CheckBox showPasswordCheckBox;

    /**
     * Drawables for the bottom button: only its look changes, and it stays clickable either way.
     */
    int disabledBackground = R.drawable.rounded_gray_e2e2e2_10dp, enabledBackground = R.drawable.rounded_orange_ff9936_10dp;
    boolean passwordHidden = true;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.new_password_show_pass:
                if (passwordHidden) {
                    newPasswordInput.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                    // The check box mirrors whether the new password is visible.
                    showPasswordCheckBox.setChecked(true);
                    passwordHidden = false;
                } else {
                    newPasswordInput.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                    showPasswordCheckBox.setChecked(false);
                    passwordHidden = true;
                }
                break;

            case R.id.bottom_btn:
                final String password = newPasswordInput.getText().toString().trim();
                // Example: "12345" shows password_check_min_6, while " 123456 " passes once
                // trimmed.
                if(password.length() < 6){
                    DateTimeUtils.showToastResourceShort(this, R.string.password_check_min_6);
                }else{
                    dialog = DialogUtil.showConfirmResDialog(this, R.string.un_band_notice, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirmation dialog and the wait dialog share the dialog
                                    // field, so the confirmation is dismissed before the field is
                                    // reused.
                                    dialog.dismiss();
                                    dialog = null;
                                    dialog = DialogUtil.showTimedWaitDialog(AccountSafePhoneUnbandActivity.this, "", false);
                                    // Reply code 1 matches the only case handled in
                                    // handleCustomMessage.
                                    unbandThread = new UnbindPhoneTask(Md5Util.md5(password), handler, 1);
                                    unbandThread.start();
                                }
                            }
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;

            case R.id.back:
                finish();
                break;
        }
    }

    Thread unbandThread;
    @Override
    public void handleCustomMessage(Message msg) {
        switch(msg.what){

            case 1://解绑手机返回
                if(dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing the thread reference marks the unbind as finished.
                unbandThread = null;
                if(msg.arg1 == 0){
                    Intent intent = new Intent();
                    intent.putExtra("msg",msg.obj.toString());
                    intent.putExtra("band_phone", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    // A null or non-String reply object falls back to the generic timeout message.
                    if (msg.obj != null && msg.obj instanceof String)
                        DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    else
                        DateTimeUtils.showToastResource(this, R.string.link_outtime3);
                }
                break;
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so both values are already set when the base class's
        // onCreate runs.
        loginAllowed = false;
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.set_account_safe_phone_unband);

        addBottomView(R.layout.layout_bottom_button_wm);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.un_band_phone);

        newPasswordInput = (EditText)findViewById(R.id.new_password);
        // The listener fires only on later text changes, so bottomButton, looked up a few lines
        // below, is set by then.
        newPasswordInput.addTextChangedListener(new NoChineseTextWatcher(newPasswordInput) {
            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordInput.getText().toString().trim().length() != 0) {
                    bottomButton.setBackgroundResource(enabledBackground);
                } else {
                    bottomButton.setBackgroundResource(disabledBackground);
                }
            }
        });

        bottomButton = (Button)findViewById(R.id.bottom_btn);
        bottomButton.setBackgroundResource(disabledBackground);
        bottomButton.setTextColor(getResources().getColor(R.color.white));
        bottomButton.setText(R.string.ok_btn);

        View bottom = findViewById(R.id.layout_bottom_button_wm);
        bottom.setBackgroundColor(getResources().getColor(R.color.lucid));
        // Padding is 38 units scaled by screenScale, in pixels; for example, a scale of 2.0 gives
        // 76 px on each side.
        int padding = (int) (AppState.screenScale * 38.0F);
        bottom.setPadding(padding, padding, padding, padding);

        showPasswordCheckBox = (CheckBox)findViewById(R.id.new_password_show_pass);
    }
}
