/*
 * Shows a competition's results as one tab and one page per round, loaded off the UI thread.
 * onCreate reads the competition id, name and counts from the intent and calls onRetry, which
 * shows a progress dialog and runs loadRunnable on a new thread with handler passed to the loader.
 * A message with what 0 dismisses the dialog and calls showRounds, which builds the tab strip and
 * pages once and then calls selectRound. selectRound highlights a tab, stores that round's number,
 * mode and format in the fields the next load reads, refreshes that round's page and scrolls to
 * it, while the same resultInfo instance is handed to the loader and to every page view.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.TabViewHolder;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.data.FriendInfoLoader;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.HashMap;

public class GameResultActivity extends NetworkTipsBaseActivity{

    private final String logTag = GameResultActivity.class.getSimpleName();

    public String gameId;		//	比赛Id
    public String gameName;		//	比赛名称
    int roundsCount;	// 总轮数
    int matchesCount;	// 总场次
    int gameMode;		//	单轮比赛模式
    int gameFormat;		//	单轮比赛格式
    /**
     * Passed unchanged to every load; nothing in this class assigns it again.
     */
    int roundType = 1;	//	比赛轮次类型
    /**
     * Round number sent with each load; starts empty and is then set by selectRound from the
     * chosen round's data, as are gameMode and gameFormat.
     */
    String currentRounds = "";	//	当前轮序号
    GameResultInfo resultInfo = new GameResultInfo();


    Thread loadThread;
    /**
     * Number of rounds in the last shown data; buildRoundTabs compares it with the tab count to
     * decide whether to rebuild, and its last index marks the total page.
     */
    int roundCount = 0;

    MyScrollLayout viewPager;
    HorizontalScrollView scrollTab;
    LinearLayout tabPager;

    /**
     * Width in pixels of one tab, reused by selectRound to scroll the strip so the chosen tab
     * starts at the left edge.
     */
    int tabWidth = 0;

    /**
     * Round pages keyed by the round number string from the data, so a repeated round number keeps
     * only the last page put; competition pages go only in competitionViews, and the last round's
     * page is held in totalView instead of either map.
     */
    HashMap <String,GameResultRoundView> listViews = new HashMap<String,GameResultRoundView>();
    HashMap <String,GameResultCompetitionView> competitionViews = new HashMap<String,GameResultCompetitionView>();
    GameResultTotalView totalView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);							//加入标题栏

        addHeadView(R.layout.horizontal_scrollview);		//加入表格

        setContentLayout(R.layout.view_pager);

        Intent intent = getIntent();
        gameId = intent.getStringExtra("game_data_id");
        gameName = intent.getStringExtra("game_data_name");
        roundsCount = intent.getIntExtra("get_rounds",0);
        matchesCount = intent.getIntExtra("get_matches",0);

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(gameName);

        Button more = (Button) findViewById(R.id.more);
        more.setText(R.string.ok_btn);
        more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        more.setPadding(15, 10, 15, 10);
        // The title bar's right-hand button is styled but kept hidden.
        more.setVisibility(View.GONE);

        viewPager = (MyScrollLayout)this.findViewById(R.id.view_pager);
        viewPager.addOnScreenChangeListener(new SizeChangeListener() {

            @Override
            public void onSizeChanged(int old_screen, int current_screen) {
            }
        });
        tabPager = (LinearLayout) findViewById(R.id.tabPager);

        // Starts the first load; tabs and pages are built only after the loader's message arrives.
        onRetry();	//加载比赛数据
    }

    private void showRounds(){
        roundCount = resultInfo.getRound_data().size();

        // An empty round list builds nothing and shows state 2 with the no-data text instead.
        if (roundCount == 0) {
            showStateWithTextRes(2, R.string.no_datas);
            //什么数据都没有
        } else {
            showState(0);   // 显示内容
            // Tabs must exist before selectRound, which reads the underline views from tabPager's
            // children; -1 tells it there is no previous tab to reset.
            buildRoundTabs();
            selectRound(-1, resultInfo.getNow_rounds());
        }
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread; the round fields passed here are those stored by the last
            // selectRound, or their initial values on the first load.
            FriendInfoLoader.loadGameResult(resultInfo,gameId,roundType,currentRounds,0,handler,gameMode,gameFormat);
            loadThread = null;
        }
    };

    //----------------------------------------重载函数-------------------------------------
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = logTag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity();
                break;
        }

    }

    @Override
    public void onRetry() {
        // Any dialog left from an earlier load is dismissed first so a retry shows only one
        // progress dialog.
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        dialog = DialogUtil.showProgressDialog(this,"");

        // A new thread is created on every call; a retry during a running load starts a second
        // one.
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Only what 0 is handled; for any other message the progress dialog stays up.
        if(msg.what == 0){

            if(dialog!=null){
                dialog.dismiss();
                dialog=null;
            }
            //加载成功
            showRounds();

        }
    }

    private void closeActivity(){
        finish();
    }

    private void buildRoundTabs(){

        // When the new data has as many rounds as tabs already shown, the existing tabs and pages
        // are kept and only selectRound refreshes the chosen page.
        if ((tabPager != null)&&(tabPager.getChildCount() == roundCount)) 		//不用重新加载
            return;

        // The scale is truncated to an integer before multiplying, so a scale of 2.75 gives a
        // 6-pixel underline.
        int tabHeight = (int) AppState.screenScale * 3;		//线条粗细
        int pageWidth = AppState.screenWidth;
        // Up to four tabs share the screen width and more are fixed at a quarter of it, e.g. width
        // 1080 with 3 rounds gives 360 each, while 6 rounds give 270 each on a 1620-wide scrolling
        // strip; showRounds keeps roundCount above 0 here.
        if (roundCount <= 4)
            tabWidth = pageWidth / roundCount;
        else
            tabWidth = pageWidth / 4;

        scrollTab = (HorizontalScrollView) findViewById(R.id.scroll_tab); //得到控件

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tabWidth * roundCount,
                ViewGroup.LayoutParams.WRAP_CONTENT);	//全部的宽度

        tabPager.setLayoutParams(layoutParams);		//整体高度

        tabPager.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));	//背景

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Kept in fields because selectRound recolours the underlines later.
        selectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        unselectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.dark_line);

        for (int i = 0; i < roundCount; i++) {

            TabViewHolder holder = new TabViewHolder();
            View archiverView = inflater.inflate(R.layout.game_detail_tab_item, null);

            archiverView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            holder.titleView = (TextView) archiverView.findViewById(cn.pelranor.zsyl.R.id.title);
            holder.lineView = (ImageView) archiverView.findViewById(R.id.line);
            archiverView.setTag(holder);

            String rounds = resultInfo.getRound_data().get(i).getRounds();       //返回轮序号
            String rounds_name = resultInfo.getRound_data().get(i).getRounds_name();         //返回轮名称

            int _game_mode = resultInfo.getRound_data().get(i).getGame_mode();        //返回 轮模式
            int _game_format = resultInfo.getRound_data().get(i).getGame_format();

            holder.titleView.setText(rounds_name);

            holder.lineView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, tabHeight));
            View line = holder.lineView;

            int lineColor;
            // The round the data marks as current starts with the selected underline.
            if (resultInfo.getNow_rounds() == i) {
                lineColor = selectedColor;
            } else {
                lineColor = unselectedColor;
            }
            line.setBackgroundColor(lineColor);

            // Copied to a final local so each click listener keeps its own tab index.
            final int tabIndex = i;

            final LinearLayout tab = (LinearLayout) archiverView.findViewById(R.id.game_detail_tab_item);

            tab.setOnClickListener(new View.OnClickListener() {	//单击事件
                @Override
                public void onClick(View v) {
                    // Passing the currently stored index lets selectRound reset that tab's
                    // underline before highlighting this one.
                    int old_rounds = resultInfo.getNow_rounds();
                    selectRound(old_rounds,tabIndex);
                }

            });

            tabPager.addView(archiverView);

            // One page is added per tab in order, so page index equals tab index; the last round
            // always gets the total page whatever its mode.
            if(i == roundCount-1){
                totalView = new GameResultTotalView(this,R.layout.game_result_total_view,gameId,resultInfo,i);
                viewPager.addView(totalView.getView());
            }else {
                GameResultRoundView listView;
                // Mode 662 gets a competition page, which, being assigned to a GameResultRoundView
                // variable, is a subclass of it.
                if(_game_mode == 662){
                    //竞技游戏
                    listView = new GameResultCompetitionView(this, R.layout.game_result_competition_view, gameId, resultInfo, i);
                    viewPager.addView(listView.getView());
                    competitionViews.put(rounds, (GameResultCompetitionView) listView);
                }else {
                    //正常游戏列表
                    listView = new GameResultRoundView(this, R.layout.edit_list_scrollview, gameId, resultInfo, i);
                    viewPager.addView(listView.getView());
                    listViews.put(rounds, listView);
                }

            }


        }

    }

    int selectedColor;
    int unselectedColor;

    public void selectRound(int old_rounds,int new_rounds){
        // Indexes past the end are ignored; only the upper bound is checked.
        if(new_rounds >= resultInfo.getRound_data().size()){
            //已经超出范围
            return;
        }

        if (old_rounds != -1)	//点击前的颜色恢复
            ((TabViewHolder) tabPager.getChildAt(old_rounds).getTag()).lineView.setBackgroundColor(unselectedColor);   //不需要选中

        ((TabViewHolder) tabPager.getChildAt(new_rounds).getTag()).lineView.setBackgroundColor(selectedColor);  //设置为选中

        // The chosen round's number, mode and format are stored for the next loadRunnable call.
        resultInfo.setNow_rounds(new_rounds);
        currentRounds = resultInfo.getRound_data().get(new_rounds).getRounds();
        gameMode = resultInfo.getRound_data().get(new_rounds).getGame_mode();
        gameFormat = resultInfo.getRound_data().get(new_rounds).getGame_format();

        String rounds = resultInfo.getRound_data().get(new_rounds).getRounds();

        // The last index refreshes the total page; otherwise the round number is looked up in the
        // competition map first, then the list map, and a round found in neither is shown without
        // a refresh.
        if(new_rounds == roundCount-1 && totalView != null){
            //总本
            totalView.refresh();
        }else if(competitionViews.get(rounds) != null){
            competitionViews.get(rounds).refresh();
        }else if(listViews.get(rounds) != null){
            listViews.get(rounds).refresh();
        }

        // Scrolls the strip so the chosen tab starts at the left, e.g. index 5 with 270-pixel tabs
        // scrolls to 1350.
        scrollTab.scrollTo(new_rounds * tabWidth, 0);  //将此位置跳转到顶部
        viewPager.setToScreen(new_rounds);
    }

}
