/*
 * Screen shown when the real-name check has not passed. It sets the title, registers in
 * AppState.activityList on create and removes itself on destroy. LoginClick finishes the screen on
 * back, shows a "no_open" toast for the club button, and opens RealNameApplyInfoActivity for the
 * info button.
 */
package cn.pelranor.zsyl.qmdd.personal;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * 个人主页 -  实名认证 未通过查看资料
 *
 */
public class NoRealNameActivity extends MyBaseActivity {
	private final String tag = "NoRealNameActivity";
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.club_btn:
			// The club button only shows the "no_open" toast and starts nothing.
			DateTimeUtils.showToastObject(this, R.string.no_open);
			break;
			// The info button leads on to RealNameApplyInfoActivity.
			case R.id.infor_btn:
				Intent intent = new Intent();
				intent.setClass(this, RealNameApplyInfoActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_none_view);
		AppState.activityList.add(this);
		Intent intent = this.getIntent();
		TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		title.setText(R.string.center_realname);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removing the screen here keeps AppState.activityList matched with the add done in
		// onCreate.
		AppState.activityList.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen's tag in AppState on every resume.
		AppState.currentPageTag = tag;
	}

}
