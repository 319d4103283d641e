/*
 * Shows three tabs named by menus 159, 160 and 34, backed by a "my clubs" page, a club list page
 * and a servant page in a MyScrollLayout. The current club type comes from the "club_type" extra,
 * defaulting to 189, and later from tab clicks, which also record the tab name. Together these
 * choose the starting screen, which page loads on demand, and which apply screen the "add" button
 * opens. The type also picks the page that reloads on a RESULT_OK reply. An AdTimer started in
 * onCreate and stopped in onDestroy drives handleCustomMessage, which refreshes the club list
 * page.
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
import app.qualification.ServantDalrizoListPage;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.dalrizo.task.DalrizoLoader;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.DalrizoTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.club.ApplyForClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.club.ClubListPage;
import cn.pelranor.zsyl.qmdd.dalrizo.club.MyClubListPage;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ApplyForServantActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class MyDalrizoActivity extends NetworkTipsBaseActivity{
    // 当前选中的分类
    private int clubType = 0;
    /**
     * Display name of the selected tab, kept in step with clubType so it can be passed as
     * club_type_name to the apply screen.
     */
    private String typeName;
	// Tab左右滑动
    private GameTabAdapter tabAdapter;
    // Tab滑动栏
    private MyScrollLayout tabLayout;
    // Tab1
    ClubListPage clubPage;
    // Tab2
    MyClubListPage myClubPage;
    // Tab3
    ServantDalrizoListPage servantPage;

    // 定时处理
    AdTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.view_pager);

        TextView titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleView.setText(R.string.settled_my_club);
        titleView.setGravity(Gravity.CENTER);
        ImageView addView = (ImageView) findViewById(R.id.more);
        addView.setImageResource(R.drawable.add_gray_60x60);
        addView.setContentDescription(getString(R.string.add_btn));
        // Unlike the band screen, the right header icon is shown here as an add button routed
        // through LoginClick.
        addView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        clubType = intent.getIntExtra("club_type", 0);
        // A missing extra reads as 0, so "my clubs" (189) becomes the default tab.
        clubType = clubType == 0 ? 189 : clubType;
        initTabs();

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
                DalrizoTypeBean type = (DalrizoTypeBean) tabAdapter.items.get(pos);
                // Only 8, 189 and 34 trigger a load; any other id changes clubType and typeName
                // but leaves every page as it is.
                clubType = FormatUtils.parseInt(type.id);
                typeName = type.name;
                tabLayout.setToScreen(pos);
                if(clubType == 8){
                    clubPage.retryIfEmpty();
                }else if(clubType == 189){
                    myClubPage.retryIfEmpty();
                }else if(clubType == 34){
                    servantPage.retryIfEmpty();
                }
            }
        });
        tabAdapter.updateStyle(AppState.screenWidth / 3, spacing * 4, R.style.textsize_42px, R.color.gray_909090,
                cn.pelranor.zsyl.qmdd.zxing.R.color.black, 0, 0);
        // The ids are rewritten below before any comparison, so clubType is only ever compared
        // with 189, 8 and the third menu's own id.
        ArrayList<DalrizoTypeBean> list = DalrizoLoader.loadTypes(",159,160,34,");
        // Menus 159 and 160 name the tabs; their pages go by the club types 189 and 8, as
        // HomeMenuNavigator maps them.
        list.get(0).id = "189";
        list.get(1).id = "8";
        // Example: the default 189 selects index 0, 8 selects index 1, and 34 or any unmatched
        // value selects index 2.
        if(list.get(0).id.equals(String.valueOf(clubType))){
            tabAdapter.selectedIndex = 0;
        }else{
            if(list.get(1).id.equals(String.valueOf(clubType))){
                tabAdapter.selectedIndex = 1;
            }else{
                tabAdapter.selectedIndex = 2;
            }
        }
        // Sets the name for the starting tab, so the add button passes a name even before any tab
        // is clicked.
        typeName = list.get(tabAdapter.selectedIndex).name;
        tabAdapter.setItems(list);

        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldIndex, int newIndex) {
            }
        });

        // Pages are added as "my clubs", club list, servant, matching the id order 189, 8, 34
        // fixed above, so a tab position is also a screen index; only the starting type's page
        // loads now.
        if(myClubPage == null) {
            myClubPage = new MyClubListPage(this);
            tabLayout.addView(myClubPage.getRootView());
            if(clubType == 189){
                myClubPage.retryIfEmpty();
            }
        }
        if(clubPage == null){
            clubPage = new ClubListPage(this);
            tabLayout.addView(clubPage.getRootView());
            if(clubType == 8){
                clubPage.retryIfEmpty();
            }
        }
        if(servantPage == null){
            servantPage = new ServantDalrizoListPage(this);
            tabLayout.addView(servantPage.getRootView());
            if(clubType == 34){
                servantPage.retryIfEmpty();
            }
        }
        tabLayout.setToScreen(tabAdapter.selectedIndex);
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            closeActivity(false);
        }else if(id == R.id.more){
            Intent intent;
            // The servant type opens the servant apply screen with no extras; every other type
            // opens the club apply screen with the current type id and tab name.
            if(clubType == 34){
                intent = new Intent(this, ApplyForServantActivity.class);
            }else{
                intent = new Intent(this, ApplyForClubActivity.class);
                intent.putExtra("club_type",clubType);
                intent.putExtra("club_type_name",typeName);
            }
            // Request code 1018 matches the first code checked in onActivityResult.
            startActivityForResult(intent, 1018);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Refreshes the club list page on every timer message, even while another tab is showing.
        if(msg.what == 0) {
            // 每秒执行一次的计时处理
            clubPage.refreshAdapter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(((requestCode == 1018) || (requestCode == 1021))){
                returnResult = true;
                // Reloads the page of the current type; 34 and any type other than 8 or 189 fall
                // to the servant page.
                if(clubType == 8){
                    clubPage.onRetry();
                }else if(clubType == 189){
                    myClubPage.onRetry();
                }else{
                    servantPage.onRetry();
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
