/*
 * Shows a four-column grid of menu entries for menu "69", with a customer-service phone line below
 * it. onCreate first fills the adapter from MenuLoader.loadMenus, so the grid has items before the
 * loader thread replies. onRetry then starts a MenuLoader thread whose what 0 reply replaces those
 * items. A failed reply changes the page state only while the grid is still empty, so items
 * already shown stay visible.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.home.menu.HomeMenuAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.task.MenuLoader;

import java.util.ArrayList;

import app.text.FormatUtils;

public class CustomerServiceCenterActivity extends NetworkTipsBaseActivity {
	HomeMenuAdapter adapter;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place when the base class's onCreate runs.
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.normal_gridview);
		addBottomView(R.layout.normal_textview);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

		//设置标题栏内容
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(FormatUtils.nullToEmpty(getIntent().getStringExtra("title")));

		TextView textView = findViewById(R.id.normal_textview);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(R.string.cs_phone);

		gridView = findViewById(R.id.normal_gridview);
		gridView.setNumColumns(4);
		gridView.setVerticalSpacing(spacing);
		gridView.setPadding(0, spacing, 0, spacing);
		adapter = new HomeMenuAdapter(this,null,0,false);
		// Item size scales with density: a screenScale of 3 gives 75.
		adapter.setItemSize((int)(25*AppState.screenScale), R.style.textsize_42px);

		adapter.setItems(MenuLoader.loadMenus(0, "69", false, null,0));
		gridView.setAdapter(adapter);

		onRetry();
	}

	@Override
	public void onRetry() {
		new MenuLoader("69", handler, 0,false).start();
	}

	@Override
	public void handleCustomMessage(Message message) {
		switch (message.what) {
			case 0:
				if (message.arg1 == 0 && message.obj != null
					&& message.obj instanceof ArrayList) {
					adapter.setItems((ArrayList) message.obj);
					showState(0);
				} else if (adapter.getCount() == 0) {
					if (message.arg1 == -100) {
						showState(1);
					} else if (message.obj != null && message.obj instanceof String) {
						showStateWithMessage(2, message.obj.toString());
					}
				}
				break;
		}
	}

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the AppState.finishAll flag is set, this screen closes as soon as it returns to the
		// foreground.
		if (AppState.finishAll) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check skips clearCache when onCreate never created the adapter.
		if (adapter != null) adapter.clearCache();
	}
}
