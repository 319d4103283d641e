/*
 * Verifies the user with a code emailed to the bound address and returns a "verified" value to the
 * caller. onCreate reads the extras and calls onRetry, which runs BandEmailFetchTask (what 0).
 * That reply may supply the email, and initEmailView then builds either the code-entry layout or a
 * none-bound message. The get-code button runs SendEmailCodeTask (what 1); on success a 120-second
 * countdown starts, driven by AdTimer ticks (what 4). Submitting runs CheckEmailCodeTask (what 5),
 * and on success the activity finishes with RESULT_OK and the verified value in the result intent.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import account.BandEmailFetchTask;
import account.CheckEmailCodeTask;
import account.SendEmailCodeTask;

import app.text.FormatUtils;

/**
 * 判断是否邮箱绑定
 */
public class EmailCheckActivity extends NetworkTipsBaseActivity {
    private String account;
    private String noneNotify;
    /**
     * String resource id that is formatted with the email address; defaults to 0 when the extra is
     * absent.
     */
    private int checkNotifyRes;
    Thread requestThread;

    int requestType=0;

    String email;
    TextView getCodeNotifyView;
    Button getCodeButton;
    EditText emailCodeInput;
    /**
     * While above zero, the get-code button ignores clicks.
     */
    long countdownSeconds;
    Button bottomButton;

    int grayBgRes= R.drawable.rounded_gray_e2e2e2_10dp;
    int orangeBgRes=R.drawable.rounded_orange_ff9936_10dp;

    /**
     * Created only in the email layout branch, so it stays null when no email is bound; onDestroy
     * checks for that.
     */
    public AdTimer smsCountdown=null;

    InputMethodManager inputMethodManager;

    /**
     * 初始化界面
     */
    private void initEmailView(){
        // Runs only after the fetch reply, so the views below are null until then.
        if (email.length()>0) {//如果邮箱绑定了
            this.setContentLayout( R.layout.login_get_password_byemail_new);
            this.addBottomView( R.layout.layout_bottom_button_wm);
            bottomButton =(Button) this.findViewById(R.id.bottom_btn);
            bottomButton.setText(R.string.ok_btn);
            bottomButton.setBackgroundResource(grayBgRes);
            View bottomView = this.findViewById(R.id.layout_bottom_button_wm);
            bottomView.setBackgroundColor( this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
            int padding= (int)(AppState.screenScale*13);
            bottomView.setPadding(padding,padding,padding,padding);
            getCodeNotifyView=(TextView)this.findViewById(R.id.get_code_notify);
            getCodeButton=(Button)this.findViewById(R.id.get_code);
            emailCodeInput=(EditText) this.findViewById(R.id.email_code);

            emailCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputCode=emailCodeInput.getText().toString().trim();
                    // Four or more trimmed characters turn the button orange. This only sets the
                    // color; the submit check looks for empty raw text.
                    if (inputCode.length()>=4){
                        bottomButton.setBackgroundResource(orangeBgRes);
                    } else {
                        bottomButton.setBackgroundResource(grayBgRes);
                    }
                }
            });
            getCodeNotifyView.setText(getString(checkNotifyRes,email));
            // Ticks come back as what 4, and each one takes one second off countdownSeconds.
            smsCountdown=new AdTimer(handler, 4, 1000);
            getCodeButton.setText(R.string.get_password_code);
        } else {
            this.setContentLayout( R.layout.login_get_password_none_type);
            TextView noneBandView=(TextView)this.findViewById(R.id.none_band);
            noneBandView.setText(noneNotify);
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
            case R.id.back_to_home_none:
                this.finish();
                break;
            case R.id.get_code://点击获取验证码
                // Ignored while a request is running or the countdown is still above zero.
                if (requestThread!=null || countdownSeconds>0) return;
                if (dialog!=null) {
                    dialog.dismiss();
                    dialog=null;
                }
                dialog= DialogUtil.showTimedWaitDialog(this,"",false);
                requestThread=new SendEmailCodeTask(requestType, account, "", handler, 1);
                requestThread.start();
                break;
            case R.id.bottom_btn:
                if (requestThread!=null) return;
                String code=emailCodeInput.getText().toString();
                // Only fully empty text is rejected here; the untrimmed text is what gets sent.
                if (code.equals("")) {
                    DateTimeUtils.showToastResourceShort(this, R.string.sms_input_yzm);
                    return;
                }
                if (dialog!=null) dialog.dismiss();
                dialog= DialogUtil.showTimedWaitDialog(this,"",false);
                requestThread=new CheckEmailCodeTask(requestType, account, code, "", handler, 5);
                requestThread.start();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every message closes the dialog, including timer ticks.
        if (dialog!=null)
            dialog.dismiss();
        switch (msg.what){
            case 0:
                requestThread=null;
                Bundle bundle=msg.getData();
                // The fetched email is used only when the intent did not already supply one.
                if (bundle!=null && email.length()==0) {
                    email = FormatUtils.nullToEmpty(bundle.getString("email"));
                }
                initEmailView();
                showState(0);
                break;
            case 1://点击获取验证码
                requestThread=null;
                if (msg.arg1==0) {
                    // Example: the label shows 120, the first tick shows 119, and so on; at 0 the
                    // timer stops, the label resets and a new code can be requested. A failed send
                    // starts no countdown.
                    countdownSeconds=120;
                    getCodeButton.setText(getString(R.string.get_check_second,countdownSeconds));
                    smsCountdown.start();
                }
                break;
            case 4:
                countdownSeconds--;
                if (countdownSeconds>0)
                    getCodeButton.setText(getString(R.string.get_check_second,countdownSeconds));
                else {
                    smsCountdown.stop();
                    getCodeButton.setText(R.string.get_password_code);
                }
                break;
            case 5:
                requestThread=null;
                // The reply text is shown whether or not the check passed.
                DateTimeUtils.showErrorToast(this,msg.obj.toString());
                if (msg.arg1==0) {//如果验证成功
                    bundle=msg.getData();
                    // A missing bundle or key gives an empty verified value.
                    String verified=bundle!=null?FormatUtils.nullToEmpty(bundle.getString("verified")):"";
                    Intent data=new Intent();
                    data.putExtra("verified",verified);
                    setResult(RESULT_OK,data);
                    finish();
                }
                break;
        }
    }

    /**
     * 加载邮箱绑定信息
     */
    @Override
    public void onRetry() {
        // Skips the fetch while another request is still running.
        if (requestThread!=null) return;
        if (dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        dialog= DialogUtil.showWaitDialogWithMessage(this,"");
        requestThread=new BandEmailFetchTask( account,handler, 0);
        requestThread.start();
    }

    @Override   //初始化基本框架
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are already in place while the base
        // class's onCreate runs.
        this.loginAllowed=false;
        statusBarColor=cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(savedInstanceState);
        this.addHeadView(R.layout.header_view_rno);

        account=FormatUtils.nullToEmpty(getIntent().getStringExtra("account"));
        // The type defaults to 2 here and is passed to both the send and check tasks.
        requestType=getIntent().getIntExtra("type",2);
        email=FormatUtils.nullToEmpty(getIntent().getStringExtra("email"));
        String title=FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        checkNotifyRes=getIntent().getIntExtra("check_notify",0);
        noneNotify=FormatUtils.nullToEmpty(getIntent().getStringExtra("none_notify"));

        TextView tv=(TextView)this.findViewById(androidx.media.R.id.title);
        // The title extra is shown as given, even when it is empty.
        tv.setText(title);
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        inputMethodManager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown only if the email layout created one.
        if (smsCountdown!=null) smsCountdown.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
