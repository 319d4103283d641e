/*
 * Information screen for a real-name application. It sets its title, registers in
 * AppState.activityList in onCreate and removes itself in onDestroy, and records its tag as
 * AppState.currentPageTag on each resume. The back button is the only click handled, and it
 * finishes the screen.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * 个人主页 -  实名认证 查看信息
 *
 */
public class RealNameApplyInfoActivity extends MyBaseActivity {
	private final String tag = "RealNameApplyInfoActivity";

	@Override
	public void LoginClick(View v) {
		// Only the back button is handled, and any other clicked view does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_apply_information_view);
		AppState.activityList.add(this);
		Intent intent = this.getIntent();
		TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		title.setText(R.string.center_realname_information);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This removal matches the add in onCreate, so the screen does not stay listed after it is
		// destroyed.
		AppState.activityList.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen's tag in AppState each time it comes to the front.
		AppState.currentPageTag = tag;
	}

}
