/*
 * Shows one team's score history for a competition round. onCreate reads the game, team and round
 * from the intent, fills the header with logo, name and club through initViews, and calls onRetry,
 * which shows a progress dialog and starts a thread running loadRunnable. That thread stores the
 * loader's result in detailInfo and then sends what 0 to handler. handleCustomMessage then
 * dismisses the dialog and calls showDetail to fill the total, the rank and the history list.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.data.FriendInfoLoader;
import cn.pelranor.zsyl.qmdd.game.adapter.RoundDetailAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultRoundDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import app.text.FormatUtils;

public class GameResultRoundDetailActivity extends NetworkTipsBaseActivity{
    private final String logTag = GameResultRoundDetailActivity.class.getSimpleName();

    public String gameId;	//比赛ID
    public String teamName;	//球队名称
    public String teamLogo;	//球队Logo
    public String clubName;	//机构名称
    public String teamId;	//球队ID
    public String gameRank;	//赛后排名
    /**
     * Round number sent to the loader; set once from the intent.
     */
    String rounds = "";     //当前轮次

    GameResultRoundDetailInfo detailInfo;	//实时排名内容

    Thread loadThread;	//数据载入线程

    /**
     * Logo edge in pixels, 40 times the screen scale, e.g. 120 at scale 3.
     */
    int imageSize;	//头像大小

    ImageView playerImage;	//参赛者头像
    TextView playerName;	//参赛者名称
    TextView playerClubName;	//参赛者所属机构
    TextView playerRank;	//参赛者当前排名
    TextView playerRound;	//参赛者总成绩

    LinearLayout listView; //详细记录列表
    RoundDetailAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.game_result_round_detail_head);
        setContentLayout(R.layout.edit_list_scrollview);

        Intent intent = getIntent();
        gameId = intent.getStringExtra("game_data_id");
        teamName = intent.getStringExtra("team_name");
        teamLogo = intent.getStringExtra("team_logo");
        clubName = intent.getStringExtra("club_name");
        teamId = intent.getStringExtra("team_id");
        rounds = FormatUtils.nullToEmpty(intent.getStringExtra("rounds"));
        gameRank = FormatUtils.nullToEmpty(intent.getStringExtra("game_rank"));

        TextView tv = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        tv.setText(R.string.game_real_time_ranking_detail);

        Button more = (Button) findViewById(R.id.more); //标题右侧按钮设置
        more.setText(R.string.ok_btn);
        more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        more.setPadding(15, 10,	15,10);
        more.setVisibility(View.GONE);
        // Header views must be found and filled before the first load so that showDetail can
        // update them later.
        initViews();	//初始化

        onRetry();	//加载比赛数据
    }

    @Override
    protected void onDestroy() {
        if (historyAdapter!=null){
            // The adapter is cleared before the base teardown; the null check covers an activity
            // whose initViews never ran.
            historyAdapter.clear();
        }
        super.onDestroy();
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
                closeActivity();
                break;
        }
    }

    @Override
    public void onRetry() {
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        // An earlier dialog is dismissed first so a retry leaves only one progress dialog.
        dialog = DialogUtil.showProgressDialog(this,"");

        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if(msg.what == 0){
            if(dialog!=null){
                dialog.dismiss();
                dialog=null;
            }
            showDetail();
        }
    }

    private void initViews(){
        imageSize = (int) (AppState.screenScale * 40);

        playerImage = (ImageView) findViewById(R.id.player_img);
        playerName = (TextView) findViewById(R.id.player_name);
        playerClubName = (TextView) findViewById(R.id.player_club_name);
        playerRank = (TextView) findViewById(R.id.player_rank);
        playerRound = (TextView) findViewById(R.id.player_round);

        // The rank stays hidden until loaded data supplies a non-empty rank.
        playerRank.setVisibility(View.GONE);

        listView = (LinearLayout) findViewById(R.id.edit_list_view);
        // Side padding of five times the screen scale for the history rows.
        int s = (int) (AppState.screenScale*5);
        listView.setPadding(s,0,s,0);
        // The adapter fills listView with rows; item clicks do nothing.
        historyAdapter = new RoundDetailAdapter(listView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int type) {

            }
        });
        ImageCache.displayImage(playerImage,teamLogo,imageSize,imageSize);

        playerName.setText(teamName);
        playerClubName.setText(getString(R.string.game_real_time_ranking_detail_club_name2,clubName));
        // Placeholder total with both values empty until data arrives.
        playerRound.setText(getString(R.string.game_real_time_ranking_detail_total_result,"",""));
    }

    private void showDetail(){
        //显示所有内容
        if(detailInfo.getScore_history().size() == 0){
            //没有原来记录
            showStateWithTextRes(2, R.string.no_datas);
        }else {
            // Game score and integral score fill the two slots of the total-result string.
            playerRound.setText(getString(R.string.game_real_time_ranking_detail_total_result, detailInfo.getPlayer().getGame_score(), detailInfo.getPlayer().getGame_integral_score()));
            playerRank.setText(detailInfo.getPlayer().getGame_rank());

            // An empty rank string hides the rank view; any other value shows it.
            if (detailInfo.getPlayer().getGame_rank().length() == 0) {
                playerRank.setVisibility(View.GONE);
            } else {
                playerRank.setVisibility(View.VISIBLE);
            }

            historyAdapter.setItems(detailInfo.getScore_history());
            // Content state is shown only after the list has its items.
            showState(0);
        }
    }

    private void closeActivity(){
        finish();
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the background thread; detailInfo is assigned before the message is sent, so
            // showDetail reads this result.
            detailInfo = FriendInfoLoader.loadRoundDetail(gameId,teamId, rounds);
            handler.sendEmptyMessage(0);

            loadThread = null;
        }
    };
}
