/*
 * Settings screen with a menu list holding a version label, plus switch and quit entries for
 * logged-in users. onCreate first fills the adapter from MenuLoader.loadMenus, then starts a
 * MenuLoader thread that reports as message 5 and, through onRetry, an UpdateCheckThread. Message
 * 5 swaps in the loaded items and picks up the version label from the adapter; messages 0 and 5
 * both write the newer version name into that label when UpdateCheckThread.newVersionName is
 * non-empty.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.HomeMenuTabAdapter;
import app.message.SessionManager;
import app.task.MenuLoader;
import app.task.UpdateCheckThread;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.login.activity.GfManageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class SetActivity extends NetworkTipsBaseActivity {
	private final String logTag = SetActivity.class.getSimpleName();
	LinearLayout listLayout;
	TextView versionView;
	HomeMenuTabAdapter listAdapter;
	int itemWidth=100;
	UpdateCheckThread versionThread;
	Resources resources;

	@Override public void LoginClick(View view) { switch (view.getId()) {
		case R.id.back: closeActivity(false); break;
		case R.id.change_gf:
			startActivity(new Intent(this, GfManageActivity.class)); break;
		case R.id.quit_gf:
			// The old dialog is dismissed first so only one is held; the callback stores the
			// dialog SessionManager reports so a later click can dismiss it here.
			if(dialog!=null){ dialog.dismiss(); dialog = null; }
			dialog = SessionManager.showQuitDialog(this, new SessionManager.DialogCallback() {
				@Override public void onDialog(Dialog dialog) {
					SetActivity.this.dialog = dialog;
				}
			});break; }
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) { 
			// versionView stays null until message 5 supplies the label, so a version result
			// arriving earlier is skipped here and applied by message 5 instead.
			case 0: if(versionView==null) break; 
				if (FormatUtils.nullToEmpty(UpdateCheckThread.newVersionName).length() > 0) {
			versionView.setText(getString(R.string.show_latest_version, UpdateCheckThread.newVersionName, QmddApplication.verName));
			versionView.setTextColor(resources.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));}
				break; 
			case 5: if(msg.obj!=null) listAdapter.setItems((ArrayList) msg.obj);
				// The label is read from the adapter's contentText43 after setItems, so it points
				// at the row created from the newly loaded items.
				if(listAdapter.contentText43!=null) versionView = listAdapter.contentText43;
				if (versionView != null && FormatUtils.nullToEmpty(UpdateCheckThread.newVersionName).length() > 0) {
				versionView.setText(getString(R.string.show_latest_version, UpdateCheckThread.newVersionName, QmddApplication.verName));
				versionView.setTextColor(resources.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));}
				break; }
	}

	@Override
	public void onRetry() { if(versionThread==null){ versionThread = new UpdateCheckThread(handler, 1);
		versionThread.start(); }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loginAllowed = true; statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white; super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.edit_list_scrollview);
		addBottomView(R.layout.layout_bottom_set);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white); AppState.currentPageTag = logTag;
		TextView view = (TextView)findViewById(androidx.media.R.id.title);
		String title = getIntent().getStringExtra("title");
		if(title != null) view.setText(title); else view.setText(R.string.center_setting);
		// Switch and quit entries are shown only when loginState > 0 (set by the log-in).
		findViewById(R.id.change_gf).setVisibility(AppState.loginState>0?View.VISIBLE:View.GONE);
		findViewById(R.id.quit_gf).setVisibility(AppState.loginState>0?View.VISIBLE:View.GONE);
		resources = getResources();
		// For a 1080-pixel screen, 1080*3/4 gives 810; the integer division truncates any
		// remainder.
		itemWidth = AppState.screenWidth*3/4;
		listLayout = (LinearLayout)findViewById(R.id.edit_list_view);
		listLayout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		listAdapter = new HomeMenuTabAdapter(listLayout, this, null, 2);
		listAdapter.setItems(MenuLoader.loadMenus(0, "54", false, null, 0));
		onRetry(); new MenuLoader(handler,5, 54).start();
	}

	@Override
	protected void onDestroy() { super.onDestroy();
		if(resources!=null){ resources.flushLayoutCache(); resources = null; }
		// The version check thread is interrupted and dropped when the screen is destroyed.
		if(versionThread!=null){ versionThread.interrupt(); versionThread = null; }
		if(resources!=null){ resources.flushLayoutCache(); resources = null; }
	}

	@Override protected void onResume() { super.onResume();
		// Whenever AppState.shouldFinish is true, this screen closes itself on resuming.
		if(AppState.shouldFinish){ finish(); }
	}
}
