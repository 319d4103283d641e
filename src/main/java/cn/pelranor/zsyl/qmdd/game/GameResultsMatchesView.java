/*
 * Lists the matches in the shared GameResultsInfo: a header line per match, then an indented line
 * per team. refresh rebuilds everything from the data held at that moment; onMessage does nothing.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultsInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

import app.text.FormatUtils;

/**
 * The matches tab of a game's results: per match its round, group and number, then one line per
 * team with its name, score and rank.
 */
public class GameResultsMatchesView extends BaseLayoutHelper {
    GameResultsInfo resultsInfo;
    LinearLayout listLayout;

    public GameResultsMatchesView(Activity activity, int layoutId, GameResultsInfo resultsInfo) {
        super(activity, layoutId);
        this.resultsInfo = resultsInfo;
        listLayout = (LinearLayout) findView(R.id.edit_list_view);
    }

    public View getView() {
        return getRootView();
    }

    /** Shows the matches now held in the results info. */
    public void refresh() {
        // Cleared first so repeated refresh calls do not duplicate lines.
        listLayout.removeAllViews();
        int pad = padding / 2;
        for (GameResultsInfo.GameResultsMatchesBean match : resultsInfo.matches_info.array) {
            TextView title = new TextView(activity);
            // No bottom padding, so each header stays close to its team lines.
            title.setPadding(pad, pad, pad, 0);
            title.setText(FormatUtils.nullToEmpty(match.rounds_name) + " " + FormatUtils.nullToEmpty(match.game_group_name) + " " + FormatUtils.nullToEmpty(match.matches));
            listLayout.addView(title);
            for (GameResultsInfo.GameResultsMatchesTeamBean team : match.team) {
                TextView line = new TextView(activity);
                // Team lines get twice the left padding, which indents them under the match
                // header.
                line.setPadding(pad * 2, 0, pad, 0);
                line.setText(FormatUtils.nullToEmpty(team.team_name) + "  " + FormatUtils.nullToEmpty(team.game_score) + "  " + FormatUtils.nullToEmpty(team.game_rank));
                listLayout.addView(line);
            }
        }
        // Header lines count too, so a match without teams still gives the normal state.
        setState(listLayout.getChildCount() == 0 ? STATE_NO_DATA : STATE_NORMAL);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
