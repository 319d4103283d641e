/*
 * Lets the user pick one of three recovery channels (security question, phone or email) and starts
 * the matching verification screen for a result. When a verification screen returns a non-empty
 * "verified" value, the reset screen is started, and the request code of the verification screen
 * is passed on as "verify_type". A successful reset result is handed back unchanged to this
 * activity's caller, and then this activity closes. The account and addAccount values read in
 * onCreate are forwarded to every child screen.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.FormatUtils;

/**
 * 找回密码进入的界面，提供“安全问题找回密码”、“手机找回密码”和“邮箱找回密码”3个选项
 */
public class GetPasswordActivity extends MyBaseActivity {
    private String account;
    private int addAccount;

    /**
     * Codes 1, 2 and 3 name the three channels and are also forwarded as "verify_type", so
     * reordering them changes what the reset screen receives; REQUEST_RESET at 10 stays clear of
     * them.
     */
    private final int REQUEST_SAFEGUARD = 1;
    private final int REQUEST_PHONE = REQUEST_SAFEGUARD + 1;
    private final int REQUEST_EMAIL = REQUEST_PHONE + 1;
    private final int REQUEST_RESET = 10;


    @Override
    public void LoginClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:

                // When leaving, currentTabType is forced to 122 unless it already holds 122 or 24.
                int codeP=AppState.currentTabType;
                if(codeP!=122&&codeP!=24)
                    AppState.currentTabType=122;
                finish();
                break;
            case R.id.safeguard://安全问题
                intent = new Intent();
                intent.putExtra("account", account);
                intent.putExtra("type", 2);
                intent.putExtra("title", getString(R.string.get_password_safeguard_g));
                intent.putExtra("check_notify", "");
                // The "not bound" message is formatted with the account; if account is null,
                // "null" is inserted.
                intent.putExtra("none_notify", getString(R.string.get_password_question_send_no, account));
                intent.setClass(this, GetPasswordByQuestion.class);
                startActivityForResult(intent, REQUEST_SAFEGUARD);
                break;
            case R.id.phone://手机
                intent = new Intent();
                intent.putExtra("account", account);
                intent.putExtra("type", 2);
                intent.putExtra("title", getString(R.string.get_password_phone_g));
                intent.putExtra("check_notify", R.string.get_password_phone_send);
                intent.putExtra("none_notify", getString(R.string.get_password_phone_send_no, account));
                intent.setClass(this, GetPasswordByPhone.class);
                startActivityForResult(intent, REQUEST_PHONE);
                break;
            case R.id.email://邮箱
                intent = new Intent();
                intent.putExtra("account", account);
                intent.putExtra("type", 2);
                intent.putExtra("title", getString(R.string.get_password_email_g));
                intent.putExtra("check_notify", R.string.get_password_email_send);
                intent.putExtra("none_notify", getString(R.string.get_password_email_send_no, account));
                intent.setClass(this, EmailCheckActivity.class);
                startActivityForResult(intent, REQUEST_EMAIL);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed child result, from verification or reset, ends here without any
        // change.
        if(resultCode!=RESULT_OK)
        {
            return;
        }
        /**
         * 回调页面返回成功
         */
        if(requestCode==REQUEST_RESET){
            // A reset that returns OK ends the whole recovery flow, and its data goes to whoever
            // started this screen.
            setResult(RESULT_OK,data);
            finish();
        }else {
            // A missing intent, or an absent or empty "verified" string, stops the chain and
            // leaves the user on this chooser.
            if (data == null || FormatUtils.nullToEmpty(data.getStringExtra("verified")).length() == 0)
                return;

            Intent intent = new Intent();
            intent.putExtra("addAccount", addAccount);
            intent.putExtra("verify_type", requestCode);
            intent.putExtra("account", account);
            // gfid falls back to 0 when the verification screen does not supply it.
            intent.putExtra("gfid", data.getIntExtra("gfid", 0));
            intent.putExtra("verified", data.getStringExtra("verified"));
            intent.setClass(this, GetPasswordReset.class);
            startActivityForResult(intent, REQUEST_RESET);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loginAllowed = false;
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_get_password);

        // addAccount defaults to 0; account stays null if the caller gave none.
        addAccount = getIntent().getIntExtra("addAccount", 0);
        account = getIntent().getStringExtra("account");

        TextView title = findViewById(R.id.title);
        title.setText(R.string.get_password_type);

    }


}
