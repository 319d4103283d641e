/*
 * Shows the ranking in the shared GameResultsInfo as a simple text list. refresh rebuilds the
 * string list, which the ArrayAdapter uses directly, and sets the empty or normal state.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultsInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

import app.text.FormatUtils;

import java.util.ArrayList;

/**
 * The ranking tab of a game's results: one row per team with its rank, name and matches played.
 */
public class GameResultsRankingView extends BaseLayoutHelper {
    GameResultsInfo resultsInfo;
    ListView listView;
    /**
     * The adapter is built on this same list, so changes made here reach it after
     * notifyDataSetChanged.
     */
    ArrayList<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;

    public GameResultsRankingView(Activity activity, int layoutId, GameResultsInfo resultsInfo) {
        super(activity, layoutId);
        this.resultsInfo = resultsInfo;
        listView = (ListView) findView(R.id.refresh_listview);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
    }

    public View getView() {
        return getRootView();
    }

    /** Shows the ranking now held in the results info. */
    public void refresh() {
        // The list is cleared in place rather than replaced, so the adapter keeps seeing it.
        rows.clear();
        for (GameResultsInfo.GameResultsTotalBean rank : resultsInfo.total_info.array) {
            // For example, rank 1, team "Reds" and 5 matches give "1  Reds  5".
            rows.add(rank.game_rank + "  " + FormatUtils.nullToEmpty(rank.team_name) + "  " + FormatUtils.nullToEmpty(rank.total_matches));
        }
        adapter.notifyDataSetChanged();
        // An empty ranking shows the no-data state.
        setState(rows.isEmpty() ? STATE_NO_DATA : STATE_NORMAL);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
