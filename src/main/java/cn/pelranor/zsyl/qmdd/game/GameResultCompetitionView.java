/*
 * Lists the matches of one competition round as plain text lines. It reuses the parent's loading
 * and state handling and replaces only how the rows are built.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.game.bean.GameMatchBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultInfo;

import app.text.FormatUtils;

import java.util.ArrayList;

/**
 * The results page of a competition round (mode 662): one line per match with its name, state
 * and score.
 */
public class GameResultCompetitionView extends GameResultRoundView {

    public GameResultCompetitionView(Activity activity, int layoutId, String gameId, GameResultInfo resultInfo, int index) {
        super(activity, layoutId, gameId, resultInfo, index);
    }

    @Override
    void show() {
        // Matches are looked up by the round's rounds value, the same key that the parent uses for
        // its results.
        ArrayList<GameMatchBean> matches = resultInfo.getMatches_result(rounds());
        // No match data adds no lines, so onMessage then shows the no-data state.
        if (matches == null) return;
        int pad = padding / 2;
        for (GameMatchBean match : matches) {
            TextView line = new TextView(activity);
            line.setPadding(pad, pad, pad, pad);
            // Each part is null-normalized; for example, name "A-B", state "Over" and score "2:1"
            // give "A-B  Over  2:1".
            line.setText(FormatUtils.nullToEmpty(match.getShowMatchName()) + "  "
                    + FormatUtils.nullToEmpty(match.getGame_over_name()) + "  "
                    + FormatUtils.nullToEmpty(match.getShow_score()));
            listLayout.addView(line);
        }
    }
}
