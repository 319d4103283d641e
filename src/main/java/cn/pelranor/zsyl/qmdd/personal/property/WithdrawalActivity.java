/*
 * Builds the withdrawal screen: once the layout is set, initViews binds the form views and picks
 * which of two information sections to show. A click on the withdrawal button opens a modal
 * password dialog. The dialog is kept in the inherited dialog field, so any dialog still held
 * there is dismissed before a new one is made. Its eye checkbox shares the passwordVisible flag
 * with showPasswordDialog. Confirming moves on to AddBankCardActivity, while cancel and the back
 * key only close things.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;

public class WithdrawalActivity extends MyBaseActivity {
	
	private TextView titleView;
	private LinearLayout bankInfoLayout; //银行凭证
	private NameInputBox userNameBox; //持卡人名称
	private NameInputBox bankCardBox; //银行卡卡号
	private LinearLayout itemLayout;
	private LinearLayout amountLayout; // 金额
	private NameInputBox balanceBox; //余额
	private NameInputBox phoneBox; //手机号
	private LinearLayout userBankInfoLayout;
	private NameInputBox secondPhoneBox;
	private NameInputBox idCardBox; //身份证
	private Button withdrawalButton; //确定提现
	private LinearLayout rechargeLayout;
	/**
	 * Shared by showPasswordDialog, which resets it to false, and the eye listener, which flips
	 * it; true means the password is drawn as plain text.
	 */
	private boolean passwordVisible = false;  //记录密码是否显示
	/**
	 * Read in initViews to choose between the recharge section and the bank information section;
	 * no shown code changes it from its initial true.
	 */
	private boolean showRecharge = true;  //记录充值点击  
	private TextView distanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_activity);
        // Must follow setContentView, because the findViewById calls inside initViews find nothing
        // before the layout is inflated.
        initViews();
        initData();
    }
    
    private void initData() {
    	
    }
    
    private void initViews() {
        titleView = (TextView)findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.center_wallet_out_2);
        bankInfoLayout = (LinearLayout)findViewById(R.id.bracnk_information);
        rechargeLayout = (LinearLayout)findViewById(R.id.cz);
        userNameBox = (NameInputBox)findViewById(R.id.user_name);
        bankCardBox = (NameInputBox)findViewById(R.id.bank_card);
        itemLayout = (LinearLayout)findViewById(R.id.item);
        amountLayout = (LinearLayout)findViewById(R.id.amount);
        balanceBox = (NameInputBox)findViewById(R.id.balance);
        phoneBox = (NameInputBox)findViewById(R.id.phone_number);
        userBankInfoLayout = (LinearLayout)findViewById(R.id.user_bank_information);
        secondPhoneBox = (NameInputBox)findViewById(R.id.phone_number1);
        idCardBox = (NameInputBox)findViewById(R.id.id_card);
        withdrawalButton = (Button)findViewById(R.id.ok_withdrawal);
        distanceView = (TextView)findViewById(R.id.distance);
        // The true branch shows the recharge section, removes the bank section from layout and
        // gives the distance view a 20 px top margin; the other branch reverses both and uses a
        // margin of 0. Each branch installs new WRAP_CONTENT params, which replace any width and
        // height the layout file gave that view.
        if(showRecharge) {
        	// 显示充值银行卡信息
        	rechargeLayout.setVisibility(View.VISIBLE);
        	bankInfoLayout.setVisibility(View.GONE);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	params.topMargin = 20;
        	distanceView.setLayoutParams(params);
        } else {
        	//隐藏充值银行卡信息
        	rechargeLayout.setVisibility(View.GONE);
        	bankInfoLayout.setVisibility(View.VISIBLE);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	params.topMargin = 0;
        	distanceView.setLayoutParams(params);
        }
    }
    
    /**
     * A fresh dialog is inflated on every call. setCancelable(false) stops back presses from
     * closing it, so cancel and confirm are its only exits.
     */
    private void showPasswordDialog() {
        if (dialog != null) {
        	dialog.dismiss();
        }
        
        View view = View.inflate(WithdrawalActivity.this, R.layout.password_dialog, null);
        dialog = new Dialog(WithdrawalActivity.this, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        
        final CheckBox eyesBox =  (CheckBox)view.findViewById(R.id.eyes);
        final EditText passwordInput = (EditText)view.findViewById(R.id.password);
        // A freshly inflated dialog starts masked, so the flag is reset to match it. If the flag
        // stayed true from an earlier dialog, the first eye click would only re-mask, and
        // revealing the text would take two clicks.
        passwordVisible = false;
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        eyesBox.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// HideReturnsTransformationMethod leaves the characters readable, while
    			// PasswordTransformationMethod masks them. setChecked afterwards makes the box
    			// mirror the flag rather than its own click toggle.
    			if(passwordVisible == false) {
    				passwordVisible = true;
    				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    			} else {
    				passwordVisible = false;
    				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    			}
    			eyesBox.setChecked(passwordVisible);
    		}
    	});
        
        View cancelButton = view.findViewById(R.id.cancel);
        View determineButton = view.findViewById(R.id.determine);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        determineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
        		intent.setClass(WithdrawalActivity.this, AddBankCardActivity.class);
        		startActivity(intent);
        		dialog.dismiss();
			}
		});
        dialog.show();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * The superclass handler runs first, but its return value is dropped: back finishes the screen
     * and consumes the event, and every other key reports false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	super.onKeyDown(keyCode, event);
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	}
    	
    	return false;
    }

    /**
     * Dispatched by view id: back closes the screen, the withdrawal button opens the password
     * dialog, and any other id does nothing.
     */
    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.ok_withdrawal:
            	showPasswordDialog();
            	break;
        }
    }

}
