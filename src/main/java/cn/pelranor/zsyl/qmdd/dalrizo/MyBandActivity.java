/*
 * Shows a three-tab screen whose tabs are the menu types 34, 10 and 1, backed by a servant page, a
 * member page and a student page placed side by side in a MyScrollLayout. The current type comes
 * from the "type" intent extra and then from tab clicks. It picks the first screen, which page
 * loads its data on demand through retryIfEmpty, which search activity the "more" button opens,
 * and which page reloads when a launched activity returns RESULT_OK. An AdTimer is created in
 * onCreate and stopped in onDestroy, and handleCustomMessage refreshes the servant page on message
 * 0.
 */
package cn.pelranor.zsyl.qmdd.dalrizo;

import app.text.FormatUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.basetype.GameTabAdapter;
import app.qualification.BandListPage;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.dalrizo.task.DalrizoLoader;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.DalrizoTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.member.MemberBandPage;
import cn.pelranor.zsyl.qmdd.dalrizo.member.SearchUnitActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantSearchUnitActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.student.StudentBandPage;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class MyBandActivity extends NetworkTipsBaseActivity{
    // 当前选中的分类
    private int settledType = 0;
    // Tab左右滑动
    private GameTabAdapter tabAdapter;
    // Tab滑动栏
    private MyScrollLayout tabLayout;
    // Tab1
    BandListPage servantPage;
    // Tab2
    MemberBandPage memberPage;
    // Tab3
    StudentBandPage studentPage;

    // 定时处理
    AdTimer countDownTimer;

    @Override
    public void onRetry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.view_pager);

        TextView titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleView.setGravity(Gravity.CENTER);
        ImageView addView = (ImageView) findViewById(R.id.more);
        addView.setVisibility(View.GONE);

        titleView.setText(ChatDao.getMenuData("117", "name"));

        Intent intent = getIntent();
        settledType = intent.getIntExtra("type", 0);
        // A missing extra reads as 0, so the servant type 34 becomes the default tab.
        settledType = settledType == 0 ? 34 : settledType;
        initTabs();

        // Kept in a field so onDestroy can stop it.
        countDownTimer = new AdTimer(handler, 0, 1000);
        countDownTimer.start();
    }

    private void initTabs(){
        int color = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        HorizontalScrollView tabScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabScrollView.setBackgroundColor(color);
        LinearLayout webTabLayout = (LinearLayout) findViewById(R.id.tabPager);
        webTabLayout.setBackgroundColor(color);
        tabAdapter = new GameTabAdapter(webTabLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int code, int pos) {
                // Maps the clicked position back to its type id, so the tab list order and the
                // order in which pages are added below must match for setToScreen(pos) to show the
                // right page.
                DalrizoTypeBean type = (DalrizoTypeBean) tabAdapter.items.get(pos);
                settledType = FormatUtils.parseInt(type.id);
                tabLayout.setToScreen(pos);
                // Only the page for the new type is asked to load, and retryIfEmpty lets a page
                // that already has data keep it; any id other than 34 or 10 goes to the student
                // page.
                if(settledType == 34){
                    servantPage.retryIfEmpty();
                }else if(settledType == 10){
                    memberPage.retryIfEmpty();
                }else{
                    studentPage.retryIfEmpty();
                }
            }
        });
        // A third of the screen width per tab lets the three tabs fill the scroll bar exactly.
        tabAdapter.updateStyle(AppState.screenWidth / 3, spacing * 4, R.style.textsize_42px,
                cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2, cn.pelranor.zsyl.qmdd.zxing.R.color.black, 0, 0);
        ArrayList<DalrizoTypeBean> list = DalrizoLoader.loadTypes(",34,10,1,");
        // Picks the starting tab by id, which needs at least two loaded types; for example
        // settledType 10 gives index 1, and 1 or any id matching neither of the first two gives
        // index 2.
        if(list.get(0).id.equals(String.valueOf(settledType))){
            tabAdapter.selectedIndex = 0;
        }else{
            if(list.get(1).id.equals(String.valueOf(settledType))){
                tabAdapter.selectedIndex = 1;
            }else{
                tabAdapter.selectedIndex = 2;
            }
        }
        tabAdapter.setItems(list);

        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldIndex, int newIndex) {
            }
        });

        // The null checks keep the pages from being added twice, and only the page for the
        // starting type loads at once; the others wait for their tab click.
        if(servantPage == null) {
            servantPage = new BandListPage(this);
            tabLayout.addView(servantPage.getRootView());
            if(settledType == 34){
                servantPage.retryIfEmpty();
            }
        }
        if(memberPage == null){
            memberPage = new MemberBandPage(this);
            tabLayout.addView(memberPage.getRootView());
            if(settledType == 10){
                memberPage.retryIfEmpty();
            }
        }
        if(studentPage == null){
            studentPage = new StudentBandPage(this);
            tabLayout.addView(studentPage.getRootView());
            if(settledType == 1){
                studentPage.retryIfEmpty();
            }
        }
        // Shows the page that matches the highlighted tab.
        tabLayout.setToScreen(tabAdapter.selectedIndex);
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            closeActivity(false);
        }else if(id == R.id.more){
            Intent intent;
            // Type 34 opens the servant search with no extras, 10 opens the unit search with
            // member_type 2, and any other type opens it with member_type 1; request code 1021 is
            // one of the two codes onActivityResult accepts.
            if(settledType == 34){
                intent = new Intent(this, ServantSearchUnitActivity.class);
            }else{
                int type;
                if(settledType == 10){
                    type = 2;
                    intent = new Intent(this, SearchUnitActivity.class);
                }else{
                    type = 1;
                    intent = new Intent(this, SearchUnitActivity.class);
                }
                intent.putExtra("member_type", type);
            }
            startActivityForResult(intent, 1021);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Runs on each timer message whatever tab is showing, so the servant page refreshes even
        // while hidden.
        if(msg.what == 0) {
            // 每秒执行一次的计时处理
            servantPage.refreshAdapter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Accepts 1018 as well as 1021 and reloads only the page of the current type, using
            // the same three-way split as the tab click.
            if(((requestCode == 1018) || (requestCode == 1021))){
                returnResult = true;
                if(settledType == 34){
                    servantPage.onRetry();
                }else if(settledType == 10){
                    memberPage.onRetry();
                }else{
                    studentPage.onRetry();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer before the base class tears the activity down.
        countDownTimer.stop();
        super.onDestroy();
    }
}
