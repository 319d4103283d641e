/*
 * Feeds a list of arrangement entries, each either a time heading (show_name null) or a match with
 * its players. getItemViewType and getView both branch on show_name being null, so a recycled row
 * comes back to the same kind of entry. Match rows hold a nested PlayerMatchAdapter that fills
 * their LinearLayout with one view per player. The gameId given here is passed to every nested
 * adapter, which compares it with each player's id to choose the text color.
 */
package app.game2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class GameArrangeAdapter3 extends RecycledViewAdapter {
    private LayoutInflater inflater;
    Context context;
    String gameId;

    public GameArrangeAdapter3(Context context, String gameId) {
        this.context = context;
        this.gameId = gameId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, matching the two values getItemViewType returns: 0 for time headings and 1
        // for matches.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        GameArrange.GameArrangeMatchBean data = (GameArrange.GameArrangeMatchBean) items.get(position);
        return (data.show_name == null) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of items return the recycled view untouched instead of failing in
        // items.get.
        if (position >= items.size())
            return convertView;
        GameArrange.GameArrangeMatchBean data = (GameArrange.GameArrangeMatchBean) items.get(position);
        if (data.show_name == null)
            return getMatchTimeView(convertView, data, position);
        else
            return getMatchView(convertView, data, position);
    }

    /**
     * Builds a time heading row; its holder only uses label, so layout and playerList stay null.
     */
    private View getMatchTimeView(View vi, GameArrange.GameArrangeMatchBean data, int position) {
        ArrangeViewHolder holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.game_arrange_item_member, null);
            holder = new ArrangeViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.match_time);
            View layout = vi.findViewById(R.id.game_arrange_item_member);
            // The gray background is set once at inflation, and recycled views keep it because
            // only the text changes on each bind.
            layout.setBackgroundColor(context.getResources().getColor(R.color.gray_f3f3f3));
            vi.setTag(holder);
        } else {
            holder = (ArrangeViewHolder) vi.getTag();
        }
        holder.label.setText(data.time);
        return vi;
    }

    private View getMatchView(View vi, GameArrange.GameArrangeMatchBean data, int position) {
        ArrangeViewHolder holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.game_player_matches_item, null);
            holder = new ArrangeViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.match_name);
            LinearLayout layout = (LinearLayout) vi.findViewById(R.id.match_linear);
            holder.layout = layout;
            // The nested adapter is created once per inflated match row and is reused with new
            // players on each later bind.
            holder.playerList = new PlayerMatchAdapter(layout, context, gameId);
            vi.setTag(holder);
        } else {
            holder = (ArrangeViewHolder) vi.getTag();
        }

        holder.label.setText(data.show_name);
        // The label's tag carries the arrangement code, so code that has the label view can read
        // which match it shows.
        holder.label.setTag(data.arrange_tcode);
        // Kept in the match (setItems would empty it), so a row bound again still shows its players.
        holder.playerList.replaceItems(data.player, false);
        return vi;
    }

    public class ArrangeViewHolder {
        TextView label;
        LinearLayout layout;
        PlayerMatchAdapter playerList;
    }
}
