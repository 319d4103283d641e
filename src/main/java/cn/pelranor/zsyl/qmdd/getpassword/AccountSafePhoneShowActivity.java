/*
 * Shows the account's bound phone number masked, and opens AccountSafePhoneActivity to change it.
 * When that screen returns RESULT_OK with a phone extra, the new number replaces the displayed
 * one. An OK result for request 1040 that carries a msg extra is passed on to this screen's
 * caller, and the screen then finishes. Both OK cases set the inherited returnResult flag.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

import app.text.FormatUtils;
import app.text.TextHelper;

public class AccountSafePhoneShowActivity extends NetworkTipsBaseActivity {
    TextView phoneView;
    String phone, phoneCode;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.change_btn:
                // Passing the current phone makes the edit screen open in change mode when the
                // number is longer than five characters.
                Intent intent = new Intent(AccountSafePhoneShowActivity.this, AccountSafePhoneActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("phone_code", phoneCode);
                startActivityForResult(intent, 1021);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.setting_account_safe_phone_show);
        phoneCode = FormatUtils.nullToEmpty(getIntent().getStringExtra("phone_code"));
        phone = FormatUtils.nullToEmpty(getIntent().getStringExtra("phone"));
        Button notificationButton = (Button)findViewById(R.id.more);
        notificationButton.setVisibility(View.GONE);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.set_password_safeguard_phone_2);
        phoneView = (TextView)findViewById(R.id.phone);
        phoneView.setText(TextHelper.maskText(phone));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 1021:
                if(resultCode == RESULT_OK) {
                    returnResult = true;
                    // The displayed number is only refreshed when the child actually returned a
                    // phone extra.
                    if (data != null && data.getStringExtra("phone") != null) {
                        phone = data.getStringExtra("phone");
                        phoneCode = data.getStringExtra("phone_code");
                        phoneView.setText(TextHelper.maskText(phone));
                    }
                }
                break;
            // The incoming result intent is forwarded unchanged, so the caller receives the same
            // msg text.
            case 1040:
                if(resultCode == RESULT_OK) {
                    returnResult = true;
                    if(data!= null && data.getStringExtra("msg") != null){
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
        }
    }
}
