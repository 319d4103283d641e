/*
 * Shows the user's privacy settings as a list and sends a change when a row is tapped. onRetry,
 * called at the end of onCreate, starts PrivacyListTask, which replies with what 0. A row tap
 * starts PrivacySetTask, which replies with what 1 and the row index in arg2. handleCustomMessage
 * applies both replies, and loadThread lets only one request run at a time.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.credit.PrivacyAdapter;
import app.personal.PrivacyListTask;
import app.personal.PrivacySetTask;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.bean.SetPrivacyBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

import app.text.FormatUtils;

/**
 * 隐私设置
 */
public class SetPrivacyActivity extends NetworkTipsBaseActivity{
	
	LinearLayout editListView;
	PrivacyAdapter privacyAdapter;
	/**
	 * Non-null while a list or set request runs; each starter checks for null and each reply
	 * clears it.
	 */
	Thread loadThread;
	
	@Override
	public void LoginClick(View v) {
		if(v.getId()==R.id.back){
			closeActivity(false);
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch(msg.what){
			case 0:{
				// 获取隐私设置列表
				loadThread = null;
				// Success needs arg1 0 and an ArrayList. A failure with arg1 -100 shows state 1,
				// and any other failure carrying a String shows state 2 with that text.
				if(msg.arg1==0 && msg.obj!=null && msg.obj instanceof ArrayList){
					privacyAdapter.setItems((ArrayList)msg.obj);
					showState(0);
				}else{
					if(msg.arg1==-100){
						showState(1);
					}else if(msg.obj!=null && msg.obj instanceof String){
						showStateWithMessage(2, msg.obj.toString());
					}
				}
				break;
			}
			case 1:{
				// 修改隐私设置
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				loadThread = null;
				// arg2 is the col passed to PrivacySetTask, bounds-checked before the lookup.
				if(msg.arg1==0 && msg.arg2>=0 && msg.arg2<privacyAdapter.items.size()){
					SetPrivacyBean bean = (SetPrivacyBean)privacyAdapter.items.get(msg.arg2);
					if(bean.checkBox!=null){
						// The box is ticked exactly when bean.close is 0.
						bean.checkBox.setChecked(bean.close==0);
					}
				}else{
					DateTimeUtils.showErrorToast(this,msg.obj.toString());
				}
				break;
			}
		}
	}

	@Override
	public void onRetry() {
		if(loadThread==null){
			loadThread = new PrivacyListTask(handler,0);
			loadThread.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are already set while the base
		// onCreate runs.
		loginAllowed = true;
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.edit_list_scrollview);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		title.setText(FormatUtils.nullToEmpty(getIntent().getStringExtra("title")));

		editListView = (LinearLayout)findViewById(R.id.edit_list_view);
		// Left padding only, twice the base spacing.
		editListView.setPadding(spacing*2,0,0,0);
		privacyAdapter = new PrivacyAdapter(editListView, this, new ItemClickListener(){
			@Override
			public void onItemClick(int row, int col) {
				// 修改隐私设置
				if(loadThread==null){
					if(dialog!=null){
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showWaitDialogWithMessage(SetPrivacyActivity.this, "");
					// col, not row, indexes the tapped item and is echoed back as arg2.
					loadThread = new PrivacySetTask((SetPrivacyBean)privacyAdapter.items.get(col),col,handler,1);
					loadThread.start();
				}
			}
		});

		
		//拉取列表数据
		onRetry();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(privacyAdapter!=null){
			privacyAdapter.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(AppState.finishPending){
			finish();
		}
		// Redraws rows only once a list has been loaded.
		if(privacyAdapter.items.size()>0){
			privacyAdapter.reset();
		}
	}


}
