/*
 * Shows the account security screen: a fixed list of rows built in onCreate, whose status texts
 * are filled from a SecuritySettingBean after a background SecuritySettingLoader thread posts
 * message 0 to the handler. onRetry starts that load, and coming back from most child screens with
 * RESULT_OK under request code 1021 runs it again so the statuses refresh. Row taps in
 * itemClickListener choose the next screen from the bean's flags, and rows with ids 2 to 5 stay
 * blocked until a login password is set.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.getpassword.bean.SecuritySettingBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import account.SecuritySettingLoader;

import app.api.ApiUrls;
import app.basetype.BaseTypeFormAdapter;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class AccountSafeActivity  extends NetworkTipsBaseActivity {

	LinearLayout listLayout;
	BaseTypeFormAdapter listView;
	Thread requestThread;
	/**
	 * Shared between the loader thread, which is given this instance, and the handler and click
	 * code, which read its flags; it is created once and reused on every reload.
	 */
	SecuritySettingBean securitySetting = new SecuritySettingBean();
	/**
	 * Set only after a load that reported error 0; rows 4 and 5 use it to tell an unbound phone or
	 * email apart from data that has not arrived yet.
	 */
	boolean securityLoaded = false;
	/**
	 * Status labels read in onCreate before the first load starts, so they are set by the time
	 * message 0 is handled.
	 */
	String setText;
	String noneText;
	String unbindText;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		// Any wait dialog opened by onRetry is closed, whatever the message.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		switch (msg.what) {
			case 0:
				// The second argument of setTypeNotify is the list position, not the row id:
				// position 2 holds an id-0 entry, so the pay row (id 2) is at position 1 and the
				// question row (id 3) at position 3.
				if (securitySetting.error == 0) {
					listView.setTypeNotify(securitySetting.set_login_pass == 1 ? setText : noneText, 0);
					listView.setTypeNotify(securitySetting.getSet_pay_pass() == 1 ? setText : noneText, 1);
					listView.setTypeNotify(securitySetting.getSet_question() == 1 ? setText : noneText, 3);
					// An empty phone or email shows the unbound label; otherwise the stored value
					// itself is shown.
					listView.setTypeNotify(securitySetting.getSecurity_phone().length() == 0 ? unbindText : securitySetting.getSecurity_phone(), 4);
					listView.setTypeNotify(securitySetting.getSecurity_email().length() == 0 ? unbindText : securitySetting.getSecurity_email(), 5);
					securityLoaded = true;
				}
				// A load with a nonzero error leaves securityLoaded and the earlier status texts
				// unchanged.
				requestThread = null;
				break;
			case 1:
				// Message 1 shows the link_outtime3 toast and closes the screen.
				DateTimeUtils.showToastResource(this, R.string.link_outtime3);
				finish();
				break;
		}

	}

	@Override
	public void onRetry() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Replaces any open dialog with a wait dialog with an empty message, which
		// handleCustomMessage closes when the loader reports back.
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		// The loader gets the shared bean, the handler and 0 as its message code, which
		// handleCustomMessage treats as a finished load.
		requestThread = new SecuritySettingLoader(securitySetting, handler, 0);
		requestThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used for the close-account web page (row 7); an OK result there closes
		// this screen too.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
			return;
		}
		// Code 1021 is used by most child screens; an OK result reloads the settings, and a
		// band_phone extra of 1 then opens the phone page again with empty phone values and the
		// returned msg.
		if (requestCode == 1021 && resultCode == RESULT_OK) {
			onRetry();

			if (data != null && data.getIntExtra("band_phone", 0) == 1) {
				Intent intent = new Intent(this, AccountSafePhoneActivity.class);
				intent.putExtra("phone", "");
				intent.putExtra("phone_code", "");
				intent.putExtra("msg", data.getStringExtra("msg"));
				startActivityForResult(intent, 1021);
			}
		}
		// For code 1036, a returned Intent leads to the email change page carrying its verified
		// extra, whose result comes back as 1021; with no data the settings are just reloaded.
		if (requestCode == 1036 && resultCode == RESULT_OK) {
			if (data != null) {
				Intent intent = new Intent(this, AccountSafeEmailActivityNew.class);
				intent.putExtra("title", getString(R.string.set_password_safeguard_email_change));
				intent.putExtra("notify", getString(R.string.band_email_notify));
				intent.putExtra("verified", data.getStringExtra("verified"));
				startActivityForResult(intent, 1021);
			} else {
				onRetry();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.edit_list_scrollview);

		Button btn = (Button) findViewById(R.id.more);
		btn.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(R.string.account_safe);
		title.setGravity(Gravity.CENTER);

		listLayout = (LinearLayout) findViewById(R.id.edit_list_view);
		listView = new BaseTypeFormAdapter(listLayout, this, itemClickListener, "");
		listView.setLayoutOptions(ViewGroup.LayoutParams.MATCH_PARENT, (int) (13 * AppState.screenScale), 0);
		listView.setDivider(spacing / 20, R.color.gray_f3f3f3);
		// Rows take ids 1 to 7 in order, and the click handler looks rows up by position to find
		// the id; the two entries with first argument 21 have id 0 and match no case.
		final ArrayList<BaseTypeInforBean> list = new ArrayList<BaseTypeInforBean>();

		list.add(new BaseTypeInforBean(6, 1, getString(R.string.password_change_title)));
		list.add(new BaseTypeInforBean(6, 2, getString(R.string.password_pay_set_title)));
		list.add(new BaseTypeInforBean(21, 0, ""));
		list.add(new BaseTypeInforBean(6, 3, getString(R.string.password_safeguard_problem)));
		list.add(new BaseTypeInforBean(6, 4, getString(R.string.password_safeguard_phone)));
		list.add(new BaseTypeInforBean(6, 5, getString(R.string.password_safeguard_email)));
		list.add(new BaseTypeInforBean(6, 6, getString(R.string.set_password_safeguard_third)));
		list.add(new BaseTypeInforBean(21, 0, ""));

		list.add(new BaseTypeInforBean(6, 7, getString(R.string.close_account)));
		listView.setItems(list);

		setText = getResources().getString(R.string.set_already);
		noneText = getResources().getString(R.string.set_none);
		unbindText = getResources().getString(R.string.unband);
		// The first load starts only after the list and the label strings exist.
		onRetry();
	}

	ItemClickListener itemClickListener = new ItemClickListener() {
		@Override
		public void onItemClick(int type, int pos) {
			// Maps the tapped position to the row id set in onCreate, for example position 3 gives
			// id 3, the security question row.
			int id = ((BaseTypeInforBean) listView.items.get(pos)).id;
			// Ids 2 to 5 (pay password, question, phone, email) need a login password; without one
			// a dialog offers the password page, started without a result so no reload follows.
			if ((id > 1 && id < 6)) {
				if (securitySetting.set_login_pass != 1) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showNormalDialog(AccountSafeActivity.this, "", getString(R.string.password_none_notify), getString(R.string.goto_set_btn), getString(R.string.cancel_btn),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentFragment = new Intent(AccountSafeActivity.this, AccountSafeAmendPasswordActivity.class);
									startActivity(intentFragment);
									dialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					return;
				}
			}
			switch (id) {
				case 1:
					Intent intentPwdChange = new Intent(AccountSafeActivity.this, AccountSafeAmendPasswordActivity.class);
					// Started under 1021 so that a first-time set, which returns RESULT_OK,
					// reloads the statuses here.
					startActivityForResult(intentPwdChange, 1021);
					break;
				case 2:
					// With real_name equal to 1 a bound phone is needed: none leads to a dialog
					// for the phone page, otherwise set_pay_pass picks the page, the again-page
					// when already set and the set page with type 1 when not. Any other real_name
					// value goes to initAndCheck(false).
					if (securitySetting.getReal_name() == 1) {
						if (securitySetting.getSecurity_phone().length() == 0) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							dialog = DialogUtil.showNormalDialog(AccountSafeActivity.this, "", getString(R.string.set_pay_password_band_phone_notify), getString(R.string.goto_set_btn), getString(R.string.cancel_btn),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intentFragment = new Intent(AccountSafeActivity.this, AccountSafePhoneActivity.class);
											startActivityForResult(intentFragment, 1021);
											dialog.dismiss();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						} else {
							Intent intentPayPwdSet = new Intent();
							intentPayPwdSet.putExtra("phone", securitySetting.getSecurity_phone());
							intentPayPwdSet.putExtra("phone_code", securitySetting.getPhone_code());
							if (securitySetting.getSet_pay_pass() == 1) {
								intentPayPwdSet.setClass(AccountSafeActivity.this, AccountAgainPayPassword.class);
							} else {
								intentPayPwdSet.putExtra("title", getString(R.string.password_pay_set));
								intentPayPwdSet.putExtra("type", 1);
								intentPayPwdSet.setClass(AccountSafeActivity.this, AccountSafePayPasswordActivity.class);
							}
							startActivityForResult(intentPayPwdSet, 1021);
						}
					} else {
						initAndCheck(false);
					}
					break;
				case 3:
					Intent intentQuestion = new Intent(AccountSafeActivity.this, AccountSafeQuestionActivity.class);
					intentQuestion.putExtra("type", securitySetting.getSet_question());
					intentQuestion.putExtra("title", getString(securitySetting.getSet_question() == 1 ? R.string.password_safeguard_problem_change : R.string.set_password_safeguard_problem));
					startActivityForResult(intentQuestion, 1021);
					break;
				case 4:
					// 判断是否已经绑定过手机号
					String strSecurityPhone = FormatUtils.nullToEmpty(securitySetting.getSecurity_phone());
					// Before the first successful load securityLoaded is false, so a tap goes to
					// the bound-phone page even if the phone is still empty.
					if (securityLoaded && strSecurityPhone.length() == 0) { // 未绑定过手机号
						Intent intentMobile = new Intent(AccountSafeActivity.this, AccountSafePhoneActivity.class);
						intentMobile.putExtra("phone", securitySetting.getSecurity_phone());
						intentMobile.putExtra("phone_code", securitySetting.getPhone_code());

						startActivityForResult(intentMobile, 1021);
					} else { // 绑定过手机号
						Intent intentMobile = new Intent(AccountSafeActivity.this, AccountSafePhoneShowActivity.class);
						intentMobile.putExtra("phone", securitySetting.getSecurity_phone());
						intentMobile.putExtra("phone_code", securitySetting.getPhone_code());

						startActivityForResult(intentMobile, 1021);
					}
					break;
				case 5:
					// 判断是否已经绑定过电子邮箱
					String strSecurityEmail = FormatUtils.nullToEmpty(securitySetting.getSecurity_email());
					// As with the phone, the bind branch needs a finished load; the bound branch
					// also passes the email masked by TextHelper.maskText.
					if (securityLoaded && strSecurityEmail.length() == 0) {
						Intent intentEmail = new Intent(AccountSafeActivity.this, AccountSafeEmailActivityNew.class);
						intentEmail.putExtra("title", getString(R.string.set_password_safeguard_email));
						intentEmail.putExtra("notify", getString(R.string.band_email_notify));
						startActivityForResult(intentEmail, 1021);
					} else {
						Intent intentEmail = new Intent(AccountSafeActivity.this, AccountSafeEmailActivityNew.class);
						intentEmail.putExtra("title", getString(R.string.set_password_safeguard_email));
						intentEmail.putExtra("notify", getString(R.string.band_email_notify));
						intentEmail.putExtra("band_email", TextHelper.maskText(securitySetting.getSecurity_email()));
						startActivityForResult(intentEmail, 1021);
					}
					break;
				case 6:
					Intent intentBand = new Intent(AccountSafeActivity.this, BandThirdActivity.class);
					// Started without a result, so returning from it does not reload the settings.
					startActivity(intentBand);
					break;
				case 7: {
					// The close-account page gets the action and the login credentials as a signed
					// query string appended to its URL, and runs under request code 1 so
					// onActivityResult can close this screen.
					SecureRequestParams params = new SecureRequestParams();
					params.putString("action", "UserCloseAccount");
					params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
					Intent intentEmail = new Intent(AccountSafeActivity.this, EventWebview.class);
					intentEmail.putExtra("url", ApiUrls.getCloseAccountApplyUrl() + "?" + params.buildSignedQuery());
					intentEmail.putExtra("show_title", 0);
					startActivityForResult(intentEmail, 1);
					break;
				}
			}
		}
	};

}
