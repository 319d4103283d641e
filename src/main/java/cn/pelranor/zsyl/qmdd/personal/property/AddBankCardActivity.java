/*
 * Collects cardholder, card number, bank, ID card and phone entries and submits them as a new bank
 * card. The confirm button runs checkInput first; only when every field is filled does a wait
 * dialog appear and submitRunnable call PersonalApi.addBankCard on a new thread. The worker stores
 * the result and posts message 0. resultHandler then dismisses the dialog on the UI thread, shows
 * the outcome and closes the screen on success.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.PersonalApi;

public class AddBankCardActivity extends MyBaseActivity {

	private TextView titleView;
	private NameInputBox userNameInput;
	private NameInputBox bankCardInput;
	private TextView attributionBankView;
	private NameInputBox idCardInput;
	private NameInputBox phoneNumberInput;
	private String userName;
	private String bankCardNumber;
	private String bankName;
	private String idCardNumber;
	private String phoneNumber;

	private Dialog loadingDialog;
	private Thread submitThread;
	/**
	 * Serves two steps: checkInput sets it true when the input passes, LoginClick resets it before
	 * starting the worker, and the worker then stores the API result in it for resultHandler.
	 */
	private boolean submitSuccess = false;
	Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			// The blocking call runs off the UI thread; resultHandler is handed to it and also
			// gets message 0 once it returns.
			submitSuccess = PersonalApi.addBankCard(bankName, bankCardNumber ,
					 idCardNumber,  phoneNumber, 0,
					 resultHandler);
			resultHandler.sendEmptyMessage(0);
			submitThread = null;
		}
	};
	/**
	 * Built on the main thread while the activity is constructed, so handleMessage runs there and
	 * may dismiss the dialog and finish the activity.
	 */
	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
			switch(msg.what){
			case 0:
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				
				if(submitSuccess){
					DateTimeUtils.showErrorToast(AddBankCardActivity.this, "提交成功");
					finish();
				}else{
					DateTimeUtils.showErrorToast(AddBankCardActivity.this, "提交失败");
				}
				break;
			}
		};
	};
	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		}else if(id == R.id.ok_withdrawal){
			// Must run first: it is the only place that sets submitSuccess to true, so incomplete
			// input starts no submission.
			checkInput();
			if(submitSuccess){
				submitSuccess = false;
				loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
				submitThread = new Thread(submitRunnable);
				submitThread.start();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_activity);
		AppState.activityStack.add(this);
		initViews();
		
	}
	private void initViews() {
		titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.add_bank_card);
		LinearLayout amount = (LinearLayout) findViewById(R.id.amount);
		amount.setVisibility(View.GONE);
		LinearLayout inputBox = (LinearLayout) findViewById(R.id.user_bank_information);
		inputBox.setVisibility(View.VISIBLE);
		userNameInput = (NameInputBox) findViewById(R.id.user_name);
		
		bankCardInput = (NameInputBox) findViewById(R.id.bank_card);
		
		attributionBankView = (TextView) findViewById(R.id.attribution_bank);

		idCardInput = (NameInputBox) findViewById(R.id.id_card);
		
		phoneNumberInput = (NameInputBox) findViewById(R.id.phone_number1);
	}
	
	private void checkInput(){
		userName = userNameInput.getText();
		bankCardNumber = bankCardInput.getText();
		bankName = attributionBankView.getText().toString();
		idCardNumber = idCardInput.getText();
		phoneNumber = phoneNumberInput.getText();
		// Fields are checked in screen order, and only the first empty one is reported; a fully
		// filled form reaches the else branch.
		if(userName == null || userName.equals("")){
			DateTimeUtils.showErrorToast(this, "请输入名字");
		}else if(bankCardNumber == null || bankCardNumber.equals("")){
			DateTimeUtils.showErrorToast(this, "请输入银行卡");
		}else if(bankName == null || bankName.equals("")){
			DateTimeUtils.showErrorToast(this, "请选择所属银行");
		}else if(idCardNumber == null || idCardNumber.equals("")){
			DateTimeUtils.showErrorToast(this, "请输入身份证");
		}else if(phoneNumber == null || phoneNumber.equals("")){
			DateTimeUtils.showErrorToast(this, "请输入电话号码");
		}else{
			submitSuccess = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the add in onCreate, so the destroyed activity leaves the shared stack.
		AppState.activityStack.remove(this);
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; any other key returns false after super
		// has seen it.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
}
