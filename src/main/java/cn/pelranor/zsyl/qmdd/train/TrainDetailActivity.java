/*
 * Shows one training entry's detail screen. onCreate reads the entry id and other extras from the
 * Intent, builds the tab strip and panels, then onRetry starts a TrainDetailTask that fills the
 * shared detailInfo in place and replies through the handler. handleCustomMessage picks the page
 * state from that reply and, on success, builds the tabs and header from detailInfo. Bottom-bar
 * clicks from the panels reach onBottomAction, which starts like and collect tasks whose replies
 * (what 6 and 7) adjust the counts in detailInfo and redraw the matching bottom item. The thread
 * fields act as in-flight guards: each is set when its task starts and cleared in its reply
 * branch, so a repeated tap while one runs is ignored.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.basetype.StateTabAdapter;
import app.basetype.StatisticsAdapter;
import app.comment.CommentPopup;
import app.report.task.ApplyReportThread;
import app.subscribe.task.PraiseTask;
import app.task.CollectSubscribeThread;
import app.text.FormatUtils;
import app.train.TrainProjectPage;
import app.train.task.TrainDetailTask;
import app.train.ui.TrainDetailPanels;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;
import detail.DetailBottomView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.train.bean.TrainDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

public class TrainDetailActivity extends NetworkTipsBaseActivity {
    private final String tag = TrainDetailActivity.class.getSimpleName();
    /**
     * 进入来源
     */
    int fromGfid;
    /**
     * 开班单位数据ID
     */
    String trainId;
    /**
     * 子项目的id
     */
    int projectId = 0;
    int itemBar = 0;

    int pendingFlag = 0;
    /**
     * 界面数据
     */
    TrainDetailInfo detailInfo = new TrainDetailInfo();

    private HorizontalScrollView scrollTab;
    MyScrollLayout tabLayout;
    private LinearLayout tabPager;
    StateTabAdapter tabController;
    /**
     * Holds the panels paged inside tabLayout; trainPanel, projectPanel and mallPanel are read
     * from it and null-checked before use in most handlers.
     */
    TrainDetailPanels contentController;
    int tabWidth;
    LayoutInflater inflater5;
    /**
     * 数据加载线程
     */
    TrainDetailTask detailThread;
    private Thread dataThread;
    /**
     * 收藏操作线程
     */
    Thread subscribeThread;
    /**
     * 感兴趣操作线程
     */
    Thread likeThread;

    /**
     * Rebuilds the tab strip from detailInfo.menu_datas and reselects the saved tab_pos; an empty
     * menu list returns early and leaves the current tabs as they are.
     */
    private void setupTabs() {
        if (detailInfo.menu_datas.size() == 0) return;

        tabPager.removeAllViews();

        int pos = detailInfo.tab_pos;
        // Positions are zero-based while tab ids are one-based: tab_pos 2 selects index 2 with id
        // "3".
        tabController.selectedIndex = pos;
        tabController.selectedId = String.valueOf(pos + 1);

        tabController.replaceItems(detailInfo.menu_datas, false);
        contentController.setItems(detailInfo.menu_datas);
        // Each page change writes the new position back into tab_pos, so a later reload reselects
        // it, and refreshes the panel keyed by that page's SimpleBean id parsed as an int.
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int old_screen, int current_screen) {
                detailInfo.tab_pos = current_screen;
                contentController.refreshPanel(FormatUtils.parseInt(((SimpleBean) contentController.items.get(current_screen)).id));
            }
        });
        tabLayout.setToScreen(pos);
    }

    /**
     * 初始化界面
     *
     * @param savedInstanceState
     */
    private void initViews(Bundle savedInstanceState) {
        tabLayout = findViewById(R.id.view_pager);
        tabWidth = AppState.screenWidth - spacing * 10;
        scrollTab = findViewById(R.id.scroll_tab);
        tabPager = findViewById(R.id.tabPager);
        // A tab click passes the tab's id to scrollToTab, which uses it as the page index.
        tabController = new StateTabAdapter(tabPager, this, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int id) {
                scrollToTab(id);
            }
        });
        tabController.setDividerWithMargins(spacing * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabController.setStyle(spacing, spacing * 56 / 10,
                R.style.textsize_51px, R.style.textsize_60px_bold,
                R.color.black_333333, R.color.red_FE5100,
                0, 0);


        // Item actions from any panel land in onBottomAction, where the position argument is an
        // action code (184 to 187) rather than a list index.
        contentController = new TrainDetailPanels(tabLayout, this, baseLayout, detailInfo, new StatisticsAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v, int position, int viewType) {
                onBottomAction(v, position);
            }
        });
        // The entry source read from the Intent is handed to the panels as their mall type.
        contentController.mallType = fromGfid;
    }

    /**
     * 显示内容
     */
    private void showContent() {
        // Runs after each successful load: tabs are built first, then the header panel fills its
        // views from detailInfo.
        setupTabs();

        contentController.trainPanel.fillViews();
    }

    @Override
    public void LoginClick(View v) {
        // The club and more actions do nothing until a load has set detailInfo.id.
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.club_logo:
            case R.id.club_name: {
                if (null == detailInfo.id) {
                    return;
                }
                // Opens the club screen with the club id and name taken from the loaded detail.
                Intent intent = new Intent();
                intent.putExtra("club_id", detailInfo.train_clubid);
                intent.putExtra("club_name", detailInfo.train_club_name);
                intent.setClass(this, ClubDetailActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.more: {
                if (null == detailInfo.id || contentController.trainPanel == null) return;
                // The share popup is created once and reused; an existing one is dismissed before
                // it is shown again.
                if (taskHelper != null) taskHelper.dismissAll();
                if (taskHelper == null) {
                    taskHelper = new SharePopup(this, detailInfo.map, handler);
                }
                // The more menu passes the current subscribed flag under "collect", while the
                // bottom share button (185) removes that key, so the same popup gets different
                // parameters from the two entry points.
                detailInfo.map.put("collect", String.valueOf(detailInfo.subscribed));
                taskHelper.showWithParams(detailInfo.map);
                break;
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, msg.what + " activity_detail page=" + tag);

        // Message codes: 0 load reply, 1 load failure, 6 like reply, 7 collect reply, 29 a menu
        // action chosen by arg1 (1 collect, 2 report).
        switch (msg.what) {
            case 0: {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing detailThread here lets onRetry start another load.
                detailThread = null;
                // A non-zero arg1 shows the delete notice and skips the content entirely.
                if (msg.arg1 != 0) {
                    showDeleteNotice();
                    return;
                } else {
                    // A zero arg1 with no id set still counts as empty, so state 1 is shown
                    // instead of content.
                    if (null == detailInfo.id) {
                        showState(1);
                    } else {
                        showState(0);
                        showContent();
                    }
                }
                break;
            }
            case 1: {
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
            }
            case 6: {
                if (msg.arg1 == 0) {
                    Bundle bundle = msg.getData();
                    int action = bundle.getInt("action");
                    int add = bundle.getInt("add");
                    int num = bundle.getInt("liked_num");
                    // Traced: add 0, action 0 sets liked to 1 and adds one; add 0, action 1 sets
                    // liked to 0 and subtracts one; add 1, action 1 sets liked to 0 and adds one.
                    // With likes 5, add 0, action 0 and liked_num 8, likes goes to 6 and then to
                    // 8, because the larger server count is kept.
                    detailInfo.liked = (add == 0 && action == 0) ? 1 : 0;
                    detailInfo.likes += (add == 1 || action == 0) ? 1 : -1;
                    if (num > detailInfo.likes) {
                        detailInfo.likes = num;
                    }
                    //使用缓存数据更新
                    TrainDetailHeader panel = contentController.trainPanel;
                    if (panel != null) {
                        // 184 is the like item's code, the same one onBottomAction dispatches on.
                        panel.detailLoader.refreshItem(184);
                        if (add == 1 && panel.detailLoader.bottomMenu != null) {
                            panel.detailLoader.bottomMenu.stopCurveGif();
                        }
                    }
                }
                // Cleared whatever the outcome, so the next like tap can start a new task.
                likeThread = null;
                break;
            }
            case 7: {
                // arg1 tells which operation ran (0 collect, 1 uncollect) and arg2 0 marks
                // success; on any other arg2 the counts stay, but the item is still redrawn and
                // the thread cleared.
                if (msg.arg1 == 0) {//收藏，收藏数+1
                    if (msg.arg2 == 0) {
                        detailInfo.subscribed = 1;
                        detailInfo.subscribes += 1;
                    }
                } else if (msg.arg1 == 1) {
                    if (msg.arg2 == 0) {//取消收藏成功
                        detailInfo.subscribed = 0;
                        detailInfo.subscribes -= 1;
                    }
                }
                //使用缓存数据更新
                TrainDetailHeader panel = contentController.trainPanel;
                if (panel != null) {
                    // 187 is the collect item's code.
                    panel.detailLoader.refreshItem(187);
                }
                if (taskHelper != null) {
                    // Keeps the open share popup's collect count in step with detailInfo.
                    taskHelper.collect(detailInfo.subscribes);
                }
                subscribeThread = null;
                break;
            }
            case 29: {
                switch (msg.arg1) {
                    case 1: {
                        if (subscribeThread != null) {
                            return;
                        }
                        // Passes the current subscribed flag; the reply comes back as what 7, the
                        // same path as the bottom collect button.
                        subscribeThread = new CollectSubscribeThread("3", detailInfo.id, detailInfo.subscribed, 0, 7, handler);
                        subscribeThread.start();
                        break;
                    }
                    case 2: {
                        // The report type string is parsed to an int before opening the report
                        // screen.
                        ApplyReportThread.startReportActivity(this, FormatUtils.parseInt(detailInfo.report_type), detailInfo.id, detailInfo.train_title);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        // Returns while a load is running so only one TrainDetailTask exists at a time.
        if (detailThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Shows state 2 and a wait dialog; the reply branches for what 0 and 1 dismiss it.
        showStateWithMessage(2, "");
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        detailThread = new TrainDetailTask(trainId, detailInfo, handler, 0);
        detailThread.start();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Turned off on every event; keyboard hiding here is decided by the comment popup check
        // below.
        hideKeyboardOnTouch = false;
        // Only a press is checked: the view under the touch point is found, and when the comment
        // popup exists and does not claim that view, the keyboard is hidden using that view's
        // window token.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            View child = TouchTargetFinder.findTouchTarget(this, (int) event.getX(), (int) event.getY());
            if (child != null && contentController.trainPanel != null && contentController.trainPanel.detailLoader != null &&
                    contentController.trainPanel.detailLoader.refresher != null) {
                if (!contentController.trainPanel.detailLoader.refresher.shouldInterceptTouch(child, event)) {
                    contentController.trainPanel.detailLoader.refresher.hideKeyboard(child.getWindowToken());
                }
            }
        }
        // The event is always passed on, whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 1021 reloads project info before the null check, so it runs even when no result Intent
        // comes back.
        if (requestCode == 1021) {
            TrainProjectPage panel = contentController.projectPanel;
            if (panel != null) {
                panel.loadProjectInfo();
            }
        }
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 1047:
                // num defaults to 1, so a result without it still counts as one share.
                int shareCount = data.getIntExtra("num", 1);
                detailInfo.share_num += shareCount;
                contentController.trainPanel.detailLoader.updateCounts();
                break;
            case 1003:
            // These results are forwarded to the comment popup, and dropped if the popup has not
            // been created yet.
            case 1004:
            case 1005:
            case 1045: {
                TrainDetailHeader panel = contentController.trainPanel;
                if (panel != null && panel.detailLoader != null && panel.detailLoader.refresher != null) {
                    panel.detailLoader.refresher.onActivityResult(requestCode,data);
                }
                break;
            }
            case 1016: {
                // The picked address goes to the mall panel, if that panel exists.
                if (data.getParcelableExtra("address") != null) {
                    MallDetailPopup panel = contentController.mallPanel;
                    if (panel != null) {
                        panel.setAddress((MallAddressInfo) data.getParcelableExtra("address"));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are set up before onRetry, since the load reply builds tabs and panels into them.
        addHeadView(R.layout.header_linearview_rpic);
        setContentLayout(R.layout.view_pager);
        Intent intent = getIntent();
        // fromGfid defaults to 0 and trainId to null when the launching Intent lacks them.
        fromGfid = intent.getIntExtra("from_gfid", 0);
        trainId = intent.getStringExtra("id");
        projectId = intent.getIntExtra("project_id", 0);
        itemBar = intent.getIntExtra("item_bar", 0);
        ImageView moreBtn = findViewById(R.id.more);
        moreBtn.setImageResource(R.drawable.more_btn_v_gray_50x40);
        initViews(savedInstanceState);

        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Tears down the popup and panels and interrupts a load that is still running.
        if (taskHelper != null) {
            taskHelper.dismissAll();
            taskHelper = null;
        }
        if (contentController != null) {
            contentController.releasePanels();
        }
        if (detailThread != null && !detailThread.isInterrupted()) {
            detailThread.interrupt();
            detailThread = null;
        }
        if (inflater5 != null) {
            inflater5 = null;
        }
        if (dataThread != null) {
            dataThread = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The header banner is paused and resumed with the activity once the header exists.
        TrainDetailHeader panel = contentController.trainPanel;
        if (panel != null) {
            panel.banner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrainDetailHeader panel = contentController.trainPanel;
        if (panel != null) {
            panel.banner.resume();
        }
    }

    /**
     * Dispatches bottom-bar action codes: 186 comment, 187 collect, 184 like, 185 share; any other
     * code is ignored.
     */
    public void onBottomAction(View v, int position) {
        switch (position) {
            case 186: {
                TrainDetailHeader panel = contentController.trainPanel;
                DetailBottomView bottomView = panel.detailLoader;
                // The comment popup is built once per header and kept on detailLoader.refresher;
                // its listener copies each new comment count into detailInfo and redraws the
                // counts.
                if (bottomView.refresher == null) {
                    bottomView.refresher = new CommentPopup(this, baseLayout, detailInfo.comment_type, detailInfo.id,
                            detailInfo.train_title, panel.inputManager, dialog);
                    contentController.trainPanel.detailLoader.refresher.setListener(new SelectCallback() {
                        @Override
                        public void onIndexSelected(int commentNum) {
                            detailInfo.comment_num = commentNum;
                            contentController.trainPanel.detailLoader.updateCounts();
                        }
                    });
                }
                CommentPopup popup = contentController.trainPanel.detailLoader.refresher;
                // Comment settings are reapplied on every open so they follow the latest loaded
                // detailInfo.
                popup.setCommentConfig(detailInfo.open_comments, detailInfo.comment_close_notice);
                contentController.trainPanel.detailLoader.refresher.show();
                break;
            }
            case 187: {
                // Needs a loaded id and no collect already running.
                if (null == detailInfo.id || subscribeThread != null) {
                    return;
                }
                subscribeThread = new CollectSubscribeThread("3", detailInfo.id, detailInfo.subscribed, 0, 7, handler);
                subscribeThread.start();
                break;
            }
            case 184: {
                // Ignored while a like is in flight; the task gets the current liked flag and
                // replies as what 6.
                if (likeThread != null) {
                    return;
                }
                likeThread = new PraiseTask("3", detailInfo.id, detailInfo.liked, 6, handler, 0);
                likeThread.start();
                break;
            }
            case 185: {
                // Sharing needs a loaded id and a "pic" entry in the share map.
                if (null == detailInfo.id || detailInfo.map.get("pic") == null) {
                    return;
                }
                if (taskHelper != null) taskHelper.dismissAll();
                if (taskHelper == null) {
                    taskHelper = new SharePopup(this, detailInfo.map, handler);
                }
                detailInfo.map.remove("collect");
                taskHelper.showWithParams(detailInfo.map);
                break;
            }
        }
    }


    public void scrollToTab(int selectedId) {
        // The tab id is used directly as the page index.
        tabLayout.snapToScreen(selectedId);
    }
}
