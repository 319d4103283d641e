/*
 * Shows a competition's schedule and ranking as two tabs over a paged view, with both pages
 * reading one shared resultsInfo. onCreate stores the game id in resultsInfo, sets the title and
 * calls onRetry, which shows a progress dialog and starts an ArrangeDataTask thread given
 * resultsInfo and handler. When a message with what 0 reaches handleCustomMessage, the dialog is
 * dismissed and buildTabs either creates the tabs and pages or, once they exist, refreshes the
 * page in view. Closing always sets RESULT_OK, and a child request 1012 returning RESULT_OK
 * reloads.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.TabViewHolder;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultsInfo;
import cn.pelranor.zsyl.qmdd.game.task.ArrangeDataTask;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import app.text.FormatUtils;

import java.util.ArrayList;

public class GameResultsActivity extends NetworkTipsBaseActivity{
    private final String logTag = GameResultsActivity.class.getSimpleName();
    GameResultsInfo resultsInfo = new GameResultsInfo();	// 比赛结果列表

    Thread loadThread;			//比赛加载线程

    HorizontalScrollView scrollTab;
    MyScrollLayout viewPager;		// 各项内容索引
    LinearLayout tabPager;		//	分类索引布局
    GameResultsMatchesView matchesView;			//	赛程页面
    GameResultsRankingView rankingView;			//	排名页面

    /**
     * Tab labels, one per page; their count drives the tab widths and the rebuild check in
     * buildTabs.
     */
    ArrayList<String> tabTitles = new ArrayList<>();

    int selectedColor;			//	选中的索引颜色
    int unselectedColor;		//	未选中的索引颜色

    int tabWidth;				//	每个索引宽度
    /**
     * Index of the tab and page shown: 0 for matches, 1 for ranking.
     */
    int currentTab = 0;		//	当前显示索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);							//加入标题栏
        addHeadView(R.layout.horizontal_scrollview);		//加入表格

        setContentLayout(R.layout.view_pager);

        AppState.currentPageTag = logTag;

        Intent intent = getIntent();
        // The id is stored inside resultsInfo itself, which the task and both pages receive.
        resultsInfo.game_id = intent.getStringExtra("game_id");
        String game_title = intent.getStringExtra("title");

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        // An empty title extra falls back to the default results title.
        if (FormatUtils.nullToEmpty(game_title).length() == 0)
            title.setText(R.string.game_results_title);		//	比赛结果
        else
            title.setText(game_title);

        initViews();

        // Content state is set before the first load; nothing in this class switches to another
        // state.
        showState(0);   // 显示内容
        onRetry();	//加载比赛数据
    }

    private void initViews(){

        tabPager = (LinearLayout) findViewById(R.id.tabPager);

        // Order matters: index 0 becomes the matches page and index 1 the ranking page in
        // buildTabs.
        tabTitles.add(getString(R.string.game_results_matches));	//添加赛程
        tabTitles.add(getString(R.string.game_results_ranking));	//添加排名

        viewPager = (MyScrollLayout) this.findViewById(R.id.view_pager);		//新建内容
        viewPager.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int old_screen, int current_screen)
            {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = logTag;
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            default:
        }
    }

    @Override
    public void onRetry() {
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        // Any earlier dialog is dismissed first so only one progress dialog is shown.
        dialog = DialogUtil.showProgressDialog(this,"");

        // Each call starts a new ArrangeDataTask thread on the shared resultsInfo and handler.
        loadThread = new ArrangeDataTask(this,resultsInfo,handler,0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if(msg.what == 0){
            if(dialog!=null){
                dialog.dismiss();
                dialog=null;
            }
            buildTabs();
        }
    }

    private void buildTabs(){
        int count = tabTitles.size();		//	标题个数
        // Once both tabs exist, later loads return here, keep the tabs and refresh the page being shown.
        if ((tabPager != null)&&(tabPager.getChildCount() == count)) {		//不用重新加载
            if (currentTab == 0) {
                matchesView.refresh();
            } else {
                rankingView.refresh();
            }
            return;
        }

        // Underline thickness is three times the screen scale, truncated after multiplying, e.g.
        // 2.75 gives 8 pixels.
        int tabHeight = (int) (AppState.screenScale * 3);		//线条粗细
        int pageWidth = AppState.screenWidth;
        // With the two titles this gives half the screen per tab, e.g. 1080 wide gives 540 each
        // and a 1080-wide strip, so the strip does not scroll.
        if (count <= 4)		//	如果标题小于最大个数
            tabWidth = pageWidth / count;
        else
            tabWidth = pageWidth / 4;

        scrollTab = (HorizontalScrollView) findViewById(R.id.scroll_tab); //得到控件

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tabWidth * count,
                ViewGroup.LayoutParams.WRAP_CONTENT);	//全部的宽度

        tabPager.setLayoutParams(layoutParams);		//整体高度

        tabPager.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));	//背景

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);			//	选中颜色
        unselectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.dark_line);			//	未选中颜色

        for (int i = 0; i < count; i++) {

            TabViewHolder holder = new TabViewHolder();
            View view = inflater.inflate(R.layout.game_detail_tab_item, null);

            view.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            holder.titleView = (TextView) view.findViewById(cn.pelranor.zsyl.R.id.title);	//	标题
            holder.lineView = (ImageView) view.findViewById(R.id.line);					//	标题下划线

            view.setTag(holder);

            String tabName = tabTitles.get(i);						//	标题名称

            holder.titleView.setText(tabName);

            holder.lineView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, tabHeight));
            View line = holder.lineView;
            // Highlights the tab matching currentTab, which is still 0 on the first build since
            // click listeners only exist afterwards.
            line.setBackgroundColor((currentTab == i) ?  selectedColor: unselectedColor);	//	下划线颜色

            // One page per tab, added in tab order, so the tab index passed to setToScreen is also
            // the page index.
            if (i == 0){
                matchesView = new GameResultsMatchesView(this, R.layout.edit_list_refresh_scrollview,resultsInfo);
                viewPager.addView(matchesView.getView());
            }else{
                rankingView = new GameResultsRankingView(this, R.layout.refresh_listview_divider_dark_line,resultsInfo);
                viewPager.addView(rankingView.getView());
            }

            final int tabIndex = i;			//最终索引

            final LinearLayout tab = (LinearLayout) view.findViewById(R.id.game_detail_tab_item);

            tab.setOnClickListener(new View.OnClickListener() {	//单击事件
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown does nothing.
                    if(currentTab == tabIndex)	//显示对应内容
                        return;

                    // The old tab's underline is reset before the new one is highlighted and
                    // currentTab moves, so one underline stays highlighted.
                    int oldTabIndex = currentTab;
                    ((TabViewHolder) tabPager.getChildAt(oldTabIndex).getTag()).lineView.setBackgroundColor(unselectedColor);
                    ((TabViewHolder) tabPager.getChildAt(tabIndex).getTag()).lineView.setBackgroundColor(selectedColor);
                    currentTab = tabIndex;
                    // The page for the new tab is refreshed before the pager moves to it.
                    if ( currentTab == 0 ) {
                        matchesView.refresh();
                    }else {
                        rankingView.refresh();
                    }
                    viewPager.setToScreen(tabIndex);		//显示当前选择的位置
                }
            });

            tabPager.addView(view);

        }
        // After the first build the matches page is refreshed, as it is the page shown while
        // currentTab is 0.
        matchesView.refresh();

    }

    @Override
    protected boolean closeActivity(boolean is_parent) {	// 设置返回结果并关闭
        // RESULT_OK is set on every close; finish runs only when is_parent is false, and the flag
        // is returned unchanged.
        setResult(RESULT_OK);
        if(!is_parent)
            finish();
        return is_parent;
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Any result other than RESULT_OK is ignored.
        if ( resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // Request 1012 returning RESULT_OK triggers a reload. Since the tabs already exist by
            // then, buildTabs only refreshes the page being shown.
            case 1012:
                onRetry();
                break;

            default:
                break;
        }

    }

}
