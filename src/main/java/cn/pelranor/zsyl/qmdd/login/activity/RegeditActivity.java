/*
 * Registers a new account by phone number. The user enters a phone number, SMS code, nickname and
 * password, and picks an account from a grid filled by a background request. AccountListThread,
 * SendSmsThread and RegisterMobileThread report back through the shared handler with what codes 2,
 * 1 and 0, and the countdown timer sends code 4 once per tick. Each thread field stays non-null
 * while its request runs and is cleared by the handler, which blocks duplicate requests. On
 * success, the account, hashed password, plain password and phone go back to the caller as result
 * extras, either directly or after a confirm dialog.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.agreement.AgreementLinks;
import app.login.AccountListThread;
import app.login.RegisterMobileThread;
import app.login.SendSmsThread;
import app.text.FormatUtils;
import app.ui2.Md5Util;
import app.ui2.NoChineseTextWatcher;

import cn.pelranor.zsyl.qmdd.activity.AreaSelectActivity;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.CityCodeInfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.login.bean.RegPhoneBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.TextViewUtils;

import weltetec.ui.WelteTecSelectAdapter;

import java.util.ArrayList;

/**
 * 手机号注册
 */
public class RegeditActivity extends MyBaseActivity {

	/**
	 * Default dialling code, used by onCreate to look up the country, and replaced by the area
	 * picker's result.
	 */
	String countryCode = "86";// 国家编号
	/**
	 * A value of 0 turns off that bound in requestSmsCode; picker results that lack these extras
	 * give 0.
	 */
	int phoneMinLength = 11, phoneMaxLength = 11;// 国家电话号的合法长度
	String countryName;
	ArrayList accounts = new ArrayList();
	EditText phoneEdit, codeEdit, nicEdit, passwordEdit;
	public Button submitButton;
	TextView selectedAccount;
	View selectView;
	private WelteTecSelectAdapter accountAdapter;
	boolean agreed = false;
	Button getCodeButton;
	/**
	 * Seconds left before another SMS may be requested. It is set to 120 after a successful send
	 * and lowered by one on each what-4 message.
	 */
	long countdown;
	AdTimer countTimer;
	/**
	 * Stays true from the moment a request starts until a failed send or resetCountdown clears it.
	 */
	boolean codeSending = false;
	CheckBox showPasswordBox;
	boolean passwordHidden = true;
	int checkedImage = R.drawable.gx_orange_54x54, uncheckedImage = R.drawable.wgx_gray_54x54,
			grayButtonBg = R.drawable.rounded_gray_e2e2e2_10dp,
			orangeButtonBg = R.drawable.rounded_orange_ff9936_10dp;
	private TextView areaCodeText;
	InputMethodManager inputManager;
	private Dialog loadingDialog;
	/**
	 * 注册后取得账号之后需要退出，又要登录该账号<br>
	 * 将账号，密码传递，让登录界面可以直接登录
	 */
	String password;

	/**
	 * 用于存放注册信息
	 */
	RegPhoneBean regInfo = new RegPhoneBean();

	/**
	 * Non-null only while a request runs; the matching handler branch sets it back to null.
	 */
	protected Thread accountThread;
	private Thread smsThread, registerThread;
	ImageView agreeImage;
	TextView agreeNotice;

	private void initViews() {
		selectedAccount = findViewById(R.id.selected_account);

		selectView = findViewById(R.id.gf_selview);
		selectView.setVisibility(View.GONE);

		SGridView grid = (SGridView) findViewById(R.id.gf_grid);
		accountAdapter = new WelteTecSelectAdapter(this, selectView, selectedAccount);
		grid.setAdapter(accountAdapter);

		phoneEdit = findViewById(R.id.phone_edit);// 手机号
		codeEdit = findViewById(R.id.code_edit);// 短信校验码
		nicEdit = findViewById(R.id.nic);// 昵称
		passwordEdit = findViewById(R.id.pass_first);// 密码
		getCodeButton = findViewById(R.id.get_code);// 获取短信校验码按钮

		agreeImage = findViewById(R.id.normal_agree);// 同意

		TextView textView = findViewById(R.id.qmdd_service_agreement);
		AgreementLinks.linkAgreementText(textView);// 服务协议链接

		// 请勾选用户服务协议
		agreeNotice = findViewById(R.id.agree_protocol_notice);
		agreeNotice.setVisibility(View.GONE);

		submitButton = findViewById(R.id.reg_weltetec_submit);// 完成注册按钮

		areaCodeText = findViewById(R.id.area_code);// 国家号码

		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 隐藏键盘
		inputManager.hideSoftInputFromWindow(agreeImage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		showPasswordBox = findViewById(R.id.pass_first_show_password);
		float fontSize = ((TextView) findViewById(R.id.nic_title)).getTextSize();
		TextViewUtils.setHintTextSize(phoneEdit, fontSize);
		TextViewUtils.setHintTextSize(codeEdit, fontSize);
		TextViewUtils.setHintTextSize(nicEdit, fontSize);
		TextViewUtils.setHintTextSize(passwordEdit, fontSize);
		phoneEdit.addTextChangedListener(textWatcher);
		codeEdit.addTextChangedListener(textWatcher);
		nicEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(new NoChineseTextWatcher(passwordEdit) {
			@Override
			public void afterTextChanged(Editable s) {
				refreshSubmitState();
			}
		});

		getCodeButton.setOnClickListener(this::LoginClick);// 获取短信校验码
		submitButton.setOnClickListener(this::LoginClick);// 完成注册

		// 国家选择界面
		findViewById(R.id.area_code_view).setOnClickListener(this::LoginClick);
		showPasswordBox.setOnClickListener(this::LoginClick);// 明密码切换
		agreeImage.setOnClickListener(this::LoginClick);// 勾选注册

		// Built with the handler and message code 4, the code the handler's tick branch handles
		// and onDestroy removes.
		countTimer = new AdTimer(handler, 4, 1000);
		selectView.setOnClickListener(this::LoginClick);
		findViewById(R.id.select_account).setOnClickListener(this::LoginClick);
		findViewById(R.id.changeLots).setOnClickListener(this::LoginClick);

		// 加载为注册用户分配的账号
		loadAccounts();
	}

	// 输入框文字改变
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshSubmitState();// 刷新注册按钮状态
		}
	};

	/**
	 * 刷新完成注册按钮状态
	 */
	private void refreshSubmitState() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String nich = nicEdit.getText().toString().trim();
		String psw = passwordEdit.getText().toString().trim();
		// The agreement tick is redrawn here, so flipping agreed only needs a call to this method.
		agreeImage.setImageResource(agreed ? checkedImage : uncheckedImage);

		// Sets only the button colour: orange needs agreement, a non-blank nickname, a trimmed
		// password of at least 6 characters, and a non-empty phone and code. The button stays
		// clickable either way, and submitRegister checks everything again.
		if (agreed && nich.length() > 0 && psw.length() > 5 && phone.length() > 0 && code.length() > 0) {
			// 完成注册按钮设置为橙色按钮
			submitButton.setBackgroundResource(orangeButtonBg);
			agreeNotice.setVisibility(View.GONE);// 隐藏 请勾选用户协议
		} else {
			// 完成注册按钮设置为灰色按钮
			submitButton.setBackgroundResource(grayButtonBg);
		}
	}

	/**
	 * 切换密码显示和隐藏
	 */
	private void togglePasswordVisibility() {
		if (passwordHidden) {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			showPasswordBox.setChecked(true);
			passwordHidden = false;
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			showPasswordBox.setChecked(false);
			passwordHidden = true;
		}
	}

	@Override
	public boolean closeActivity(boolean isCallSuper) {
		// The default addAccount of 0 resets AppState. The screen finishes itself only when
		// isCallSuper is false, and true is returned in both cases.
		if (regInfo.addAccount == 0) {
			AppState.resetState();
		}
		if(isCallSuper)
		{
        	return true;
		}
		else
		{
			finish();
			return true;
		}
	}

	@Override
	public void LoginClick(View v) {

		// 记录这次点击的时间
		long currentTime = System.currentTimeMillis();
		// 不是第一次执行
		if (lastLoginClickTime > 0) {
			long diff = currentTime - lastLoginClickTime;
			// 间隔时间太短
			if (diff < 500) {
				return;
			}
		}
		lastLoginClickTime = currentTime;

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		int id = v.getId();
		if (id == R.id.get_code) {
			// 获取验证码
			requestSmsCode();
		} else if (id == R.id.normal_agree) {
			// 勾选注册(同意协议)
			if (agreed)
				agreed = false;
			else
				agreed = true;
			refreshSubmitState();
		} else if (id == R.id.reg_weltetec_submit) {
			// 提交注册信息
			submitRegister();
		} else if (id == R.id.gf_selview) {
			// 通行证选择取消
			selectView.setVisibility(View.GONE);
		} else if (id == R.id.select_account) {
			// 选择通行证
			selectView.setVisibility(selectView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.changeLots) {
			// 重新加载账号
			loadAccounts();
		} else if (id == R.id.area_code_view) {
			// 跳转到国家选择
			Intent intent = new Intent(this, AreaSelectActivity.class);
			// Request code 1025 is the one onActivityResult reads the chosen country from.
			startActivityForResult(intent, 1025);
		} else if (id == R.id.pass_first_show_password) {
			// 明密码切换
			togglePasswordVisibility();
		} else if (id == R.id.back) {
			// 关闭页面
			closeActivity(false);
		}
	}

	/**
	 * 获取短信验证码
	 */
	public void requestSmsCode() {
		// 获取输入的注册手机号
		regInfo.mob = phoneEdit.getText().toString().trim();
		// 获取手机号长度
		int len = regInfo.mob.length();
		// 未输入手机号
		if (len == 0) {
			DateTimeUtils.showToastResourceShort(this, R.string.input_phone_please);// 请输入手机号码
			return;
		}
		// && binds tighter than ||, so each bound is checked only when it is positive. With the
		// 11/11 limits, 10 digits are rejected and 11 are accepted.
		if (phoneMinLength > 0 && len < phoneMinLength
				|| phoneMaxLength > 0 && len > phoneMaxLength) {
			DateTimeUtils.showToastResourceShort(this, R.string.input_phone_error);// 请输入正确的手机号
			return;
		}
		// 倒计时0秒且发送短信的线程还是空闲
		if (countdown <= 0 && smsThread == null && !codeSending) {
			codeSending = true;// 设置状态为 正在发送
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			// 正在刷新中
			loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
			// 启动短信发送线程
			smsThread = new SendSmsThread(regInfo.mob, regInfo.mob_code, 0, handler, 1);
			smsThread.start();
			// The timer is stopped here; the handler restarts it with a fresh 120-second countdown
			// only if the send succeeds.
			if (countTimer != null)
				countTimer.stop();// 重置计时器
		}
	}

	/**
	 * 显示注册成功页面
	 */
	public void showRegSuccess() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// OK returns the login extras with RESULT_OK. Cancel finishes without setResult, so the
		// caller receives RESULT_CANCELED.
		loadingDialog = DialogUtil.showConfirmResDialog(this, R.string.regedit_success_login, new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadingDialog.dismiss();
						// 登录用的参数
						Intent data = new Intent();
						data.putExtra("account", regInfo.account);
						data.putExtra("gfpw", regInfo.gfpw);
						data.putExtra("pw", password);
						data.putExtra("phone", regInfo.mob);
						setResult(RESULT_OK, data);
						finish();
					}
				},
				new OnClickListener() { // 取消跳转到登录
					@Override
					public void onClick(View v) {
						loadingDialog.dismiss();
						finish();
					}
				});
	}

	/**
	 * 注册失败页面
	 *
	 * @param data
	 */
	public void showRegFailure(Object data) {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		String msg = getString(R.string.regedit_fail);
		// AppState is reset on every failure. A String payload from the handler replaces the
		// default failure text.
		AppState.resetState();
		if ((data != null) && (data instanceof String))
			msg = data.toString();
		loadingDialog = DialogUtil.showOkDialog(this, msg, getString(R.string.ok_btn),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadingDialog.dismiss();
					}
				});
	}

	/**
	 * Called when the countdown reaches zero; it clears codeSending and restores the button label
	 * so a new code can be requested.
	 */
	public void resetCountdown() {
		countdown = 0;
		codeSending = false;
		countTimer.stop();
		getCodeButton.setText(R.string.set_password_safeguard_get_code);
	}

	public void loadAccounts() {
		// Calls are ignored while a list request is in flight; handler case 2 clears
		// accountThread.
		if (accountThread != null)
			return;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");

		accountThread = new AccountListThread(handler, 2);
		accountThread.start();
	}

	// 上次点击的时间
	long lastLoginClickTime = 0;

	/**
	 * 提交注册信息
	 */
	public void submitRegister() {
		// registerThread is set only after the thread starts, and handler case 0 clears it.
		if (registerThread != null)// 避免短时间多次调用
			return;
		if (accountAdapter.selectedAccount == null) {
			// 请选择一个您喜欢的自由帐号
			DateTimeUtils.showToastResource(this, R.string.regedit_normal_select_account);
			return;
		}
		regInfo.mob = phoneEdit.getText().toString().trim();
		if (regInfo.mob.length() == 0) {
			// 请输入手机号码
			DateTimeUtils.showToastResourceShort(this, R.string.input_phone_please);
			return;
		}

		regInfo.mobile_sms_code = codeEdit.getText().toString();
		if (regInfo.mobile_sms_code.equals("")) {
			// 请输入验证码
			DateTimeUtils.showToastResourceShort(this, R.string.sms_input_yzm);
			return;
		}
		String nich = nicEdit.getText().toString().trim();
		String psw = passwordEdit.getText().toString().trim();
		// The checks run in this order: selected account, phone, code, password length, then blank
		// nickname, then agreement. An empty password therefore gets the 6-character message.
		if (psw.length() < 6) {
			// 密码不能少于6位
			DateTimeUtils.showToastResourceShort(this, R.string.password_min_6);
		} else if ("".equals(nich) || "".equals(psw)) {
			// 密码不能为空
			DateTimeUtils.showToastResourceShort(this, R.string.nich_password_not_null);
		} else {
			if (!agreed) {// 未勾选同意协议
				agreeNotice.setVisibility(View.VISIBLE);
				return;
			}
			if (psw.length() < 6) {
				// 密码不能少于6位
				DateTimeUtils.showToastResourceShort(this, R.string.password_min_6);
			} else {
				// 获取到account ---> Account 选择的账户
				regInfo.account = FormatUtils.parseInt(accountAdapter.selectedAccount);
				regInfo.gfname = nich;
				password = psw;
				// The request carries an MD5 hash of the trimmed password, while the plain text is
				// kept in password for the result extras.
				regInfo.gfpw = Md5Util.md5(psw);

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// 正在注册，请稍等...
				loadingDialog = DialogUtil.showTimedWaitDialog(this,
						getString(R.string.regedit_now), false);
				RegisterMobileThread thread = new RegisterMobileThread(regInfo, handler, 0);
				thread.start();
				registerThread = thread;
			}

		}
	}

	/**
	 * Stores the dialling code in regInfo.mob_code and shows it through the country_code format;
	 * the code parameter is not read.
	 */
	public void updateCountryCode(String code, String countryCode) {
		regInfo.mob_code = countryCode;
		areaCodeText.setText(getString(R.string.country_code, countryCode));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. Missing length extras become 0, which turns off that length
		// check.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 1025:
				countryName = data.getStringExtra("country_cn");
				countryCode = data.getStringExtra("country_code");
				phoneMinLength = data.getIntExtra("phone_length_min", 0);
				phoneMaxLength = data.getIntExtra("phone_length_max", 0);
				updateCountryCode(countryName, countryCode);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        // Assigned before super.onCreate, like statusBarColor.
        loginAllowed = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// With addAccount set to 1, a successful registration returns straight to the caller
		// without the success dialog.
		regInfo.addAccount = getIntent().getIntExtra("addAccount", 0);

		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.new_reg);
		countryName = getString(R.string.china);
		// Looks up the default code "86". If nothing is found, the china string and the 11/11
		// length limits stay as they are.
		CityCodeInfo info = AreaDao.findCountryBySmsCode(countryCode);
		if (info != null) {
			countryName = info.getCountry_cn();
			phoneMinLength = info.phone_length_min;
			phoneMaxLength = info.phone_length_max;
		}
		// A null "third_json" extra is stored as an empty string.
		regInfo.third_json = FormatUtils.nullToEmpty(getIntent().getStringExtra("third_json"));
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (countTimer != null) {
			countTimer.stop();
		}
		// Drops any pending tick so the countdown does not run after the screen is destroyed.
		handler.removeMessages(4);
		if (accounts != null) {
			accounts.clear();
			if (accountAdapter != null) {
				accountAdapter.clearCache();
			}
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception in a branch is printed and swallowed, so one bad message does not
			// crash the screen.
			try {
				switch (msg.what) {
					case 0: {// 信息提交反馈
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						registerThread = null;
						// Success needs arg1 of 0, arg2 of 1 and a non-null obj. Anything else
						// passes obj to showRegFailure.
						if (msg.arg1 == 0 && msg.arg2 == 1 && msg.obj != null) {
							// Either addAccount of 1 or AppState.returnResultDirectly skips the
							// success dialog and returns the same extras at once.
							if (regInfo.addAccount == 1 || AppState.returnResultDirectly) {
								Intent data = new Intent();
								data.putExtra("account", regInfo.account);
								data.putExtra("gfpw", regInfo.gfpw);
								data.putExtra("pw", password);
								data.putExtra("phone", regInfo.mob);

								setResult(RESULT_OK, data);
								finish();
							} else
								showRegSuccess();
						} else
							showRegFailure(msg.obj);
						break;
					}
					case 1: {// 短信验证
						// arg1 不是0说明发送失败
						if (msg.arg1 != 0) {
							codeSending = false;
						} else {
							countdown = 120;
							getCodeButton.setText(getString(R.string.get_check_second, 120L));
							countTimer.start();
							if(msg.getData()!=null && msg.getData().getString("id")!=null){
								// 保存短信发送返回的id
								regInfo.check_id=msg.getData().getString("id");
							}
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// The text in obj is shown for both outcomes, after which smsThread is
						// cleared.
						DateTimeUtils.showToastText(RegeditActivity.this, msg.obj.toString());
						smsThread = null;//把短信验证状态改为 未请求
						break;
					}
					case 2:// 拿到一批通行证
						accountThread = null;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// Only arg1 of 0 with an ArrayList payload replaces the grid's accounts;
						// any other reply leaves the grid as it was.
						if (msg.arg1 == 0) {// 返回正常
							if((msg.obj != null) && (msg.obj instanceof ArrayList))
							{
								// 为通行证的网格适配器设置账号列表
								accountAdapter.setAccounts((ArrayList) msg.obj);
							}
						}
						break;
					case 4:
						// One tick per message. Starting from 120, the 119th tick shows 1 and the
						// 120th tick reaches 0, which calls resetCountdown.
						countdown--;
						if (countdown <= 0) {
							resetCountdown();
						} else {
							//重新获取验证码
							getCodeButton.setText(getString(R.string.get_check_second, countdown));
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
}
