/*
 * Builds a team's score history as one vertical block per round item. Each block has the round's
 * title, then one row per player made from the same row layout as a round's results. The
 * player_round field is not filled here. Items must be GameResultArrangeBean instances, because
 * createView casts them directly.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultArrangeBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultbean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.basetype.AbstractLinearAdapter;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

/**
 * A team's score history, one block per round and table: the round title, then one row per
 * player at that table with logo, name, club, score and integral score.
 */
public class RoundDetailAdapter extends AbstractLinearAdapter {
    int logoSize;

    public RoundDetailAdapter(LinearLayout container, Context context, ItemClickListener listener) {
        super(container, context, listener);
        // The logo edge in pixels: 40 units scaled by the screen, the same size the round results
        // use.
        logoSize = (int) (AppState.screenScale * 40);
    }

    @Override
    public View createView(Object item, int position, View recycleView) {
        // Any other item type would throw ClassCastException here.
        GameResultArrangeBean round = (GameResultArrangeBean) item;
        // A new block is built every time; recycleView is not reused.
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(round.getShowRounds());
        block.addView(title);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (GameResultbean player : round.getMember()) {
            // The same layout as GameResultRoundView's rows, so the field ids match.
            View row = inflater.inflate(R.layout.game_result_round_match_score_item, null);
            ((TextView) row.findViewById(R.id.player_name)).setText(FormatUtils.nullToEmpty(player.getTeam_name()));
            ((TextView) row.findViewById(R.id.player_club_name)).setText(context.getString(R.string.game_real_time_ranking_detail_club_name, FormatUtils.nullToEmpty(player.getClub_name())));
            ((TextView) row.findViewById(R.id.player_score)).setText(FormatUtils.nullToEmpty(player.getGame_score()));
            ((TextView) row.findViewById(R.id.player_integral)).setText(FormatUtils.nullToEmpty(player.getGame_integral_score()));
            // Every logo is requested at the same square size; a null logo URL is passed as "".
            ImageCache.displayImage((ImageView) row.findViewById(R.id.player_img), FormatUtils.nullToEmpty(player.getTeam_logo()), logoSize, logoSize);
            block.addView(row);
        }
        // Only the title is added when the round has no members.
        return block;
    }
}
