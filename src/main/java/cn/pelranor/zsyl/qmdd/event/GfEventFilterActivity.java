/*
 * Shows a two-screen event page in a MyScrollLayout. Screen 0 is an EventListView with a game type
 * filter, and screen 1 is an EventNoticeView. onCreate sets up the header views and colours, then
 * onRetry starts an EventTabLoader that parses the "json" Intent extra into the shared
 * EventTabInfo. When the loader reports with what 0, both screens are built once and added. The
 * header's date and filter buttons switch screens and recolour the labels, and screenState records
 * the visible screen. The filter button opens a game type popup only when screen 0 is already
 * showing.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.event.net.EventTabLoader;

import app.event.ui.EventNoticeView;

import app.ui2.DropDownPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

public class GfEventFilterActivity extends NetworkTipsBaseActivity {
    // 筛选的文字
    TextView filterView;
    // 日期
    TextView dateView;
    // 橙色
    int orangeColor, blackColor;
    //tab布局
    MyScrollLayout tabLayout;
    //列表
    EventListView filterMenu;
    //通知
    EventNoticeView dateMenu;
    // 加载数据
    Thread loadThread;
    // 信息
    EventTabInfo tabInfo = new EventTabInfo();
    //用于记录当前屏幕，来对应控制下拉的视图，0，活动，1活动通知
    int screenState = 0;

    /**
     * 初始化点击监听
     */
    @Override
    public void LoginClick(View v){
        int viewId = v.getId();
        // The date label switches to screen 1, and the filter button switches back to screen 0.
        if (viewId == R.id.back) {//返回按钮
            closeActivity(false);
        } else if (viewId == R.id.tv_date) {//日期
            // 选中状态为1，0筛选
            screenState=1;
            // Orange marks the active label. Both the filter text and its hint turn black, because
            // the filter label may show only a hint.
            filterView.setTextColor(blackColor);
            filterView.setHintTextColor(blackColor);
            dateView.setTextColor(orangeColor);
            tabLayout.setToScreen(screenState);

        } else if (viewId == R.id.v_filter) {//筛选

            // The popup opens only on screen 0, and only after the first load has created
            // filterMenu.
            if (screenState == 0) {
                if (filterMenu == null) {
                    return;
                }

                // 选择项目
                filterMenu.filterPopup = new DropDownPopup(this, ((FilterInfo) tabInfo).game_type.type_array, ((FilterInfo) tabInfo).game_type.sel_pos, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing the type that is already selected changes nothing. It only
                        // closes the popup.
                        String type_id = ((SimpleBean) ((FilterInfo) tabInfo).game_type.type_array.get(position)).id;
                        if (!type_id.equals(((FilterInfo) tabInfo).game_type.sel_id)) {
                            ((FilterInfo) tabInfo).game_type.sel_name = (((FilterInfo) tabInfo).game_type.type_array.get(position)).content;
                            tabInfo.game_type.sel_id = type_id;
                            tabInfo.game_type.sel_pos = position;
                            tabInfo.id = type_id;
                            // Position 0 clears the label so the hint shows. Any other position
                            // shows the type name. The list filters are then reset.
                            filterView.setText((position == 0) ? "" : tabInfo.game_type.sel_name);
                            filterMenu.resetFilters();
                        }
                        // The popup is closed and released whether or not the type changed.
                        filterMenu.filterPopup.dismiss();
                        filterMenu.filterPopup = null;
                    }
                }, filterView, AppState.screenWidth, spacing / 5, R.layout.type_popview_item2);
            } else {
                screenState=0;
                filterView.setTextColor(orangeColor);
                filterView.setHintTextColor(orangeColor);
                dateView.setTextColor(blackColor);
                tabLayout.setToScreen(screenState);
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 加载完成
                loadThread = null;
                // Only the first load result builds the screens, so later loads never add
                // duplicate views.
                if (filterMenu != null) {
                    return;
                }
                filterMenu = new EventListView(this, tabInfo);
                // The order of addView fixes the screen indexes: the event list is screen 0 and
                // the notices are screen 1, which setToScreen relies on.
                tabLayout.addView(filterMenu.getRootView());
                dateMenu = new EventNoticeView(this);
                tabLayout.addView(dateMenu.getRootView());
                break;
        }
    }

    @Override
    public void onRetry(){
        // 如果在加载,返回
        if (loadThread != null) {
            // While a load is running, a retry is ignored.
            return;
        }

        // 加载项目
        loadThread = new EventTabLoader(tabInfo,getIntent().getStringExtra("json"), handler, 0);
        // The loader fills tabInfo from the "json" extra and reports with what 0.
        loadThread.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //安排头部内容和列表
        addHeadView(R.layout.header_view_gfevent);
        setContentLayout(R.layout.view_pager);
        //赛事筛选
        filterView = (TextView) findViewById(R.id.tv_filter);
        dateView = (TextView) findViewById(R.id.tv_date);
        orangeColor = getResources().getColor(R.color.orange_fe5100);
        blackColor = getResources().getColor(R.color.black_535353);
        tabLayout=findViewById(R.id.view_pager);

        // 加载数据
        onRetry();
    }

    @Override
    protected void onDestroy() {

        // Pending tasks and both screens' dialogs are closed before the base class is torn down.
        if (taskHelper != null) {
            taskHelper.dismissAll();
            taskHelper = null;
        }
        if (filterMenu!=null) {
            filterMenu.dismissDialog();
        }
        if (dateMenu!=null) {
            dateMenu.dismissDialog();
        }
        super.onDestroy();
    }
}
