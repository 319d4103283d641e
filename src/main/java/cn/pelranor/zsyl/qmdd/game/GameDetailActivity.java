/*
 * Shows one game's detail page. onCreate reads the game id and flags from the launching intent,
 * builds the tab strip and pager around the shared detailInfo, then calls onRetry to start a
 * GameDetailLoader whose result comes back to handleCustomMessage as message 0. On success,
 * reloadData builds the tabs and binds the info tab. Other codes carry like results (6), subscribe
 * results (7) and popup menu actions (29). Loading, liking and subscribing each keep their running
 * thread in a field that is cleared when its result message arrives, so a repeat tap while that
 * thread is running is ignored.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.base.StreamCallback;
import app.basetype.StateTabAdapter;
import app.basetype.StatisticsAdapter;
import app.comment.CommentPopup;
import app.game2.GameDetailTabs;
import app.game3.GameDetailLoader;
import app.report.task.ApplyReportThread;
import app.subscribe.task.PraiseTask;
import app.task.CollectSubscribeThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

public class GameDetailActivity extends NetworkTipsBaseActivity {
	/**
	 * Holds the live instance from onCreate until onDestroy clears it.
	 */
	public static StreamCallback current = null;
	private final String TAG = GameDetailActivity.class.getSimpleName();
	MyScrollLayout tabLayout;
	StateTabAdapter tabHelper;
	GameDetailTabs pager;
	LayoutInflater inflater2;
	GameDetailLoader requestThread;
	String gameId;
	/**
	 * The same object is handed to the loader and to GameDetailTabs, so counts changed here are
	 * what the tabs redraw.
	 */
	GameDetailInfo detailInfo = new GameDetailInfo();
	int other = 0;
	int projectId = 0;
	int itemBar = 0;
	int currentTab = 0;
	Thread subscribeThread, likeThread;
	private LinearLayout tabContainer;
	private HorizontalScrollView tabScrollView;
	private Thread infoThread;
	/**
	 * Visible width of the tab strip, screen width minus ten spacings; scrollTabTo uses it to
	 * centre a tab.
	 */
	int tabWidth;

	@Override
	public void handleCustomMessage(Message myMessage) {
		AppState.logEvent(TAG, myMessage.what+" game_detail page="+TAG);
		switch (myMessage.what) {
		// Load result: arg1 -100 shows state 1 without building tabs, any other nonzero arg1 is an
		// error code with an optional text in obj, and only 0 builds the tabs. requestThread is
		// cleared first so onRetry can start again.
		case 0:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			requestThread = null;
			if (myMessage.arg1 == -100)
				showState(1);
			else if (myMessage.arg1 != 0)
				showErrorState(myMessage.arg1, myMessage.obj != null ? myMessage.obj.toString() : "");
			else {
				showState(0);
				reloadData();
			}
			break;
		case 6: // 点赞数更新
			switch (myMessage.arg1) {
			case 0:// 點贊
			{
				Bundle bundle = myMessage.getData();
				int liked = bundle.getInt("action");
				int add = bundle.getInt("add");
				int t = bundle.getInt("liked_num");
				// Worked case: with action 0 and add 0 the page becomes liked and likes goes up by
				// one; with action 1 and add 0 it becomes unliked and likes goes down by one; add
				// 1 always marks it unliked and adds one.
				detailInfo.liked = (add == 0 && liked == 0) ? 1 : 0;
				detailInfo.likes += (add == 1 || liked == 0) ? 1 : -1;
				// The server's liked_num wins when it is higher than the local count, so the shown
				// total never falls below it.
				if (t > detailInfo.likes)
					detailInfo.likes = t;
				if(pager.gameInfoTab != null){
					// 184 is the like item's id, the same one onBottomAction dispatches on.
					pager.gameInfoTab.bottomDetail.refreshItem(184);
					if(add==1){
						StatisticsAdapter adapter = pager.gameInfoTab.bottomDetail.bottomMenu;
						if(adapter != null){
							adapter.stopCurveGif();
						}
					}
				}
			}
				break;
			}
			// Cleared for every arg1, so a failed like still lets the next tap through.
			likeThread = null;
			break;
		case 1:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (myMessage.arg1 == 0)
				showState(1);
			else
				showErrorState(myMessage.arg1, myMessage.obj != null ? myMessage.obj.toString() : "");
			break;
		case 29:
			switch (myMessage.arg1) {
			case 1:
				// Returns from the whole handler while a subscribe request is still running.
				if(subscribeThread!=null) return;// 下载中，不再下载	
				subscribeThread = new CollectSubscribeThread("1", detailInfo.id, detailInfo.subscribed, 0, 7, handler);
            	subscribeThread.start();
				break;
			case 2:// 举报
				ApplyReportThread.startReportActivity(this,FormatUtils.parseInt(detailInfo.report_type),detailInfo.id,detailInfo.game_title);
				break;
			}
			break;
		// Subscribe result: arg1 0 is follow and 1 is unfollow, and the flag and count change only
		// when arg2 is 0. The bottom item and the share popup's collect state are refreshed and
		// subscribeThread is released in every case.
		case 7:
			switch (myMessage.arg1) {
			case 0:// 收藏/关注
				if (myMessage.arg2 == 0) {
					detailInfo.subscribed = 1;
					detailInfo.subscribes++;
				}
				break;
			case 1:// 取消收藏/关注
				if (myMessage.arg2 == 0) {
					detailInfo.subscribed = 0;
					detailInfo.subscribes--;
				}
				break;
			}
			if(pager.gameInfoTab != null){
				pager.gameInfoTab.bottomDetail.refreshItem(187);
			}
			if (taskHelper != null) {
				taskHelper.collect(detailInfo.subscribed);
			}
			subscribeThread = null;
			break;
		}
	}

	@Override
	public void onRetry() {
		// A load is already running; its message 0 clears requestThread.
		if (requestThread != null)
			return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		showStateWithMessage(2,"");
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		requestThread = new GameDetailLoader(gameId,detailInfo,handler,0);
        requestThread.start();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.club_logo:
		case R.id.club_name:// 点击社团图标
			// id stays null until a load has filled detailInfo, so taps before that do nothing.
			if(detailInfo.id==null)
				return;
			Intent intent = new Intent();
			intent.putExtra("club_id", detailInfo.game_club_id);
			intent.putExtra("club_name", detailInfo.game_club_name);
			intent.setClass(this, ClubDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.more://活动分享操作
			if(detailInfo.id==null || pager.gameInfoTab == null)
				return;
			// Any open popup is dismissed and the popup is built only once, then reused. "collect"
			// is put into the map so this menu shows the current follow state; the bottom share
			// button removes it instead.
			if (taskHelper != null) {
				taskHelper.dismissAll();
			}
			if (taskHelper == null)
				taskHelper = new SharePopup(this, detailInfo.map, handler);
			detailInfo.map.put("collect", String.valueOf(detailInfo.subscribed));
            taskHelper.showWithParams(detailInfo.map);
			break;
		case R.id.back://返回
			closeActivity(false);
			break;
		}
	}
	
	private void initViews(Bundle savedInstanceState) {
		tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
		tabWidth = AppState.screenWidth - spacing * 10;
		tabScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		tabContainer = (LinearLayout) findViewById(R.id.tabPager);
		tabHelper = new StateTabAdapter(tabContainer,this, new ItemClickListener() {

			@Override
			public void onItemClick(int v, int pos) {
				onTabSelected(pos);
			}
		});
		tabHelper.setDividerWithMargins(spacing * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
		tabHelper.setStyle(spacing, spacing*56/10, R.style.textsize_51px, R.style.textsize_60px_bold, R.color.black_333333,R.color.red_FE5100, 0, 0);
		
		pager = new GameDetailTabs(tabLayout, this,savedInstanceState, baseLayout,detailInfo, new StatisticsAdapter.OnItemActionListener() {
				@Override
				public void onItemClick(View view, int pos, int resId) {
					//和底部确定什么栏目
					onBottomAction(view, pos);
				}
			});
		pager.mallType = getIntent().getIntExtra( "from_gfid", 0 );
	}

	// 插入标签
	private void initTabs() {
		// With no menu entries there is nothing to build, and the old tabs stay.
		if (detailInfo.menu_datas.size() == 0)
			return;
		tabContainer.removeAllViews();
		tabHelper.selectedIndex = detailInfo.tab_pos;
		// selectedId is one more than the index, e.g. tab_pos 0 gives "1".
		tabHelper.selectedId = String.valueOf(detailInfo.tab_pos + 1);
		tabHelper.replaceItems(detailInfo.menu_datas, false);
		// 设置主分页
		pager.setTabs(detailInfo.menu_datas);
		
		tabLayout.addOnScreenChangeListener(new SizeChangeListener() {

			@Override
			public void onSizeChanged(int oldScreen, int newScreen) {

				// newScreen is the page index. It is saved so the same tab is restored, and it is mapped
				// to that tab's id for refreshing.
				detailInfo.tab_pos = newScreen;
				currentTab = newScreen;
				pager.refreshTab(FormatUtils.parseInt(((SimpleBean) pager.tabItems.get(newScreen)).id));
			}
		});
		// Set before setToScreen so that onTabSelected treats the restored tab as already current.
		currentTab = detailInfo.tab_pos;
		tabLayout.setToScreen(detailInfo.tab_pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// gameInfoTab is null until the tabs exist, which is also why onPause checks it.
		if( pager.gameInfoTab != null )
			pager.gameInfoTab.banner.resume();
	}
	
	// 确保正常加载完毕后再显示tab
	private void reloadData() {
		initTabs();
		// Runs only after a successful load, so the tabs exist before the info tab binds its data.
		pager.gameInfoTab.bindData();
	}

	@Override
	protected void onDestroy() {
		// The static reference is dropped first so nothing reaches this page while it is being
		// torn down.
		current = null;
		if (taskHelper != null) {
			taskHelper.dismissAll();
			taskHelper = null;
		}
		if (pager != null) {
			pager.releaseTabs();
			
		}
		if (requestThread != null && !requestThread.isInterrupted()) {
			requestThread.interrupt();
			requestThread = null;
		}
		if (inflater2 != null) {
			inflater2 = null;
		}
		if (infoThread != null) {
			infoThread = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(pager.gameInfoTab != null)
			pager.gameInfoTab.banner.pause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		addHeadView(R.layout.header_linearview_rpic);
		setContentLayout(R.layout.view_pager);
		Intent intent = getIntent();
		gameId = intent.getStringExtra("game_id");
		other = intent.getIntExtra("other", 0);
		projectId = intent.getIntExtra("project_id", 0);
		itemBar = intent.getIntExtra("item_bar", 0);
		((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.more_btn_v_gray_50x40);
		initViews(savedInstanceState);
		onRetry();// 加载游戏信息
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. 1021 needs no data, while the cases below return
		// early when data is null.
		if(resultCode!=RESULT_OK) return;
		switch (requestCode) {
		case 1021:
			if( pager.gameTab != null )
				pager.gameTab.loadProjects();
			break;
		}

		if (data == null)
			return;			
		
		switch (requestCode) {
		case 1047:// 分享次数
			// A missing "num" counts as one share.
			int all = data.getIntExtra("num", 1);
			detailInfo.share_num+=all;
			pager.gameInfoTab.bottomDetail.updateCounts();
			break;
		case 1045:
		case 1003:
		case 1004:
		case 1005:
			GameDetailHeaderView tabView = pager.gameInfoTab;
			if(tabView != null && tabView.bottomDetail != null
				&& tabView.bottomDetail.refresher != null){
				tabView.bottomDetail.refresher.onActivityResult(requestCode,data);
			}
			break;
		case 1016://添加地址
			if(data.getParcelableExtra( "address" ) != null){
				if(pager.mallTab != null)
					pager.mallTab.setAddress((MallAddressInfo) data.getParcelableExtra( "address" ));
			}

			break;
		}
	}	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Set to false on every event; on a finger down the keyboard is hidden here instead,
		// unless the comment popup claims the touched view.
		hideKeyboardOnTouch = false;
		if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View target = TouchTargetFinder.findTouchTarget(this, (int) ev.getX(), (int) ev.getY());
			if (target != null && pager.gameInfoTab != null
					&& pager.gameInfoTab.bottomDetail != null
					&& pager.gameInfoTab.bottomDetail.refresher != null) {
				if (!pager.gameInfoTab.bottomDetail.refresher.shouldInterceptTouch(target, ev)) {
					pager.gameInfoTab.bottomDetail.refresher.hideKeyboard(target.getWindowToken());
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onText(String txt) {
		// Text is forwarded only when the battle tab and its arrange view exist.
		if(txt != null && pager != null && pager.gameBattleTab != null && pager.gameBattleTab.arrangeView != null){
			pager.gameBattleTab.arrangeView.onGameSelected(txt);
		}
	}

	public void onBottomAction(View view, int id) {
		switch(id){
		case 185:// 分享
			// Sharing needs a loaded id and a "pic" entry in the share map.
			if(detailInfo.id==null || detailInfo.map.get("pic") == null)
				return;
			if (taskHelper != null)
				taskHelper.dismissAll();
			if (taskHelper == null)
				taskHelper = new SharePopup(this, detailInfo.map, handler);
			detailInfo.map.remove("collect");
            taskHelper.showWithParams(detailInfo.map);
			break;
		case 186:// 评论
			GameDetailHeaderView tabView = pager.gameInfoTab;
			// The comment popup is created on first use and kept on the bottom view. Its callback
			// writes the new comment count back into detailInfo and redraws the counts.
			if(tabView.bottomDetail.refresher==null){
				tabView.bottomDetail.refresher = new CommentPopup(this,baseLayout,detailInfo.comment_type, detailInfo.id,detailInfo.game_title,tabView.inputManager, dialog);
				pager.gameInfoTab.bottomDetail.refresher.setListener(new SelectCallback() {

					@Override
					public void onIndexSelected(int v) {
						detailInfo.comment_num = v;
						pager.gameInfoTab.bottomDetail.updateCounts();
					}
				});
			}
			pager.gameInfoTab.bottomDetail.refresher.setCommentConfig(detailInfo.open_comments,detailInfo.comment_close_notice);
			pager.gameInfoTab.bottomDetail.refresher.show();//显示留言框
			break;
		case 187:// 关注
				// Skipped before the load finishes or while a subscribe request is running; the
				// result comes back as message 7.
				if(detailInfo.id==null || subscribeThread!=null)// 下载中，不再下载
					return;
				subscribeThread = new CollectSubscribeThread("1", detailInfo.id, detailInfo.subscribed, 0, 7, handler);
            	subscribeThread.start();
			break;
		case 184:// 点赞
			if(likeThread!=null) return;// 下载中，不再下载
			// The current liked flag is sent so the task knows which way to toggle; its result
			// comes back as message 6.
			likeThread = new PraiseTask("1", detailInfo.id,detailInfo.liked, 6,handler,0);
			likeThread.start();
			break;
		}
	}

	public void onTabSelected(int position) {
		// Tapping the tab that is already shown does nothing.
		if(currentTab == position)
			return;
        currentTab = position;
		// snapToScreen tells the page listener, which loads the tab's page.
		tabLayout.snapToScreen(position);
        scrollTabTo(currentTab);
	}

    /**
     * Sums the widths plus dividers of the tabs before position, then subtracts half the spare
     * width so the tab sits mid-strip. Example: widths 100, 120, 90, divider 10, tabWidth 300,
     * position 2: left = 110 + 130 = 240, padding = (300 - 90) / 2 = 105, so the strip scrolls to
     * 135. Early tabs clamp to 0.
     */
    private void scrollTabTo(int position) {
        int left = 0;
        for (int i = 0; i < position; i++) {
            left += detailInfo.menu_datas.get(i).width + tabHelper.dividerWidth;
        }
        int padding = (tabWidth - detailInfo.menu_datas.get(position).width) / 2;
        left -= padding;
        if (left < 0) {
            left = 0;
        }
        tabScrollView.scrollTo(left, 0);
    }
}
