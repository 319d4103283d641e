/*
 * Shows a two-row list of ways to verify a security-question reset and forwards the user to the
 * chosen check screen. onCreate sets the page state to 2 and calls onRetry, which shows a wait
 * dialog and runs loadTypesTask on a worker thread. That task builds the two BaseTypeBean rows and
 * posts them as message 0, and handleCustomMessage fills the adapter and sets the state to 0. Row
 * 0 opens AccountSafeResetQuestionActivity and any other row opens PhoneCheckActivity with the
 * phone extras. Both use request code 1021, and an OK result on that code finishes this screen
 * with OK as well.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import app.text.FormatUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.adapter.BaseTypeSelectAdapter;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

/**
 * 安全验证 选择验证方式
 */
public class AccountSafeResetQuestionCheckTypeActivity extends NetworkTipsBaseActivity
{
	private final String TAG = AccountSafeResetQuestionCheckTypeActivity.class.getSimpleName();
	String phone, phoneCode;
	BaseTypeSelectAdapter adapter;
	
	Thread loadThread;
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.normal_listview_darkline_divider);
		// Registered in AppState.activityList here and removed in onDestroy, so keep the two in
		// step.
		AppState.activityList.add(this);
		AppState.currentPageTag = TAG;
		// A missing extra becomes an empty string, so PhoneCheckActivity never receives a null
		// phone or phone code from here.
		phone = FormatUtils.nullToEmpty(getIntent().getStringExtra("phone"));
		phoneCode = FormatUtils.nullToEmpty(getIntent().getStringExtra("phone_code"));
		titleView = (TextView)findViewById(cn.pelranor.zsyl.R.id.title);
		titleView.setText(R.string.reset_password_safeguard_problem);
		
		ListView contentListView = (ListView) findViewById(R.id.normal_listview);
		adapter = new BaseTypeSelectAdapter(this);
		contentListView.setAdapter(adapter);

		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent;
				// The position follows the id order built in loadTypesTask: 0 is the question
				// check and 1 is the phone check.
				if (position == 0)
				{
					intent = new Intent(AccountSafeResetQuestionCheckTypeActivity.this,
							AccountSafeResetQuestionActivity.class);
					// The next screen's title is formatted from this page's current title text.
					intent.putExtra("title", getString(R.string.get_password_question_code_, titleView.getText().toString()));
					startActivityForResult(intent,1021);
				}
				else
				{
					intent = new Intent(AccountSafeResetQuestionCheckTypeActivity.this, PhoneCheckActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("phone_code", phoneCode);
					intent.putExtra("type", 1);
					intent.putExtra("title", getString(R.string.phone_check_, titleView.getText().toString()));
					startActivityForResult(intent,1021);
				}

			}

		});
		showStateWithMessage(2, "");
		onRetry();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppState.currentPageTag = TAG;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		AppState.activityList.remove(this);
		System.gc();
	}

	/**
	 * 返回
	 */
	public void LoginClick(View view)
	{
		if (view.getId() == R.id.back)
		{
			this.finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the request code used by both rows is passed up. A cancel leaves
		// the user here to choose another method.
		if(requestCode==1021&&resultCode==RESULT_OK)
		{
			setResult(RESULT_OK);
			this.finish();
		}
	}
	@Override
	public void onRetry()
	{
		// A non-null loadThread means a load is still running, so repeated retries start no second
		// thread and no second dialog.
		if(loadThread!=null) return;
		// Any earlier dialog is dismissed before the field is replaced, so the old one is not left
		// showing.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showTimedWaitDialog(this, "", false);
		loadThread = new Thread(loadTypesTask);
		loadThread.start();
	}
	
	public Runnable loadTypesTask = new Runnable()
	{

		@Override
		public void run()
		{
			// The list is built locally from string resources with no network call. The ids 0 and
			// 1 match the positions checked in the click handler.
			ArrayList<BaseTypeBean> dataList = new ArrayList<>();
			BaseTypeBean typeBean = null;
			typeBean = new BaseTypeBean();
			typeBean.setId(0);
			typeBean.setTitle(getString(R.string.get_password_question_code));
			typeBean.setState(0);
			dataList.add(typeBean);
			typeBean = new BaseTypeBean();
			typeBean.setId(1);
			typeBean.setTitle(getString(R.string.phone_check));
			typeBean.setState(0);
			dataList.add(typeBean);
			// The rows are sent through handler, so the adapter is filled in handleCustomMessage
			// and not on this worker thread.
			handler.sendMessage(handler.obtainMessage(0,dataList));
			// The field is cleared only after posting, which lets onRetry start a new load once
			// this one is done.
			loadThread = null;
		}
	};
	@Override
	public void handleCustomMessage(Message msg)
	{
		// On message 0 the dialog is dismissed but the field is kept; onDestroy dismisses it again
		// and sets it to null.
		if(msg.what == 0)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// With a null payload the list stays as it was, but the page state still changes to 0.
			if(msg.obj != null)
			{
				adapter.setList((ArrayList<BaseTypeBean>) msg.obj);
			}
			showStateWithMessage(0, "");
		}
	}
	

}
