/*
 * Lists the players of a game arrangement inside a LinearLayout through AbstractLinearAdapter, one
 * row per player showing name, total score, rank and credit value. setData stores the game data id
 * and replaces the items. Tapping a row whose player id is non-empty opens that player's match
 * detail and passes the stored game data id. Rows are reused through a tag-held ViewHolder.
 */
package app.game2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.game.GamePlayerMatchDetailActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

import app.basetype.AbstractLinearAdapter;

/**
 * 赛事安排选手适配器
 */
public class GameArrangeAdapter2 extends AbstractLinearAdapter {

    /**
     * item资源
     */
    private LayoutInflater inflater;

    /**
     * Resolved once in the constructor from a color resource and applied to the name field of each
     * newly inflated row.
     */
    int grayColor;
    public GameArrangeAdapter2(LinearLayout linearLayout, Context context) {
        super(linearLayout, context, null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 设置间隔分割线
        float screenScale = AppState.screenScale;
        int dividerHeight = (int) (10 * screenScale);
        int dividerColor = R.color.lucid;
        this.setDivider(dividerHeight, dividerColor);
        grayColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.gray_909090);
    }

    @Override
    public View createView(Object itemData, int position, View convertView) {
        GameArrange.GameArrangeMatchPlayerBean player = (GameArrange.GameArrangeMatchPlayerBean) itemData;
        return getPlayerView(player, position, convertView);
    }
    public View getPlayerView(final GameArrange.GameArrangeMatchPlayerBean player, int position, View itemView) {
        // A position past the item list returns the given view without binding it.
        if (position >= items.size())
            return itemView;
        GameArrangeAdapter2.ViewHolder holder;
        if (itemView == null) {
            holder = new ViewHolder();
            itemView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_arrange_item_member, null);
            holder.matchTime = (TextView) itemView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_time);
            holder.matchScore = (TextView) itemView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_score);
            holder.matchNo = (TextView) itemView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_no);

            holder.gfCredits = (TextView) itemView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.match_gfcredits);//积分

            // The color is set only when a row is inflated. Reused rows keep it, so it is not set
            // again on each bind.
            holder.matchTime.setTextColor(this.grayColor);

            itemView.setTag(holder);
        } else {
            holder = (GameArrangeAdapter2.ViewHolder) itemView.getTag();
        }

        // The field named matchTime displays the player name, as its holder comment states.
        holder.matchTime.setText(player.player_name);
        holder.matchScore.setText(player.total_score);
        holder.matchNo.setText(player.gf_rank);

        holder.gfCredits.setText(player.gf_game_score_total);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty player_id makes the tap do nothing.
                if (player.player_id.length() > 0) {
                    Intent intent = new Intent(GameArrangeAdapter2.this.context, GamePlayerMatchDetailActivity.class);
                    intent.putExtra("player_id", player.player_id);
                    intent.putExtra("player_name", player.player_name);
                    // gameDataId is read when the row is tapped, so it carries the value from the
                    // latest setData call. Before any call it is null.
                    intent.putExtra("game_data_id", GameArrangeAdapter2.this.gameDataId);
                    GameArrangeAdapter2.this.context.startActivity(intent);
                }
            }
        });
        return itemView;
    }

    String gameDataId;
    /**
     * Stores the id used by row taps, then hands the list to the base class's replaceItems.
     */
    public void setData(ArrayList list, String game_data_id) {
        this.gameDataId = game_data_id;
        replaceItems(list, false);
    }
    /**
     * 动态项视图数据模型写在ViewHolder里
     */
    public class ViewHolder {
        /**
         * 选手名称
         */
        TextView matchTime;
        
        /**
         * 总成绩
         */
        TextView matchScore;
        /**
         * 排名
         */
        TextView matchNo;

        //gf值
        TextView gfCredits;
    }
}
