/*
 * Lists the players of one match inside a LinearLayout, one row each with name, total score, rank
 * and credit total. It is built with no item click callback. Each row is orange when the player's
 * id equals the id given here and gray otherwise; GameArrangeAdapter3 creates one of these per
 * match row and passes its game id as that id.
 */
package app.game2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

import app.basetype.AbstractLinearAdapter;

public class PlayerMatchAdapter extends AbstractLinearAdapter {
    private LayoutInflater inflater;
    String currentPlayerId;
    int highlightColor, grayColor;

    public PlayerMatchAdapter(LinearLayout container, Context context, String id) {
        super(container, context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentPlayerId = id;
        // The gap between rows scales with the screen: for example, 10 at scale 3 gives 30.
        super.setDivider((int) (10 * AppState.screenScale), R.color.lucid);
        // Both colors are resolved once here rather than on every bind.
        grayColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.gray_909090);
        highlightColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.orange_ff7e00);
    }

    @Override
    public View createView(Object item, int position, View view) {
        GameArrange.GameArrangeMatchPlayerBean data = (GameArrange.GameArrangeMatchPlayerBean) item;
        return getPlayerView(data, position, view);
    }

    public class PlayerViewHolder {
        TextView time, score, credits, rank;
    }

    public View getPlayerView(GameArrange.GameArrangeMatchPlayerBean data, int position, View vi) {
        if (position >= items.size())
            return vi;
        PlayerViewHolder holder;
        if (vi == null) {
            holder = new PlayerViewHolder();
            vi = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_player_matches_item_member, null);
            holder.time = (TextView) vi.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_time);
            holder.score = (TextView) vi.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_score);
            holder.rank = (TextView) vi.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_no);
            holder.credits = (TextView) vi.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_gfcredits);
            vi.setTag(holder);
        } else {
            holder = (PlayerViewHolder) vi.getTag();
        }
        // The player's name goes into the view held as time, which is the match_time view.
        holder.time.setText(data.player_name);
        holder.score.setText(data.total_score);
        holder.rank.setText(data.gf_rank);
        holder.credits.setText(data.gf_game_score_total);
        // The id passed to the constructor must not be null, because equals is called on it; a
        // null player_id simply gives gray.
        int color = currentPlayerId.equals(data.player_id) ? highlightColor : grayColor;
        // All four texts are colored on every bind, so a reused row loses any earlier highlight.
        holder.time.setTextColor(color);
        holder.score.setTextColor(color);
        holder.rank.setTextColor(color);
        holder.credits.setTextColor(color);
        return vi;
    }
}
