/*
 * Hosts the live-service screen: three tab pages (live list, notices, mine) sit side by side in a
 * scrolling layout, and a bottom menu switches between them. All three tabs and the background
 * LiveListTask share one LiveInfo, which carries the service id and the starting tab read from the
 * intent. initViews must run before the task starts, because the task's reply lands in
 * handleCustomMessage, which uses the menu and layout built there to select the starting tab and
 * load its data. The header's right button opens SearchLiveActivity, and destroy and result calls
 * are passed on to the tabs.
 */
package cn.pelranor.zsyl.qmdd.live;

import app.text.FormatUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.adapter.MenuAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveInfo;
import cn.pelranor.zsyl.qmdd.live.task.LiveListTask;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

/**
 * 直播服务入口界面类
 */
public class LiveActivity extends NetworkTipsBaseActivity {
	public String TAG = LiveActivity.class.getSimpleName();

	/**
	 * Passed by reference to every tab and to LiveListTask, so a value written by one is seen by
	 * all of them.
	 */
	LiveInfo info = new LiveInfo(); // 保存实时数据的地方

	LiveTab liveTab;
	NotifyTab notifyTab;
	MineTab mineTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.view_pager);
		addBottomView(R.layout.bottom_horizontal_linear);
		initViews(savedInstanceState);
		// The state shown here stays until handleCustomMessage switches to state 0 after the task
		// replies.
		showStateWithMessage(2, "");

		new LiveListTask(info, handler, 0).start();
	}

	MenuAdapter menuAdapter;
	MyScrollLayout tabLayout;
	ImageView searchButton;

	public void initViews(Bundle savedInstanceState) {
		// A missing "id" extra becomes the string "0", and a missing "tab" extra opens the first
		// page.
		info.service_id = String.valueOf(getIntent().getIntExtra("id", 0));
		info.tab_pos = getIntent().getIntExtra("tab", 0);

		// header
		searchButton = (ImageView) findViewById(R.id.more);
		searchButton.setImageResource(R.drawable.search_btn_gray_40x40);
		searchButton.setContentDescription(getString(R.string.search));

		// tab
		tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
		// The null checks keep a tab from being built and added twice if initViews runs again.
		// Pages are added as live, notify, mine, and that order must match menu positions 0, 1 and
		// 2, which setToScreen uses.
		if (liveTab == null) {
			liveTab = new LiveTab(this, savedInstanceState, info);
			tabLayout.addView(liveTab.getContentView());
		}
		if (notifyTab == null) {
			notifyTab = new NotifyTab(this, savedInstanceState, info);
			tabLayout.addView(notifyTab.getContentView());
		}
		if (mineTab == null) {
			mineTab = new MineTab(this, savedInstanceState, info);
			tabLayout.addView(mineTab.getContentView());
		}

		// menu
		LinearLayout menu_layout = (LinearLayout) this
				.findViewById(R.id.bottom_horizontal_linear);
		// Each menu item is square, twice spacing on both sides.
		int menu_width = spacing * 2;
		menuAdapter = new MenuAdapter(menu_layout, this, new ItemClickListener() {
			@Override
			public void onItemClick(int id, int position) {
				// Only the first page offers search, so the header button is hidden on the others.
				searchButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				tabLayout.setToScreen(position);
				// The switch goes by menu id, not by position. Ids 1, 2 and 3 come from the
				// HomeMenuBean entries below, and each one reloads its own tab when chosen.
				switch (id) {
				case 1:
					if (liveTab != null)
						liveTab.loadData();
					break;
				case 2:
					if (notifyTab != null)
						notifyTab.refreshData();
					break;
				case 3:
					if (mineTab != null)
						mineTab.loadData();
					break;
				}
			}
		}, true, menu_width, menu_width);

		info.menu_array.add(new HomeMenuBean("1", getString(R.string.video_live_title),
				R.drawable.zhibo_black_60x60, R.drawable.zhibo_orange_60x60));
		info.menu_array.add(new HomeMenuBean("2", getString(R.string.video_live_notify),
				R.drawable.zbgg_black_60x60, R.drawable.zbgg_orange_60x60));
		info.menu_array.add(new HomeMenuBean("3", getString(R.string.video_live_mine),
				R.drawable.wode_black_60x60, R.drawable.wode_orange_60x60));
		menuAdapter.setMenuList(info.menu_array);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (liveTab != null)
			liveTab.destroy();
		if (notifyTab != null)
			notifyTab.destroy();
		if (mineTab != null)
			mineTab.destroy();
	}

	@Override
	protected boolean closeActivity(boolean isBack) {
		// The back action first closes the notice tab's popup, if it is showing, instead of
		// leaving. The method returns isBack in every branch.
		if (notifyTab != null && notifyTab.popupView.isShowing()) {
			notifyTab.popupView.dismiss();
		} else if (!isBack) {
			finish();
		}
		return isBack;
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.more:
			// 跳到搜索界面去
			Intent intent = new Intent(LiveActivity.this, SearchLiveActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRetry() {
	}

	/**
	 * 这里是真正取得数据后回调的函数
	 * 
	 * @param msg
	 */
	@Override
	public void handleCustomMessage(Message msg) {
		// Maps the starting page to its menu item. For example, with tab_pos 1, menuList entry 1
		// has id "2"; that id is parsed and selected while page 1 is shown.
		menuAdapter.setSelectedId(FormatUtils.parseInt(((HomeMenuBean) menuAdapter.menuList.get(info.tab_pos)).id));
		tabLayout.setToScreen(info.tab_pos);
		searchButton.setVisibility((info.tab_pos == 0) ? View.VISIBLE : View.GONE);
		// Only the starting tab loads here; the others load when their menu item is clicked.
		if (info.tab_pos == 0)
			liveTab.loadData();
		else if (info.tab_pos == 1)
			notifyTab.refreshData();
		else if (info.tab_pos == 2)
			mineTab.loadData();
		showState(0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only an OK result for request 1041 is handled, and it is forwarded to mineTab.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1041:
				if(mineTab != null){
					mineTab.onActivityResult(requestCode, resultCode, intent);
				}
				break;
			}
			break;
		}
	}
}
