/*
 * Shows a dialog-style screen whose title, message and button labels come from the launching
 * intent, and whose button actions depend on the integer "type" extra. Both buttons finish the
 * screen with no transition animation. For types 1 to 3, Cancel logs the session out and opens
 * LoginPageActivity. OK does the same for types 0, 1 and 3, while type 2 restarts login instead.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.connection.LoginThread;
import app.message.SessionManager;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;

public class LoginOutActivity extends MyBaseActivity {
	/**
	 * Read from the "type" extra in onCreate, defaulting to 0; with 0, Cancel only closes the
	 * screen.
	 */
	int loginType = 0;

	@Override
	protected boolean closeActivity(boolean isCallSuper) {
		// Returns false without finishing, so only the two buttons close this screen.
		return false;
	}

	@Override
	public void LoginClick(View view) {
		int id = view.getId();
		if (id == R.id.cancel) {
			if (loginType != 0) {
				if (loginType == 1)
				{
					SessionManager.logout();
					Intent intent = new Intent(this, LoginPageActivity.class);
					startActivity(intent);
				}
				else if(loginType == 2)
				{
					SessionManager.logout();
					Intent intent = new Intent(this, LoginPageActivity.class);
					startActivity(intent);
					// Only type 2 also clears the busy state of app.connection.LoginThread after
					// logging out.
					LoginThread.clearBusy();
				}
				else if(loginType == 3)
				{
					SessionManager.logout();
					Intent intent = new Intent(this, LoginPageActivity.class);
					startActivity(intent);
				}
			}
			finish();
			// Passing 0 for both animations makes the dialog disappear at once instead of sliding
			// out.
			overridePendingTransition(0, 0);
		} else if (id == R.id.ok) {
			if (loginType == 0 || loginType == 1) {
				SessionManager.logout();
				Intent intent = new Intent(this, LoginPageActivity.class);
				startActivity(intent);
			}
			else if(loginType == 2)
			{
				// This is the separately qualified app.login.LoginThread, not the imported
				// app.connection one used on the next line.
				app.login.LoginThread.startLogin(this);
				LoginThread.clearBusy();
			}
			else if(loginType == 3)
			{
				SessionManager.logout();
				Intent intent = new Intent(this, LoginPageActivity.class);
				startActivity(intent);
			}
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are already in place when the
		// base class's onCreate runs.
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
		backKeyEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loginout);

		Intent intent = getIntent();
		loginType = intent.getIntExtra("type", 0);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String ok = intent.getStringExtra("ok");
		String cancel = intent.getStringExtra("cancel");

		TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
		if (FormatUtils.nullToEmpty(title).length() == 0)
			titleView.setVisibility(View.GONE);
		else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}

		TextView contentView = (TextView) findViewById(com.bun.miitmdid.R.id.content);
		if (FormatUtils.nullToEmpty(content).length() == 0)
			contentView.setVisibility(View.GONE);
		else {
			contentView.setText(content);
		}

		Button okBtn = (Button) findViewById(R.id.ok);
		// A null or empty "ok" extra falls back to the R.string.ok_btn label.
		okBtn.setText(FormatUtils.nullToEmpty(ok).length() == 0 ? getString(R.string.ok_btn) : ok);

		Button cancelBtn = (Button) findViewById(R.id.cancel);
		if (FormatUtils.nullToEmpty(cancel).length() > 0) {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(cancel);
		} else {
			// With no cancel label, the cancel button is hidden and OK is centred. If OK has no
			// layout params, new ones are sized from spacing; for example, spacing 10 gives 110 by
			// 34.
			cancelBtn.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) okBtn.getLayoutParams();
			if (params == null)
				params = new FrameLayout.LayoutParams(spacing * 11, spacing * 34 / 10);
			params.gravity = Gravity.CENTER;
			okBtn.setLayoutParams(params);
		}
	}
}
