/*
 * Registration screen that holds two pages, a normal form and a phone form, side by side in a
 * MyScrollLayout, with two tab buttons above them. initViews builds both pages once and calls
 * updateTabs, which restyles the buttons and snaps the layout to the page that phoneMode picks.
 * Clicks arrive through LoginClick, which either toggles phoneMode or opens the agreement or
 * privacy page in EventWebview. A result for request 1025 passes the chosen country name and code
 * to the normal page, and closing the screen resets AppState.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.ApiUrls;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

public class RegeditOldActivity extends MyBaseActivity{
	
	private String logTag = RegeditOldActivity.class.getSimpleName();
	
	/**
	 * False shows the normal page (screen 0) and true shows the phone page (screen 1).
	 */
	boolean phoneMode = false;
	MyScrollLayout tabLayout;
	
	NormalRegisterView normalRegisterView;
	PhoneRegisterView phoneRegisterView;
	
	String countryCode = "86";
	String countryName;
	
	int selectedBackground = R.drawable.rounded_orange_fdf3ec_18dp;
	int unselectedBackground = cn.pelranor.zsyl.R.drawable.lucid;
	int grayColor ;
	int orangeColor ;
	
	Button normalRegButton;
	Button phoneRegButton;
	private void initViews(){
		tabLayout = (MyScrollLayout)findViewById(R.id.register_vPager);	
		// The normal page is added first and the phone page second, so their child indices 0 and 1
		// match the values passed to snapToScreen. The null checks keep a second call from adding
		// the pages twice.
		if(normalRegisterView == null){
			normalRegisterView = new NormalRegisterView(this);			
			tabLayout.addView(normalRegisterView.getView());
		}
		if(phoneRegisterView == null){		
			phoneRegisterView = new PhoneRegisterView(this);	
			tabLayout.addView(phoneRegisterView.getView());
		}
		
		normalRegButton = (Button)findViewById(R.id.normal_reg);
		phoneRegButton = (Button)findViewById(R.id.phone_reg);
		
		updateTabs();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both are assigned before super.onCreate so they are already set while the base class's
		// onCreate runs.
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
		loginAllowed = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_old);
		
		// The colours are read before initViews because its call to updateTabs applies them to the
		// buttons.
		grayColor = getResources().getColor(R.color.gray_b2b2b2);
		orangeColor = getResources().getColor(R.color.orange_ff9936);
		
		countryName = getString(R.string.china);
		initViews();
	}
	@Override	
	public void LoginClick(View v) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		Intent intent;
		// The soft keyboard is hidden above for every click, before the view id picks the action.
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.qmdd_service_agreement:			
			intent = new Intent();
			intent.putExtra("url", ApiUrls.getRuleUrl(R.string.php_rule_agreement));
			intent.setClass(this, EventWebview.class);
			startActivity(intent);			
			break;
		case R.id.qmdd_privacy_policy: 
			intent = new Intent();
			intent.putExtra("url", ApiUrls.getRuleUrl(R.string.php_rule_privacy_policy));
			intent.setClass(this, EventWebview.class);
			startActivity(intent);			
			break;	
			
		case R.id.normal_reg:	
			// A tap on the tab already shown returns early, so updateTabs and the code view
			// refresh do not run again.
			if(phoneMode == false){
				return;
			}
			phoneMode = false;
			updateTabs();
						
			break;			
		
		case R.id.phone_reg:						
			if(phoneMode == true){
				return;
			}
			
			phoneMode = true;
			updateTabs();
			
			break;		

		default:
			break;
		}
	}
	
	public void updateTabs(){
		// Both buttons are first reset to the unselected style, then only the active one gets the
		// orange colour, the selected background and bold type.
		normalRegButton.setTextColor(grayColor);
		normalRegButton.setBackgroundResource(unselectedBackground);
		normalRegButton.setTypeface(Typeface.DEFAULT);
		phoneRegButton.setTextColor(grayColor);
		phoneRegButton.setBackgroundResource(unselectedBackground);
		phoneRegButton.setTypeface(Typeface.DEFAULT);
		if(phoneMode){
			tabLayout.snapToScreen(1);
			phoneRegButton.setTextColor(orangeColor);
			phoneRegButton.setBackgroundResource(selectedBackground);
			phoneRegButton.setTypeface(Typeface.DEFAULT_BOLD);
		}else{
			tabLayout.snapToScreen(0);
			// Returning to the normal page also refreshes its codeView.
			normalRegisterView.codeView.refresh();
			normalRegButton.setTextColor(orangeColor);
			normalRegButton.setBackgroundResource(selectedBackground);
			normalRegButton.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
		
	
	@Override
	public boolean closeActivity(boolean home) {
        // AppState is reset on every close; the activity finishes only when home is false, and
        // true is returned either way.
        AppState.resetState();
		if(!home)
			finish();
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// A task still held by the phone page is cancelled when this activity is destroyed.
		if(phoneRegisterView.task != null){
			phoneRegisterView.cancelTask();
		}
	}	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On every return to the foreground, the activity finishes if AppState.shouldFinish is
		// set.
		if (AppState.shouldFinish)
			finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result returns here without reaching super.onActivityResult.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1025:
			// Request 1025 carries the country extras; the fields keep the choice and the normal
			// page displays it.
			countryName = data.getStringExtra("country_cn");
			countryCode = data.getStringExtra("country_code");
			normalRegisterView.setCountry(countryName, countryCode);	
			break;	
		}		

		super.onActivityResult(requestCode, resultCode, data);
	}
}
