/*
 * Shows a three-tab screen for a user's housekeeping-staff records: a settled list, bound units
 * and reserved services. Each tab is a page object whose root view sits in one horizontal pager.
 * Tab taps and the static freshView hook both pick the page by its tab id 1, 2 or 3; the hook
 * posts message 4 through the handler, so the reload runs in handleCustomMessage. A timer started
 * in onCreate drives periodic refreshes of the settled list, and results from the apply and bind
 * screens reload the page they affect.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.qualification.BandListPage;
import app.qualification.ServantDdyListPage;
import app.qualification.ServantDalrizoListPage;

import app.base.StreamCallback;
import app.basetype.StateLineAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import java.util.ArrayList;

/**
 * 我的入驻家政员页面
 */
public class MineDalriZoServantActivity extends NetworkTipsBaseActivity {
    public String tag = MineDalriZoServantActivity.class.getSimpleName();
    @Override
    public void onRetry() {
        //空接口
    }

    //入驻列表
    ServantDalrizoListPage settledListPage;
    //绑定单位
    BandListPage bindUnitPage;
    //预订服务
    ServantDdyListPage reserveServicePage;
    //定时器
    AdTimer countdownTimer;

    private StateLineAdapter tabPagerHelper;
    private MyScrollLayout pagerView;
    //选中的页签
    int selectedTab = 1;

    //刷新页签, 1表示入驻列表, 2表示绑定单位, 3表示预订服务
    public static StreamCallback currentInstance = null;
    /**
     * Callers pass a tab id, for example freshView(2). The id travels as the string "2" to onText
     * on the live instance, which posts it as message 4. handleCustomMessage parses it back and
     * calls bindUnitPage.onRetry(). While no instance is live, currentInstance is null and the
     * call does nothing.
     */
    public static void freshView(int index) {
        if (currentInstance != null) {
            currentInstance.onText(String.valueOf(index));
        }
    }

    @Override
    public void onText(String text) {
        Log.e(tag, "RefreshView");
        // The reload is posted rather than run here so it happens in handleCustomMessage through
        // the handler; with a null handler the request is dropped.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(4, text));
        }
    }

    /**
     * 初始化页签
     */
    private void initTabs() {
        int bg_color = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        ((HorizontalScrollView) findViewById(R.id.scroll_tab)).setBackgroundColor(bg_color);
        LinearLayout tabPager = (LinearLayout) findViewById(R.id.tabPager);
        tabPager.setBackgroundColor(bg_color);
        // pos is the tab's position and moves the pager, which works because pages are added in
        // tab order. The id stored on the tab's SimpleBean, not pos, decides which page gets
        // retryIfEmpty, and only that page is asked.
        tabPagerHelper = new StateLineAdapter(tabPager, this, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int pos) {
                SimpleBean info = (SimpleBean) tabPagerHelper.items.get(pos);
                selectedTab = FormatUtils.parseInt(info.id);
                pagerView.setToScreen(pos);
                if (selectedTab == 1) {
                    settledListPage.retryIfEmpty();
                } else if (selectedTab == 2) {
                    bindUnitPage.retryIfEmpty();
                } else {
                    if (reserveServicePage != null) {
                        reserveServicePage.retryIfEmpty();
                    }
                }
            }
        });
        // Each tab is given a third of the screen width, so the three tabs share one row.
        tabPagerHelper.setStyle(AppState.screenWidth / 3, 0, R.color.black_333333, R.color.orange_fa6401, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, R.color.orange_fa6401);
        ArrayList<SimpleBean> data = new ArrayList<>();
        data.add(new SimpleBean("1", "入驻列表", ""));
        data.add(new SimpleBean("2", "绑定单位", ""));
        data.add(new SimpleBean("3", "预订服务", ""));

        // Index 0 is the 入驻列表 tab, matching the initial selectedTab of 1; change both together or
        // the highlighted tab and the loaded page will disagree.
        tabPagerHelper.selectedIndex = 0;
        tabPagerHelper.setItems(data);
        pagerView = (MyScrollLayout) findViewById(R.id.view_pager);
        // The null checks keep a second initTabs call from adding duplicate pages. Because
        // selectedTab is still 1 here, only the settled page is asked to load at startup.
        if (settledListPage == null) {
            settledListPage = new ServantDalrizoListPage(this);
            pagerView.addView(settledListPage.getRootView());
            if (selectedTab == 1) {
                settledListPage.retryIfEmpty();
            }
        }
        if (bindUnitPage == null) {
            bindUnitPage = new BandListPage(this);
            pagerView.addView(bindUnitPage.getRootView());
            if (selectedTab == 2) {
                bindUnitPage.retryIfEmpty();
            }
        }
        if (reserveServicePage == null) {
            reserveServicePage = new ServantDdyListPage(this);
            pagerView.addView(reserveServicePage.getRootView());
            if (selectedTab == 3) {
                reserveServicePage.retryIfEmpty();
            }
        }

        pagerView.setToScreen(tabPagerHelper.selectedIndex);
    }

    // 点击事件
    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.more) { //申请家政员
            Intent intent = new Intent(this, ApplyForServantActivity.class);
            // onActivityResult matches request code 1018 and reloads the settled list.
            startActivityForResult(intent, 1018);
        }
    }

    //处理消息
    @Override
    public void handleCustomMessage(Message message) {
        int what = message.what;
        switch (what) {
            // The timer built in onCreate is given this handler and the code 0 handled here, at a
            // 1000 ms interval.
            case 0: { //定时刷新入驻列表
                settledListPage.refreshAdapter();
                break;
            }
            case 4: { //按页签刷新
                // obj carries the tab id as text; an id other than 1, 2 or 3 matches no inner case
                // and nothing reloads.
                if (message.obj != null && message.obj instanceof String) {
                    int type = FormatUtils.parseInt(message.obj.toString());
                    switch (type) {
                        case 1:
                            if (settledListPage != null) {
                                settledListPage.onRetry();
                            }
                            break;
                        case 2:
                            if (bindUnitPage != null) {
                                bindUnitPage.onRetry();
                            }
                            break;
                        case 3:
                            if (reserveServicePage != null) {
                                reserveServicePage.onRetry();
                            }
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 接收上一页面的执行结果
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled child screen leaves every page unchanged. An
        // unknown request code is ignored as well.
        switch (resultCode) {
            case RESULT_OK:
            {
                switch (requestCode)
                {
                    // Request 2 reloads the bound-unit page. Requests 1018 and 1021 both reload
                    // the settled page.
                    case 2:
                    {
                        returnResult = true; //将结果返回上一级页面
                        if (bindUnitPage != null)
                        {
                            bindUnitPage.onRetry();
                        }
                        break;
                    }
                    case 1021:
                    case 1018: //申请家政员返回
                    {
                        returnResult = true; //将结果返回上一级页面
                        if (settledListPage != null)
                        {
                            settledListPage.onRetry();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 页面初始化
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_btn36);
        addHeadView(R.layout.horizontal_scrollview);

        setContentLayout(R.layout.view_pager);

        ((TextView)findViewById(androidx.media.R.id.title)).setText(FormatUtils.nullToEmpty(getIntent().getStringExtra("title")));

        // currentInstance is set before initTabs and the timer, so freshView calls reach this
        // screen from the start.
        currentInstance = this;
        initTabs();

        countdownTimer = new AdTimer(handler, 0, 1000L);
        countdownTimer.start();
    }

    /**
     * 销毁页面
     */
    @Override
    public void onDestroy() {
        // The timer stops first so no further message 0 reaches a page being torn down. Page
        // dialogs are dismissed so none outlives the activity's window. Clearing currentInstance
        // makes later freshView calls no-ops.
        countdownTimer.stop();
        if (settledListPage != null) {
            settledListPage.dismissDialog();
        }
        if (bindUnitPage != null) {
            bindUnitPage.dismissDialog();
        }
        if (reserveServicePage != null) {
            reserveServicePage.dismissDialog();
        }
        currentInstance = null;
        super.onDestroy();
    }
}
