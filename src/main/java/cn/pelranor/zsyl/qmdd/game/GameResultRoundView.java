/*
 * Loads and shows the results of the round at index in the shared GameResultInfo. refresh starts a
 * background thread that fills resultInfo and sends message 0. onMessage then rebuilds the rows
 * through show, which subclasses override to list other data for the same round. The list state
 * follows the number of rows built.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.data.FriendInfoLoader;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultInfo;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultRoundbean;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultbean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

import app.image.ImageCache;
import app.text.FormatUtils;

import java.util.ArrayList;

/**
 * The results page of one round of a game: one row per player or team with logo, name, club,
 * score and integral score. refresh loads the round's results into the shared GameResultInfo
 * and shows them.
 */
public class GameResultRoundView extends BaseLayoutHelper {
    String gameId;
    GameResultInfo resultInfo;
    /**
     * An index into resultInfo's round data; it picks both the rounds key and the load parameters.
     */
    int index;
    LinearLayout listLayout;
    /**
     * Non-null while a load runs, so overlapping refresh calls start no second thread.
     */
    Thread loadThread;
    int logoSize;

    public GameResultRoundView(Activity activity, int layoutId, String gameId, GameResultInfo resultInfo, int index) {
        super(activity, layoutId);
        this.gameId = gameId;
        this.resultInfo = resultInfo;
        this.index = index;
        listLayout = (LinearLayout) findView(R.id.edit_list_view);
        // The logo edge in pixels: 40 units scaled by the screen, for example 80 at scale 2.0.
        logoSize = (int) (AppState.screenScale * 40);
    }

    public View getView() {
        return getRootView();
    }

    String rounds() {
        return resultInfo.getRound_data().get(index).getRounds();
    }

    /** Loads this round's results; message 0 shows them. */
    public void refresh() {
        if (loadThread != null) return;
        final GameResultRoundbean round = resultInfo.getRound_data().get(index);
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes into the shared resultInfo on the background thread and reports to
                // handler with what 0.
                FriendInfoLoader.loadGameResult(resultInfo, gameId, 1, round.getRounds(), 0, handler, round.getGame_mode(), round.getGame_format());
            }
        });
        loadThread.start();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what != 0) return;
        // Cleared first, so a later refresh can load again.
        loadThread = null;
        // Old rows are removed so that a reload does not duplicate them.
        listLayout.removeAllViews();
        show();
        // Decided by the rows that show actually added, so it also holds for subclass versions of
        // show.
        setState(listLayout.getChildCount() == 0 ? STATE_NO_DATA : STATE_NORMAL);
    }

    void show() {
        ArrayList<GameResultbean> results = resultInfo.getResult_data(rounds());
        // A round with no result data adds no rows.
        if (results == null) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (GameResultbean player : results) {
            View row = inflater.inflate(R.layout.game_result_round_match_score_item, null);
            ((TextView) row.findViewById(R.id.player_name)).setText(FormatUtils.nullToEmpty(player.getTeam_name()));
            ((TextView) row.findViewById(R.id.player_club_name)).setText(activity.getString(R.string.game_real_time_ranking_detail_club_name, FormatUtils.nullToEmpty(player.getClub_name())));
            ((TextView) row.findViewById(R.id.player_round)).setText(FormatUtils.nullToEmpty(player.getGame_rank_show()));
            ((TextView) row.findViewById(R.id.player_score)).setText(FormatUtils.nullToEmpty(player.getGame_score()));
            ((TextView) row.findViewById(R.id.player_integral)).setText(FormatUtils.nullToEmpty(player.getGame_integral_score()));
            // The logo is requested at the same square size for every row; an empty URL is passed
            // as "".
            ImageCache.displayImage((ImageView) row.findViewById(R.id.player_img), FormatUtils.nullToEmpty(player.getTeam_logo()), logoSize, logoSize);
            listLayout.addView(row);
        }
    }
}
