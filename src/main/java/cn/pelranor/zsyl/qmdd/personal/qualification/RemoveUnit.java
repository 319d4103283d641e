/*
 * Lets the user apply to remove a qualification from a club by picking a reason and entering
 * details. Startup reads the qualification and club ids from the intent and runs loadReasonsTask
 * on a worker thread. That task fetches the reasons and posts message 2 to resultHandler, which
 * fills the reason names and shows the first one. The OK button runs submitTask on a new worker
 * thread, which sends the reason at selectedIndex with the details text and stores the outcome in
 * removeSucceeded. It then posts message 1, whose handling either finishes with RESULT_OK or shows
 * a failure toast.
 */
package cn.pelranor.zsyl.qmdd.personal.qualification;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.request.IntegralRequester;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import app.ui2.ListPopupMenu;
import cn.pelranor.zsyl.qmdd.personal.bean.RemovequalifacationReasonBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class RemoveUnit extends MyBaseActivity{
	
	private Dialog progressDialog;
	private TextView selectorText;
	private LinearLayout selectorLayout;
	private EditText detailEdit;
	
	/**
	 * Defaults are 0 when the intent has no qualification_id and -1 when it has no club_id; both
	 * are sent unchanged with the request.
	 */
	private int qualificationId;
	private int clubId;
	
	private Thread worker;
	private ListPopupMenu popup;
	/**
	 * Highlight and background colours handed to each ListPopupMenu the selector builds.
	 */
	private int pinkColor, whiteColor;
	private ArrayList<String> reasonNames;
	/**
	 * Index into reasonNames; it starts at 0 to match the first reason shown after loading and
	 * changes when the user picks from the popup.
	 */
	private int selectedIndex = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qualification_remove_unit);
		
		// Views are bound before initData starts the load, since handling its result writes to
		// selectorText.
		initViews();
		initData();
	}
	
	
	private void initData() {
		Intent getintent = getIntent();
		this.qualificationId = getintent.getIntExtra("qualification_id", 0);
		this.clubId = getintent.getIntExtra("club_id", -1);
		
		pinkColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.pink);
		whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		
		progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
		worker = new Thread(loadReasonsTask);
		worker.start();
	}
	
	private void initViews() {
		TextView title =  (TextView)findViewById(cn.pelranor.zsyl.R.id.title);
	    title.setText(R.string.remove_unit);
	    
	    selectorLayout =(LinearLayout) findViewById(R.id.selector);
	    selectorText = (TextView) findViewById(R.id.tv_selector);
	    detailEdit = (EditText) findViewById(R.id.et_details);
	    detailEdit.setCursorVisible(false);
	}
	
	
		public void hideKeyboard() {
			 InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			 View focus = this.getCurrentFocus();
			 // Skips hiding when no view has focus, because there is no window token to pass.
			 if(inputMethodManager.isActive() && focus != null){
				inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);   
			  }
		}
		
		
		

	    private ArrayList<RemovequalifacationReasonBean> reasons;
	    
        Runnable loadReasonsTask = new Runnable() {
		
		    @Override
		    public void run() {
		    	// Runs off the main thread; the result may be null or empty, and message 2
		    	// handling reports either case as a failure.
		    	reasons = IntegralRequester.getRemoveReasons();
			    resultHandler.sendEmptyMessage(2);
		    }
	    };
	    
	    Handler resultHandler = new Handler() {
		
		    @Override
		    public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			    // Messages that arrive after onDestroy are dropped, so the views and dialogs of a
			    // finished activity are not touched.
			    if(destroyed){
				    return;
			    }
			    switch (msg.what) {
			    case 1: //提交申请解除申请
				    if(progressDialog != null){
					    progressDialog.dismiss();
				    }
				    if(removeSucceeded){
					    detailEdit.setText("");
				    	DateTimeUtils.showToastObject(RemoveUnit.this, getString(R.string.apply_remove_succee));
					    setResult(RESULT_OK);
					    finish();
				    }else{
				    	DateTimeUtils.showToastObject(RemoveUnit.this, getString(R.string.apply_remove_failure));
				    }
				    break;
			    case 2://加载解除原因
				    if(progressDialog != null){
					    progressDialog.dismiss();
				    }
				    // reasonNames is replaced even when loading fails, leaving an empty list so
				    // submitTask later reports failure without a request; three loaded reasons
				    // give three names, with the first one shown.
				    reasonNames = new ArrayList<String>();
				    if(reasons !=null && reasons.size() > 0){
					    for(int i = 0; i < reasons.size(); i++){
						    reasonNames.add(reasons.get(i).getName());
					    }
					    selectorText.setText(reasonNames.get(0));
				    }else{
				    	DateTimeUtils.showToastObject(RemoveUnit.this, "获取解除原因失败");
				    }
				    break;
			    }
		    }
	    };
	
	/**
	 * Written by submitTask on its worker thread and read when message 1 arrives.
	 */
	private boolean removeSucceeded = false;    
	private boolean destroyed = false;
       //提交申请解除
	Runnable submitTask = new Runnable() {
		
		@Override
		public void run() {
			String detail = detailEdit.getText().toString();
			// Before the reasons load, reasonNames is null, and after a failed load it is empty;
			// in both cases no request is made and message 1 reports failure.
			if(reasonNames != null && reasonNames.size() > 0 &&  detail != null){
				String reason = reasonNames.get(selectedIndex);
				removeSucceeded =  IntegralRequester.applyRemove(qualificationId,clubId,reason,detail);
			}else{
				removeSucceeded = false;
			}
			resultHandler.sendEmptyMessage(1);
			worker = null;
		}
	};

	
	@Override
	public void LoginClick(View v) {
		// Returns early when the inherited isDoubleClick check reports a repeat tap, for every
		// button handled here.
		if(isDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_ok:
			progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
			worker = new Thread(submitTask);
			worker.start();
			break;
		case R.id.et_details:
			detailEdit.setCursorVisible(true);
			break;
		case R.id.selector:
			
			hideKeyboard();
			// Any open popup is dismissed before a new one is built, so only one is shown.
			if(popup != null){
				popup.dismiss();
				popup = null;
			}
			
			popup = new ListPopupMenu(this, selectorLayout, reasonNames, pinkColor, whiteColor, selectedIndex, 1, getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), selectorText.getTextSize(), new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Choosing an item updates both the shown text and selectedIndex, which
					// submitTask reads.
					selectorText.setText(reasonNames.get(position));
					selectedIndex = position;
					popup.dismiss();
					popup = null;
				}
			}, selectorText);
			
			break;

		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself hide the soft keyboard.
		hideKeyboard();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		// Clears queued messages so pending results are not delivered; the destroyed flag also
		// covers messages posted after this point.
		resultHandler.removeCallbacksAndMessages(null);
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	
}
