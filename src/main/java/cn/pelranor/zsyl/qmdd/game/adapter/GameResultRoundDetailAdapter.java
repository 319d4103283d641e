/*
 * Fills rows of a round score list from GameResultbean items: team logo, team name, club name in a
 * formatted label, game score and integral score. Views are looked up once per inflated row and
 * kept in a holder on the view tag. Any null text from the beans is turned into an empty string
 * before display.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import app.text.FormatUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.game.bean.GameResultbean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class GameResultRoundDetailAdapter extends BaseListAdapter<GameResultbean> {

    private LayoutInflater inflater;

    private Context context;


    public GameResultRoundDetailAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logo side is 40 units scaled by screen density, e.g. 80 px at scale 2. The field is
        // public, so a caller can change it before rows are bound.
        logoSize =  (int) (AppState.screenScale *40);
    }

    public int logoSize;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RoundDetailViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.game_result_round_match_score_item, null);
            holder = new RoundDetailViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.player_name);
            holder.clubText = (TextView) view.findViewById(R.id.player_club_name);
            holder.roundText = (TextView) view.findViewById(R.id.player_round);
            holder.scoreText = (TextView) view.findViewById(R.id.player_score);
            holder.integralText = (TextView) view.findViewById(R.id.player_integral);
            holder.logoImage = (ImageView) view.findViewById(R.id.player_img);

            view.setTag(holder);
        } else {
            holder = (RoundDetailViewHolder) view.getTag();
        }

        // This check comes after the holder is set up, so an out-of-range position returns an
        // inflated row that shows no data.
        if (position >= items.size()) return view;
        String logoUrl = FormatUtils.nullToEmpty(items.get(position).getTeam_logo());

        String name = FormatUtils.nullToEmpty(items.get(position).getTeam_name());
        String clubName = FormatUtils.nullToEmpty(items.get(position).getClub_name());
        String round = FormatUtils.nullToEmpty(items.get(position).getShowRounds());
        String score = FormatUtils.nullToEmpty(items.get(position).getGame_score());
        String integralScore = FormatUtils.nullToEmpty(items.get(position).getGame_integral_score());

        holder.nameText.setText(name);
        // The club name is placed into a formatted string resource instead of being shown bare.
        holder.clubText.setText(context.getString(R.string.game_real_time_ranking_detail_club_name, clubName));
        holder.scoreText.setText(score);
        holder.integralText.setText(integralScore);

        // A null logo URL is passed as an empty string, since nullToEmpty ran above.
        ImageCache.displayImage(holder.logoImage, logoUrl, logoSize, logoSize);

        return view;
    }

    public class RoundDetailViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView clubText;
        TextView roundText;
        TextView scoreText;
        TextView integralText;
    }
}
