/*
 * Lets the user set a new password after an earlier verification step. onCreate reads the account,
 * verification type and verification token from the launching intent. LoginClick rejects passwords
 * shorter than six characters, then hashes the password with MD5 and gives only the hash to a
 * background ResetPasswordTask. The task replies on the base activity's handler, and
 * handleCustomMessage closes the wait dialog and then shows a success dialog or an error toast. On
 * the normal success path, the account and both the raw and hashed passwords go back to the caller
 * as the activity result.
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

import account.ResetPasswordTask;

import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

public class GetPasswordReset extends NetworkTipsBaseActivity {

	// 密码输入框 用于加密
	EditText newPasswordInput;

	CheckBox showPassCheckBox;
	// 确定按钮 用于控制其背景
	Button bottomButton;

	// 确定按钮无效时的背景
	int disabledColorRes = R.drawable.rounded_gray_e2e2e2_10dp;
	// 确定按钮有效时的背景
	int enabledColorRes = R.drawable.rounded_orange_ff9936_10dp;
	/**
	 * Tracks whether the password field masks its text. The show-password click flips this flag
	 * rather than reading the checkbox state, then forces the checkbox to match.
	 */
	boolean passwordHidden = true;
	boolean sendEnabled = true;
	// 重置帐号需要的变量
	int verifyType;
	/**
	 * Filled from intent extras in onCreate and passed unchanged to ResetPasswordTask. addAccount
	 * and account are also returned in the success result.
	 */
	private int addAccount;
	private String account, verified;

	Thread resetThread;

	// 此Activity结果成功时返回的数据
	String rawPassword = "";
	/**
	 * Both stay empty until a password passes the length check. They must be set before the task
	 * starts, because the success dialog copies them into the result intent.
	 */
	String hashedPassword = "";

	/**
	 * 按钮点击事件
	 */
	@Override
	public void LoginClick(View view) {

		switch (view.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.bottom_btn:
			// Trimmed first, so surrounding spaces do not count toward the minimum. For example, "
			// abc12  " trims to 5 characters and is rejected.
			String password = newPasswordInput.getText().toString().trim();

			// 判断密码是否合法
			if (password.length() < 6) {
				DateTimeUtils.showToastResourceShort(this,
						R.string.password_min_6);
				return;
			}

			// 需要保留md5加密前和加密后的密码
			rawPassword = password;
			// Only this hash is sent to the server. The raw text is kept only so it can be
			// returned in the result intent.
			hashedPassword = Md5Util.md5(password);

			dialog = DialogUtil
					.showTimedWaitDialog(GetPasswordReset.this, "", false);

			// The final argument 1 is the message code handled in handleCustomMessage, so the two
			// values must stay equal.
			resetThread = new ResetPasswordTask(addAccount, account,
					hashedPassword, verifyType, verified, handler, 1);
			resetThread.start();

			break;
		case R.id.new_password_show_pass:
			// Switching the transformation method changes only how the text is drawn; the typed
			// content is kept.
			if (passwordHidden) {
				// 设置为明码
				newPasswordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				showPassCheckBox.setChecked(true);
				passwordHidden = false;
			} else {
				// 设置为密文
				newPasswordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				showPassCheckBox.setChecked(false);
				passwordHidden = true;
			}
			break;
		}

	}

	@Override
	public void handleCustomMessage(Message msg) {

		switch (msg.what) {
		// Reply from ResetPasswordTask. arg1 0 means success, and msg.obj holds the text shown in
		// the intercept toast. Any other arg1 is a failure, and msg.obj carries a message only
		// when it is a String.
		case 1:

			// Nulled after dismissing, so other code in this activity finds no wait dialog still
			// pending.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			resetThread = null;

			// 密码重置成功
			if (msg.arg1 == 0) {

				// This path needs both an intercept type and non-empty intercept info. An
				// intercept type with empty info goes to showSuccessDialog, which then shows only
				// the plain OK dialog.
				if (AppState.interceptType > 0 && AppState.interceptInfo.length() > 0) {
					// 截停进入的情况，先提示警告窗口

					DateTimeUtils.showErrorToastWithCallback(this,
							msg.obj.toString(), new DialogCallback() {
								@Override
								public void onConfirm(ConfirmDialog confirmDialog) {
									// 返回截停的结果并关闭界面
									returnResult = true;
									closeActivity(false);
								}

								@Override
								public void onCancel(ConfirmDialog confirmDialog) {

								}
							});

				} else {
					showSuccessDialog();
				}

			} else {
				// Falls back to a generic resource string when no text message came back with the
				// failure.
				if (msg.obj != null && msg.obj instanceof String) {
					DateTimeUtils.showErrorToast(this, msg.obj.toString());
				} else {
					DateTimeUtils.showToastResource(this, R.string.link_outtime3);
				}
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loginAllowed = false;
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.login_get_password_reset);
		addBottomView(R.layout.layout_bottom_button_wm);

		// Missing int extras default to 0. The account and verified extras may be null if absent.
		verifyType = getIntent().getIntExtra("verify_type", 0);
		addAccount = getIntent().getIntExtra("addAccount", 0);
		account = getIntent().getStringExtra("account");
		verified = getIntent().getStringExtra("verified");

		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.get_password_reset);

		// 设置密码输入文本变化监听器
		newPasswordInput = (EditText) findViewById(R.id.new_password);
		// bottomButton is assigned further down, but this listener only uses it when the text
		// changes.
		newPasswordInput.addTextChangedListener(new NoChineseTextWatcher(
				newPasswordInput) {

			@Override
			public void afterTextChanged(Editable s) {
				String password = newPasswordInput.getText()
						.toString().trim();
				// Only the background changes here, and clicks are still accepted. The
				// six-character check in LoginClick is what actually blocks short input.
				if (password.length() != 0)
					bottomButton.setBackgroundResource(enabledColorRes);
				else
					bottomButton.setBackgroundResource(disabledColorRes);
			}
		});

		// 设置确定按钮的背景色 默认为禁止
		bottomButton = (Button) findViewById(R.id.bottom_btn);
		bottomButton.setBackgroundResource(disabledColorRes);
		bottomButton.setTextColor(this.getResources().getColor(
				cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		bottomButton.setText(R.string.ok_btn);
		View bottomView = findViewById(R.id.layout_bottom_button_wm);
		bottomView.setBackgroundColor(this.getResources().getColor(
				cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		// Padding scales with the screen; a screenScale of 2.0 gives (int)(38 * 2.0) = 76 pixels
		// on each side.
		int padding = (int) (38 * AppState.screenScale);
		bottomView.setPadding(padding, padding, padding, padding);

		showPassCheckBox = (CheckBox) findViewById(R.id.new_password_show_pass);
	}

	/**
	 * 显示重置成功的窗口
	 */
	public void showSuccessDialog() {
		// 截停进入时只提示成功
		if (AppState.interceptType > 0) {
			// In the intercept case no result intent is set, so the caller sees only that the
			// activity finished.
			dialog = DialogUtil.showOkDialogByRes(GetPasswordReset.this,
					R.string.getpassword_success, R.string.ok_btn,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
			return;
		}

		// 显示成功窗口
		dialog = DialogUtil.showNormalDialog(GetPasswordReset.this,
				getString(R.string.getpassword_success_login), "", getString(R.string.ok_btn),
				getString(R.string.getpassword_success_login_later),
				new android.view.View.OnClickListener() {

					// The positive button returns the account and both password forms with
					// RESULT_OK. The "later" button below only finishes, leaving no result set.
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 返回账户和密码作为结果
						Intent intent = new Intent();
						intent.putExtra("addAccount", addAccount);
						intent.putExtra("account", account);
						intent.putExtra("gfpw", hashedPassword);
						intent.putExtra("pw", rawPassword);
						// The phone extra is always empty from this screen.
						intent.putExtra("phone", "");

						setResult(RESULT_OK, intent);
						finish();
					}
				}, new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
	}

}
