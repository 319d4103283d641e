/*
 * Shows the detail page of one event. onCreate reads the event id and options from the launching
 * Intent, builds the tab strip and pager, and then calls onRetry, which starts an
 * EventDetailLoader that fills the shared eventInfo object and reports back through the handler.
 * handleCustomMessage picks the result by msg.what (0 load, 6 like, 7 subscribe, 29 menu) and
 * refreshes the bottom bar. Bottom-bar commands reach handleAction as numeric ids: 184 like, 185
 * share, 186 comment and 187 subscribe. loadTask, likeThread and subscribeThread also act as busy
 * flags: each is checked for null before a start and cleared when its result message arrives.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.event.adapter.EventDetailTabs;
import app.basetype.StateTabAdapter;
import app.basetype.StatisticsAdapter;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.bean.EventDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import app.comment.CommentPopup;
import detail.DetailBottomView;
import app.event.net.EventDetailLoader;
import app.report.task.ApplyReportThread;
import app.subscribe.task.PraiseTask;
import app.task.CollectSubscribeThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;

/**
 * 活动详情
 */
public class EventDetailActivity extends NetworkTipsBaseActivity {
	
	private final String TAG = EventDetailActivity.class.getSimpleName();
    MyScrollLayout tabLayout;
    /**
     * Visible width of the tab strip, used by scrollTabTo to centre the selected tab.
     */
    int tabBarWidth;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScrollView;
    StateTabAdapter tabManager;

    EventDetailTabs pagerAdapter;
    Thread subscribeThread;
    Thread likeThread;
    EventDetailLoader loadTask;
    EventDetailInfo eventInfo;
    String eventId;
    int otherType = 0;
    int projectId = 0;  //活动下项目
    int itemBar = 0;
    /**
     * Index of the page now shown, written by both tab taps and pager swipes; selectTab ignores a
     * tap on this index.
     */
    int currentTab = 0;
    private Thread loadThread;
    LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_linearview_rpic);
        setContentLayout(R.layout.view_pager);
        Intent intent = getIntent();
        eventInfo = new EventDetailInfo();
        eventId = intent.getStringExtra("id");
        otherType = intent.getIntExtra("other", 0);
        projectId = intent.getIntExtra("project_id", 0);
        itemBar = intent.getIntExtra("item_bar", 0);

        ((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.more_btn_v_gray_50x40);
        initViews(savedInstanceState);
        onRetry();
    }

    private void initViews(Bundle savedInstanceState) {
        tabLayout = (MyScrollLayout)findViewById(R.id.view_pager);
        // Screen width minus ten spacing units.
        tabBarWidth = AppState.screenWidth - spacing * 10;
        tabScrollView = (HorizontalScrollView)findViewById(R.id.scroll_tab);
        tabContainer = (LinearLayout)findViewById(R.id.tabPager);

        // A tap on a tab is routed to selectTab with the tab's position.
        tabManager = new StateTabAdapter(tabContainer, this, new ItemClickListener() {
            @Override
            public void onItemClick(int itemId, int position) {
                selectTab(position);
            }
        });
        tabManager.setDividerWithMargins(spacing * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabManager.setStyle(spacing, spacing * 56 / 10, R.style.textsize_51px, R.style.textsize_60px_bold, R.color.black_333333, R.color.red_FE5100, 0, 0);
        // The pager receives the same eventInfo instance that onRetry later hands to
        // EventDetailLoader, so its pages read the loaded fields in place.
        pagerAdapter = new EventDetailTabs(tabLayout, this, baseLayout, eventInfo, new StatisticsAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int itemId, int position) {
                handleAction(view, itemId);
            }
        });
        pagerAdapter.mallType = getIntent().getIntExtra("from_gfid", 0);
    }

    private void updateTabs() {
        // With no menu entries, the tab strip and pager keep their current state.
        if (eventInfo.menu_datas.size() == 0) {
            return;
        }
        tabContainer.removeAllViews();
        tabManager.selectedIndex = eventInfo.tab_pos;
        // The selected id is one more than the index, so tab_pos 0 gives id "1".
        tabManager.selectedId = String.valueOf(eventInfo.tab_pos + 1);
        tabManager.replaceItems(eventInfo.menu_datas, false);
        pagerAdapter.setItems(eventInfo.menu_datas);
        // On a swipe, the new page index is stored in both tab_pos and currentTab, and the page is
        // refreshed using the numeric id parsed from that tab's bean.
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                eventInfo.tab_pos = newScreen;
                currentTab = newScreen;
                int id = FormatUtils.parseInt(((SimpleBean) pagerAdapter.items.get(newScreen)).id);
                pagerAdapter.refreshTab(id);
            }
        });
        // currentTab is set before the jump, so a later tap on this same tab returns early in
        // selectTab.
        currentTab = eventInfo.tab_pos;
        tabLayout.setToScreen(eventInfo.tab_pos);
    }

    /**
     * Runs after a successful load: it rebuilds the tabs first and then binds the loaded data into
     * the info tab.
     */
    private void refreshPage() {
        updateTabs();
        pagerAdapter.eventInfoTab.bindData();
    }
    
    /**
     * Adds up the widths of all tabs before position, plus one divider each, and then subtracts
     * half of the bar space the tab leaves free, which centres it. Example: widths 100, 120, 80,
     * divider 20, bar 300, position 2: x = 120 + 140 = 260, minus (300 − 80) / 2 = 110, gives 150.
     * A negative x is clamped to 0.
     */
    private void scrollTabTo(int position) {
        int x = 0;
        for (int i=0; i<position; i++) {
            SimpleBean bean = eventInfo.menu_datas.get(i);
            x += bean.width + tabManager.dividerWidth;
        }
        SimpleBean bean = eventInfo.menu_datas.get(position);
        x = x - (tabBarWidth - bean.width) / 2;
        if (x < 0) {
            x = 0;
        }
        tabScrollView.scrollTo(x, 0);
    }

    @Override
    public void handleCustomMessage(Message msg) {
    	AppState.logEvent(TAG, msg.what + " activity_detail page=" + TAG);
        switch (msg.what) {
            // Load result. The dialog is closed and loadTask is cleared so onRetry can run again.
            // arg1 0 shows the content, −100 shows state 1, and any other value shows the delete
            // notice.
            case 0: //load data
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadTask = null;
                switch (msg.arg1) {
                    case 0: //success
                        showState(0);
                        refreshPage();
                        break;
                    case -100:
                        showState(1);
                        break;
                    default: //error
                        showDeleteNotice();
                        break;
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 != 0) {
                    showDeleteNotice();
                } else {
                    showState(1);
                }
                break;
            // arg1 0 marks the event subscribed and arg1 1 unsubscribed. The flag and count change
            // only when arg2 is 0. Bottom item 187 and the share popup are refreshed either way,
            // and subscribeThread is cleared so another toggle can start.
            case 7: //收藏/取消收藏
                switch (msg.arg1) {
                    case 0:
                        if (msg.arg2 == 0) {
                            eventInfo.subscribed = 1;
                            eventInfo.subscribes += 1;
                        }
                        break;
                    case 1:
                        if (msg.arg2 == 0) {
                            eventInfo.subscribed = 0;
                            eventInfo.subscribes -= 1;
                        }
                        break;
                }
                if (pagerAdapter.eventInfoTab != null) {
                    pagerAdapter.eventInfoTab.bottomView.refreshItem(187);
                }
                if (taskHelper != null) taskHelper.collect(eventInfo.subscribed);
                subscribeThread = null;
                break;
            case 6: //点赞
                if (msg.arg1 == 0) {
                    Bundle bundle = msg.getData();
                    int action = bundle.getInt("action");
                    int add = bundle.getInt("add");
                    int likedNum = bundle.getInt("liked_num");
                    // liked becomes 1 only when both action and add are 0. The count goes up when
                    // add is 1 or action is 0, otherwise down, and is then raised to liked_num if
                    // that is larger. Example: action 1, add 0, likes 5, liked_num 3 gives liked 0
                    // and likes 4.
                    eventInfo.liked = (action == 0 && add == 0) ? 1 : 0;
                    if (add == 1 || action == 0) {
                        eventInfo.likes ++;
                    } else {
                        eventInfo.likes --;
                    }
                    if (likedNum > eventInfo.likes) {
                        eventInfo.likes = likedNum;
                    }
                    if (pagerAdapter.eventInfoTab != null) {
                        pagerAdapter.eventInfoTab.bottomView.refreshItem(184);
                        if (add == 1 && pagerAdapter.eventInfoTab.bottomView.bottomMenu != null) {
                            pagerAdapter.eventInfoTab.bottomView.bottomMenu.stopCurveGif();
                        }
                    }
                }
                // Cleared whether or not the request succeeded, so the like button works again.
                likeThread = null;
                break;
            // arg1 1 starts the same subscribe toggle as command 187, unless one is already
            // running. arg1 2 opens the report screen with the report type parsed from the event.
            case 29: //菜单操作: 1 订阅, 2 举报
                if (msg.arg1 == 1) {
                    if (subscribeThread != null) {
                        return;
                    }
                    subscribeThread = new CollectSubscribeThread("2", eventInfo.id, eventInfo.subscribed, 0, 7, handler);
                    subscribeThread.start();
                } else if (msg.arg1 == 2) {
                    int reportType = FormatUtils.parseInt(((DetailBottomBean) eventInfo).report_type);
                    ApplyReportThread.startReportActivity(this, reportType, eventInfo.id, eventInfo.activity_title);
                }
                break;
        }
    }

    /**
     * Receives bottom-bar commands through the pager adapter's listener.
     */
    public void handleAction(View v, int cmd) {
        switch (cmd) {
            case 185: //分享
                // Sharing waits until the load has produced an id and a "pic" entry.
                if (eventInfo.id != null && eventInfo.map.get("pic") != null) {
                    if (taskHelper != null) taskHelper.dismissAll();
                    // One popup is created and then reused; an existing one is dismissed before it
                    // is shown again.
                    taskHelper = taskHelper == null ? new SharePopup(this, eventInfo.map, handler) : taskHelper;
                    // This entry point removes "collect", while the more button puts it with the
                    // subscribed state, so the same popup gets different parameters from each
                    // entry point.
                    eventInfo.map.remove("collect");
                    taskHelper.showWithParams(eventInfo.map);
                }
                break;
            case 186: //评论
                // The comment popup is created on first use and kept on the bottom view. Its
                // callback stores the new comment count and redraws the counters.
                if (pagerAdapter.eventInfoTab.bottomView.refresher == null) {
                	pagerAdapter.eventInfoTab.bottomView.refresher = new CommentPopup(this, baseLayout, ((DetailBottomBean) eventInfo).comment_type, eventInfo.id,
                			eventInfo.activity_title, pagerAdapter.eventInfoTab.inputMethodManager, dialog);
                    pagerAdapter.eventInfoTab.bottomView.refresher.setListener(new SelectCallback() {
                        @Override
                        public void onIndexSelected(int comment_num) {
                            eventInfo.comment_num = comment_num;
                            pagerAdapter.eventInfoTab.bottomView.updateCounts();
                        }
                    });
                }
                // The comment settings from eventInfo are applied on every open, not only when the
                // popup is created.
                pagerAdapter.eventInfoTab.bottomView.refresher.setCommentConfig(eventInfo.open_comments, eventInfo.comment_close_notice);
                pagerAdapter.eventInfoTab.bottomView.refresher.show();
                break;
            case 184:  //点赞
                // Taps are ignored while a like request is running; case 6 clears likeThread.
                if (likeThread != null) {
                    return;
                }
                likeThread = new PraiseTask("2", eventInfo.id, eventInfo.liked, 6, handler, 0);
                likeThread.start();
                break;
            case 187: //订阅
                // Needs a loaded id and no subscribe request in flight.
                if (eventInfo.id == null || subscribeThread != null) {
                    return;
                }
                subscribeThread = new CollectSubscribeThread("2", eventInfo.id, eventInfo.subscribed, 0, 7, handler);
                subscribeThread.start();
                break;
        }
    }

    /**
     * Swipes the pager to tab n and scrolls the strip so that tab is centred.
     */
    public void selectTab(int n) {
        if (currentTab == n) {
            return;
        }
        currentTab = n;
        tabLayout.snapToScreen(currentTab);
        scrollTabTo(currentTab);
    }

    @Override
    public void onRetry() {
        // Ignored while a load is running; the load-result message clears loadTask.
        if (loadTask != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        showStateWithMessage(2, "");
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadTask = new EventDetailLoader(eventId, eventInfo, handler, 0);
        loadTask.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter.eventInfoTab != null) {
            pagerAdapter.eventInfoTab.bannerPager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter.eventInfoTab != null) {
            pagerAdapter.eventInfoTab.bannerPager.pause();
        }
    }

    /**
     * Dismisses the popup, releases the tabs and interrupts a running loader before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (taskHelper != null) {
            taskHelper.dismissAll();
            taskHelper = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.releaseTabs();
        }
        if (loadTask != null && !loadTask.isInterrupted()) {
            loadTask.interrupt();
            loadTask = null;
        }
        if (layoutInflater != null) {
            layoutInflater = null;
        }
        if (loadThread != null) {
            loadThread = null;
        }

        super.onDestroy();
    }

    /**
     * Handles clicks on the header and club views, chosen by view id.
     */
    @Override
    public void LoginClick(View v) {
        switch(v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more:
            	// The menu needs a loaded event and an info tab; it passes the subscribed state as
            	// "collect".
            	if (eventInfo.id == null || pagerAdapter.eventInfoTab == null) {
                    return;
                }
                if (taskHelper != null) taskHelper.dismissAll();
                taskHelper = taskHelper == null ? new SharePopup(this, eventInfo.map, handler) : taskHelper;
                eventInfo.map.put("collect", String.valueOf(eventInfo.subscribed));
                taskHelper.showWithParams(eventInfo.map);
                break;
            case R.id.club_logo:
            case R.id.club_name:
            	// After the double-click guard, a loaded event opens ClubDetailActivity with the
            	// event's club id and name.
            	if(isDoubleClick()){
            		return;
            	}
            	if(eventInfo.id == null){
            		return;
            	}
            	Intent intents = new Intent();
            	intents.putExtra("club_id", eventInfo.activity_club_id);
            	intents.putExtra("club_name", eventInfo.activity_club_name);
				intents.setClass(this, ClubDetailActivity.class);
				startActivity(intents);
            	break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 1021 is checked before the null-data test because it only reloads the sign-up projects
        // and reads nothing from data.
        if (requestCode == 1021) {
        	if (pagerAdapter.signUpTab != null) {
        		pagerAdapter.signUpTab.loadProjects();
			}
        }
        if (data == null) {
            return;
        }
        // 1016 passes a returned address to the mall tab, if there is one.
        if (requestCode == 1016) {
            if (data.getParcelableExtra("address") != null) {
                if (pagerAdapter.mallTab != null)
                pagerAdapter.mallTab.setAddress(
                        (MallAddressInfo)data.getParcelableExtra("address"));
            }
        } else if (requestCode == 1045
                || requestCode == 1003
                || requestCode == 1004
                || requestCode == 1005) {
            // These request codes are forwarded to the comment popup when the whole chain exists.
            if (pagerAdapter.eventInfoTab != null && pagerAdapter.eventInfoTab.bottomView != null
            		&& pagerAdapter.eventInfoTab.bottomView.refresher != null) {
            	pagerAdapter.eventInfoTab.bottomView.refresher.onActivityResult(requestCode, data);
            }
        } else if (requestCode == 1047) {
            // 1047 adds the returned share count to share_num, or 1 when the extra is missing.
            int num = data.getIntExtra("num", 1);
            eventInfo.share_num += num;
            pagerAdapter.eventInfoTab.bottomView.updateCounts();
        }
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		hideKeyboardOnTouch = false;
		// On each touch-down, the view under the finger is found. If the comment popup exists and
		// does not claim the touch, the keyboard is hidden using that view's window token.
		if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN ) {
		    View v = TouchTargetFinder.findTouchTarget(this, (int) ev.getX(), (int) ev.getY());
		    if (v != null && pagerAdapter.eventInfoTab != null) {
		    	DetailBottomView presenter = pagerAdapter.eventInfoTab.bottomView;
		    	if (presenter != null && presenter.refresher != null) {
		    	    if (!presenter.refresher.shouldInterceptTouch(v, ev)) {
		    	        presenter.refresher.hideKeyboard(v.getWindowToken());
		    	    }
		    	}
		    }
		}
		
		return super.dispatchTouchEvent(ev);
	}
}
