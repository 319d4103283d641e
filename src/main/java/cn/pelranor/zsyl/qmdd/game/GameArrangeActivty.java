/*
 * Shows a game's arrangement in two tabs, schedule and battle, over a MyScrollLayout pager.
 * onCreate stores game_id in the shared GameArrangeInfo, sets the title, registers the tab titles
 * and calls onRetry, which starts an ArrangeDataTask thread that reports back through the handler.
 * Message 0 builds the tab strip and both fragments once, and both fragments share arrangeInfo.
 * Message 1 carries a pushed JSON event that updates the score and game-over state of one battle
 * row. The static instance exposes the live activity as an ActivityHost and is cleared when the
 * activity goes away.
 */
package cn.pelranor.zsyl.qmdd.game;

import app.text.FormatUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.TabViewHolder;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.base.ActivityHost;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.game.task.ArrangeDataTask;
import cn.pelranor.zsyl.qmdd.game.adapter.BattleViewHolder;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrangeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.ArrayList;

public class GameArrangeActivty extends NetworkTipsBaseActivity implements ActivityHost {
	
	private final String tag = GameArrangeActivty.class.getSimpleName();
	/**
	 * Set in onCreate and nulled in onDestroy and on a 1021 result, so readers must expect null.
	 */
	public static ActivityHost instance;
	
    MyScrollLayout viewPager;
    HorizontalScrollView tabScroll;
    LinearLayout tabContainer;
    /**
     * Width of one tab, computed in initTabContent from the screen width.
     */
    int tabWidth;
    int activeColor, inactiveColor;

    ScheduleListFragment scheduleView;
    BattleListFragment battleView;
    
    ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Selected tab index: 0 is schedule, 1 battle; it also indexes tabContainer children and pager
     * screens.
     */
    int currentTab = 0;
    
    Thread loadThread;
    
    /**
     * The same object goes to ArrangeDataTask and both fragments; handleCustomMessage reads
     * battle_info.game_data_id from it.
     */
    GameArrangeInfo arrangeInfo = new GameArrangeInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.view_pager);
        
        AppState.currentPageTag = tag;
        
		Intent intent = getIntent();	
		arrangeInfo.game_id = intent.getStringExtra("game_id");
		String title = intent.getStringExtra("title");
		
		TextView text = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		// A missing or empty title extra falls back to the default arrangement title.
		if (FormatUtils.nullToEmpty(title).length() == 0) {
			text.setText(R.string.game_arrange_title);
		}
		else {
			text.setText(title);
		}
		
		initTabs();
		
		showState(0);
		
		// Loading starts at once; the tabs are only built when the task posts message 0.
		onRetry();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only records titles and finds the pager; tab views and fragments wait for loaded data. The
	 * screen-change listener does nothing, so page switches come from tab taps.
	 */
	private void initTabs() {
		tabContainer = (LinearLayout) findViewById(R.id.tabPager);
		tabTitles.add(getString(R.string.game_arrange_schedule));
		tabTitles.add(getString(R.string.game_arrange_battle));
        viewPager = (MyScrollLayout) findViewById(R.id.view_pager);
        viewPager.addOnScreenChangeListener(new SizeChangeListener() {
			
			@Override
			public void onSizeChanged(int old_screen, int current_screen) {
			}
		});
	}
	
	private void initTabContent() {
		int tabCount = tabTitles.size();
		// A child count equal to the title count means the tabs already exist, so a repeated
		// message 0 after a retry adds no duplicate tabs or pages.
		if (tabContainer != null && tabContainer.getChildCount() == tabCount)
			return;
		// The cast applies before the multiplication, so a screenScale of 2.75 gives 2 * 3 = 6 px
		// for the underline.
		int height = (int) AppState.screenScale * 3;
		// At most four tabs share the screen width; more widen the container past the screen for
		// scrolling. Two tabs on a 1080 px screen get 540 px each.
		int count = tabCount <= 4? tabCount : 4;
		tabWidth = AppState.screenWidth / count;
	    tabScroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		tabContainer.setLayoutParams(new FrameLayout.LayoutParams(tabWidth * tabCount, FrameLayout.LayoutParams.WRAP_CONTENT));
		tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		inactiveColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.dark_line);
		for (int i = 0; i < tabCount; i++) {
			TabViewHolder holder = new TabViewHolder();
			View view = inflater.inflate(R.layout.game_detail_tab_item, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.titleView = (TextView) view.findViewById(cn.pelranor.zsyl.R.id.title);
			holder.lineView = (ImageView) view.findViewById(R.id.line);
			view.setTag(holder);
			String title = tabTitles.get(i);
			holder.titleView.setText(title);
			holder.lineView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, height));
			holder.lineView.setBackgroundColor(currentTab == i? activeColor : inactiveColor);
			// Index 0 gets the schedule fragment and every other index the battle fragment; pages
			// are added in tab order so setToScreen(index) shows the matching page.
			if (i == 0) {
				scheduleView = new ScheduleListFragment(this, R.layout.edit_list_refresh_scrollview, arrangeInfo);
				viewPager.addView(scheduleView.getContentView());
			}
			else {
				battleView = new BattleListFragment(this, R.layout.edit_list_refresh_scrollview, arrangeInfo, chatPicService);
				viewPager.addView(battleView.getContentView());
			}
			final int index = i;
			LinearLayout tabItem = (LinearLayout) view.findViewById(R.id.game_detail_tab_item);
			tabItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the selected tab does nothing; otherwise the underline colours are
					// swapped through the holders, the new fragment refreshes, then the pager
					// scrolls.
					if (currentTab == index)
						return;
					TabViewHolder holder1 = (TabViewHolder) tabContainer.getChildAt(currentTab).getTag();
					holder1.lineView.setBackgroundColor(inactiveColor);
					TabViewHolder holder2 = (TabViewHolder) tabContainer.getChildAt(index).getTag();
					holder2.lineView.setBackgroundColor(activeColor);
					currentTab = index;
					//设置加载状态
					if (currentTab == 0) {
						scheduleView.refresh();
					}
					else {
						battleView.refresh();
					}
					viewPager.setToScreen(index);
				}
			});
			tabContainer.addView(view);
		}
		//第一次显示日程界面
		scheduleView.refresh();
	}
	
	@Override
	public void onRetry() {
		// Any earlier dialog is dismissed first so only one wait dialog shows; each call starts a
		// new load thread.
		if (dialog != null) {
    		dialog.dismiss();
    		dialog = null;
    	}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		loadThread = new ArrangeDataTask(this, arrangeInfo, handler, 0);
		loadThread.start();
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		// Message 0 ends loading: the wait dialog closes and the tabs are built.
		case 0:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			initTabContent();
			break;
		case 1:
			// Events arriving before the battle tab exists are dropped.
			if (msg.obj == null || battleView == null)
				return;
			JSONObject json = JsonBeanUtil.parseJsonObject(msg.obj.toString());
			int type = JsonBeanUtil.getInt(json, "type");
			String gfid = JsonBeanUtil.getString(json, "r_gfid");
			// Only events of type 44 whose r_gfid equals the current battle's game_data_id are
			// applied.
			if (!gfid.equals(arrangeInfo.battle_info.game_data_id) || type != 44)
				return;
			String dataStr = JsonBeanUtil.getString(json, "data");
			JSONObject data = JsonBeanUtil.parseJsonObject(dataStr);
			String code = JsonBeanUtil.getString(data, "matches_code");
			JsonBeanUtil.getString(data, "sign_no");
			String score = JsonBeanUtil.getString(data, "show_score");
			String game_over = JsonBeanUtil.getString(data, "game_over");
			String game_over_name = JsonBeanUtil.getString(data, "game_over_name");
			AppState.logEvent(tag + "_" + code, msg.obj.toString());
			// Holders are keyed by matches_code; teamIndex -1 means the score belongs to the item
			// itself, any other value to that entry of item.team.
			BattleViewHolder battleHolder = battleView.adapter.holders.get(code);
			if (battleHolder != null) {
				AppState.logEvent(tag + "_s", msg.obj.toString());
				battleHolder.scoreView.setText(HtmlUtils.fromHtml(score));
				// An empty score hides the score view.
				battleHolder.scoreView.setVisibility(score.length() == 0? View.GONE : View.VISIBLE);
				if (battleHolder.teamIndex == -1) {
					battleView.adapter.items.get(battleHolder.position).show_score = score;
				}
				else {
					battleView.adapter.items.get(battleHolder.position).team.get(battleHolder.teamIndex).show_score = score;
				}
				AppState.logEvent(tag + "_game_over", game_over + "----" + battleView.adapter.items.get(battleHolder.position).game_over);
				// game_over is applied only when it parses above zero and differs from the stored
				// value; stored "0" with incoming "2" updates and redraws the row, incoming "0" is
				// ignored.
				if (FormatUtils.parseInt(game_over) > 0 && !battleView.adapter.items.get(battleHolder.position).game_over.equals(game_over)) {
					battleView.adapter.items.get(battleHolder.position).game_over = game_over;
					battleView.adapter.items.get(battleHolder.position).game_over_name = game_over_name;
					battleView.adapter.updateItem(battleHolder.position);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMessageReceived(String message) {
		// The message argument is unused; this fixed Base64 text is decoded and posted as message
		// 1, so handleCustomMessage handles it on the handler's thread.
		final String s = "eyJhY3Rpb24iOiJtc2dfcmVjZWl2ZSIsInNfZ2ZpZCI6MTM5MCwic19nZmFjY291bnQiOjMzNDY4Miwic19nIjoyNCwicl9nZmlkIjoxMzY2LCJyX2dmYWNjb3VudCI6MCwidHlwZSI6NDQsImRhdGEiOiJleUpuWVcxbFgyUmhkR0ZmYVdRaU9pSXhNelkySWl3aWJXRjBZMmhsYzE5amIyUmxJam9pVkZRd01VRXdNeUlzSW1kaGJXVmZiM1psY2lJNklqa3dNU0lzSW1kaGJXVmZiM1psY2w5dVlXMWxJam9pWEhVMlltUTBYSFU0WkRWaVhIVTBaVEprSWl3aWMyaHZkMTl6WTI5eVpTSTZJaVpzZER0bWIyNTBKbWQwT3lac2REdG1iMjUwSm1kME95Wm5kRHNtWjNRN0lEQW1JekUyTURzbUl6RTJNRHNtSXpFMk1Ec21JekUyTURzd0pteDBPMXd2Wm05dWRDWm5kRHNtYkhRN1ptOXVkQ1puZERzbUl6RTJNRHNtSXpFMk1Ec21JekUyTURzbUl6RTJNRHNvTlNrbUl6RTJNRHNtSXpFMk1Ec21JekUyTURzbUl6RTJNRHNtYkhRN1hDOW1iMjUwSm1kME95WnNkRHRtYjI1MEptZDBPekFtSXpFMk1Ec21JekUyTURzbUl6RTJNRHNtSXpFMk1Ec3dKbXgwTzF3dlptOXVkQ1puZERzbWJIUTdabTl1ZENabmREc21JekUyTURzbUl6RTJNRHNtSXpFMk1Ec21JekUyTURzbUl6RTJNRHNtYkhRN1hDOW1iMjUwSm1kME95WnNkRHRjTDJadmJuUW1aM1E3SW4wPSJ9";
		String content = TextHelper.decodeBase64(s);
		handler.sendMessage(handler.obtainMessage(1, content));
	}
	
	@Override
	protected boolean closeActivity(boolean isButton) {
		// The caller always receives RESULT_OK; the return value follows isButton as in the other
		// screens.
		setResult(RESULT_OK);
		if(!isButton){
			finish();
		}
		return isButton;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1021 is acted on here; other results are ignored.
		if (requestCode == 1021) {
			if (requestCode != 1012) {
				// instance is cleared before finishing so the static reference does not outlive
				// the screen.
				instance = null;
				setResult(RESULT_OK);
				finish();
			}
			else {
				onRetry();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the static reference so the destroyed activity is no longer reachable through
		// instance.
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
