/*
 * Shows one team's results detail as a titled column header above a list. onCreate copies the ids,
 * team name, logo and optional title from the Intent into detailInfo and builds the views. It then
 * starts the first load through onRetry. GameResultsDetailTask gets detailInfo and the handler.
 * When message 0 arrives, the wait dialog is closed and the column titles, widths and rows are
 * read back from detailInfo into the header and the adapter.
 */
package cn.pelranor.zsyl.qmdd.game;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.adapter.GameResultsDetailAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultsDetailInfo;
import cn.pelranor.zsyl.qmdd.game.task.GameResultsDetailTask;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * 比赛成绩详情
 */
public class GameResultsDetailActivity extends NetworkTipsBaseActivity {

    LinearLayout detailLayout;
    ListView listView;
    GameResultsDetailAdapter adapter;
    GameResultsDetailAdapter.TitleHeaderView titleHeader;

    ImageView playerImage;
    TextView playerNameText;

    /**
     * The same instance goes to the adapter and to the load task, and handleCustomMessage reads
     * title_datas, total_weight and datas from it, so it should not be swapped for a new object.
     */
    GameResultsDetailInfo detailInfo = new GameResultsDetailInfo();

    /**
     * Written to AppState.currentPageTag in both onCreate and onResume, so the shared value names
     * this page whenever it is in front.
     */
    private final String tag = GameResultsDetailActivity.class.getSimpleName();

    Thread loadThread;

    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back) {
            closeActivity(false);
        }
    }

    @Override
    public void onRetry() {
        // An open wait dialog is dismissed before a new one is shown, so repeated retries leave
        // only one dialog on screen; each call starts a fresh load thread.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = DialogUtil.showWaitDialogWithMessage(this, "");

        loadThread = new GameResultsDetailTask(this, detailInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Only what == 0 is handled; any other message is ignored here.
        switch (msg.what) {
            case 0://显示
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // The header changes only when titles arrived. The ratio is pixels per weight
                // unit: a 1080 px screen with total_weight 12 gives 90. Both operands are floats,
                // so a zero weight yields Infinity rather than an exception.
                if (detailInfo.title_datas.size() > 0) {
                    titleHeader.setWeightRatio((float) AppState.screenWidth / (float) detailInfo.total_weight);
                    titleHeader.setTitles(detailInfo.title_datas);
                }
                // The rows are refreshed even when no titles came back.
                adapter.setData(detailInfo.datas);
                break;
        }
    }

    private void initViews() {
        playerImage = (ImageView) findViewById(R.id.player_img);
        playerNameText = (TextView) findViewById(R.id.player_name);

        // The logo is 40 units scaled by screen density, e.g. a scale of 3 gives 120 px square.
        final int imageSize = (int) (40 * AppState.screenScale);
        ImageCache.displayImage(playerImage, detailInfo.team_logo, imageSize, imageSize);
        playerNameText.setText(detailInfo.team_name);

        detailLayout = (LinearLayout) findViewById(R.id.game_results_detail_linearview);
        listView = (ListView) findViewById(R.id.normal_listview);
        adapter = new GameResultsDetailAdapter(this, detailInfo);
        listView.setAdapter(adapter);

        final int titleHeight = (int) (35 * AppState.screenScale);
        // The header is built inside detailLayout with a height of 35 scaled units, e.g. 105 px at
        // scale 3.
        titleHeader = new GameResultsDetailAdapter.TitleHeaderView(detailLayout, this, titleHeight, getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both header layouts are added before the content layout is set, which fixes their order
        // above the list.
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.game_results_detail_head);
        setContentLayout(R.layout.normal_listview_darkline_divider);

        AppState.currentPageTag = tag;

        Intent i = getIntent();
        detailInfo.game_data_id = i.getStringExtra("game_data_id");
        detailInfo.team_id = i.getStringExtra("team_id");

        detailInfo.team_name = i.getStringExtra("team_name");
        detailInfo.team_logo = i.getStringExtra("team_logo");

        String title = i.getStringExtra("title");
        TextView text = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        // A missing or empty title falls back to the default results title string.
        if (FormatUtils.nullToEmpty(title).length() == 0) {
            text.setText(R.string.game_results_title);
        } else {
            text.setText(title);
        }

        // This must run after the Intent extras are copied, because initViews reads team_logo and
        // team_name from detailInfo.
        initViews();

        showState(0);

        // Starts the first load; later loads reuse the same path.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    @Override
    protected boolean closeActivity(boolean changed) {
        // RESULT_OK is set on every call. The activity finishes only when changed is false, so the
        // back button, which passes false, always closes it.
        setResult(Activity.RESULT_OK);
        if (!changed) finish();

        return changed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }
}
