/*
 * Lets the user change the login password, or set a first one when AppState.loginPasswordUnset is
 * 1, in which case onCreate clears oldPasswordRequired and hides the old-password field and forgot
 * link. Tapping the bottom button checks the input, shows a wait dialog and runs saveRunnable on a
 * new thread, which sends MD5 hashes of the trimmed text through ImServerApi with message code 3.
 * handleCustomMessage then shows the returned message and closes the screen when the reply carries
 * the expected arguments.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.ImServerApi;

import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

public class AccountSafeAmendPasswordActivity extends NetworkTipsBaseActivity {
	private final String tag =  AccountSafeAmendPasswordActivity.class.getSimpleName();

	EditText oldPasswordEdit;
	EditText newPasswordEdit;
	CheckBox oldPasswordCheck;
	CheckBox newPasswordCheck;
	Button confirmButton;
	private Intent forgotIntent;

	boolean passwordVisible = false;
	/**
	 * Cleared only in onCreate for the first-time set case; the submit check, the button color and
	 * saveRunnable all branch on it.
	 */
	boolean oldPasswordRequired = true; //旧密码是否必须要输入
	Thread saveThread;
	@Override
	public void onRetry() {
		
	}


	@Override
	public void LoginClick(View v) {
		// The soft keyboard is hidden for every click, including taps on baseLayout, which
		// onCreate routes here and which then fall to the default case.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Both eye toggles share one flag, so either one shows or hides both fields together
			// and the two checkboxes stay in step.
			case R.id.iv_show_old_password:
			case R.id.iv_show_new_password:
				if (!passwordVisible) {
					passwordVisible = true;
					oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else {
					passwordVisible = false;
					oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				oldPasswordCheck.setChecked(passwordVisible);
				newPasswordCheck.setChecked(passwordVisible);
				break;
			case R.id.forgot_password:
				// Passes the account as a string and closes this screen behind it.
				forgotIntent = new Intent(this, GetPasswordActivity.class);
				forgotIntent.putExtra("account", String.valueOf(AppState.userAccount));
				startActivity(forgotIntent);
				finish();
				break;
			case R.id.bottom_btn:
				String oldText = oldPasswordEdit.getText().toString().trim();
				String newText = newPasswordEdit.getText().toString().trim();
				//如果旧密码必填 且 旧密码为空  亦或者是 新密码为空
				if((oldPasswordRequired && oldText.equals("")) || newText.equals("")){
					DateTimeUtils.showErrorToast(this, getString(R.string.please_input_password));
					break;
				}
				if (newText.length() < 6) {
					DateTimeUtils.showErrorToast(this, getString(R.string.new_password_need_six));
					break;
				}
				if (dialog != null)
					dialog.dismiss();
				dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.modifying_please));
				saveThread = new Thread(saveRunnable);
				saveThread.start();
				break;
			default:
				break;
		}
	}

	private Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			// Text is read from the fields when this runs on the worker thread, not when the
			// button was tapped; the reply arrives on the handler as message 3.
			if(!oldPasswordRequired){
				//如果是设置密码
				ImServerApi.setLoginPassword(Md5Util.md5(newPasswordEdit.getText().toString().trim()), handler, 3);
			}else {
				ImServerApi.changePassword( Md5Util.md5(oldPasswordEdit.getText().toString().trim()), Md5Util.md5(newPasswordEdit.getText().toString().trim()), handler, 3);
			}
			saveThread = null;
		}
	};

	@Override
	public void handleCustomMessage(Message msg) {
		if (dialog != null)
			dialog.dismiss();
		switch (msg.what) {
			case 3: // 密码

				// Both fields are cleared on every reply, whatever its result.
				oldPasswordEdit.setText("");
				newPasswordEdit.setText("");

				DateTimeUtils.showErrorToast(this, msg.obj.toString());
				// Only arg1 0 with arg2 1 closes the screen; RESULT_OK is set only in set mode, so
				// AccountSafeActivity reloads after a first-time set, while a normal change closes
				// without a result.
				if (msg.arg1 == 0 && msg.arg2 ==1 ) {
					if(AppState.loginPasswordUnset == 1){
						//设置一次就改回来
						AppState.loginPasswordUnset = 0;
						//设置密码后，修改密码的界面能返回成功，这样，如果从安全中心过来的，安全中心的界面也能改
						setResult(RESULT_OK);
					}
					finish();
				}
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.setting_account_safe_password_amend);
		addBottomView(R.layout.layout_bottom_button_wm);
		baseLayout.setOnClickListener(this::LoginClick);
		findViewById(R.id.layout_bottom_button_wm).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		findViewById(R.id.layout_bottom_button_wm).setPadding(spacing, spacing, spacing, spacing);

		Button btn = (Button) findViewById(R.id.more);
		btn.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(R.string.password_change);
		oldPasswordEdit = findViewById(R.id.old_password);
		newPasswordEdit = findViewById(R.id.new_password);
		oldPasswordEdit.addTextChangedListener(new PasswordTextWatcher(oldPasswordEdit));
		newPasswordEdit.addTextChangedListener(new PasswordTextWatcher(newPasswordEdit));
		oldPasswordCheck = findViewById(R.id.iv_show_old_password);
		newPasswordCheck = findViewById(R.id.iv_show_new_password);
		confirmButton = findViewById(R.id.bottom_btn);
		confirmButton.setText(R.string.ok_btn);
		confirmButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
		if(AppState.loginPasswordUnset == 1){
			// 设置密码
			oldPasswordRequired = false;
			title.setText(R.string.password_set);
			findViewById(R.id.tv_old_password).setVisibility(View.GONE);
			View oldPasswordView = findViewById(R.id.old_password_view);
			oldPasswordView.setVisibility(View.GONE);
			oldPasswordEdit.setVisibility(View.GONE);
			findViewById(R.id.forgot_password).setVisibility(View.GONE);
		}
	}
	public class PasswordTextWatcher extends NoChineseTextWatcher {
		public PasswordTextWatcher(EditText editText) {
			super(editText);
		}
		@Override
		public void afterTextChanged(Editable s) {
			String oldText = oldPasswordEdit.getText().toString().trim();
			String newText = newPasswordEdit.getText().toString().trim();
			//如果旧密码必填且为空，或者新密码为空，按钮置灰
			if((oldPasswordRequired && oldText.equals("")) || newText.equals("")) {
				confirmButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
			} else {
				confirmButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
			}
		}
	}
}
