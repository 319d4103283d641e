/*
 * Binds ranking rows for one game into a list: bindRanks stores the game data id and hands the
 * rank list to the base adapter, and getView fills each row's rank, name and total score from a
 * GameRank.GameRankBean. Tapping a row opens GamePlayerMatchDetailActivity with that player's id
 * and name plus the stored game data id. Rows reuse inflated views through a RankHolder kept as
 * the view tag.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.GamePlayerMatchDetailActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameRank;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import java.util.ArrayList;

public class GameRankAdapter extends BaseListAdapter {

    Context context;
    private LayoutInflater inflater;
    /**
     * Set only by bindRanks and read when a row is tapped, not when it is drawn, so a later
     * bindRanks call also changes where rows already on screen lead.
     */
    String gameDataId;

    public GameRankAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of items hand back the recycled view untouched instead of reading
        // past the list.
        if (position >= items.size()) return convertView;
        final GameRank.GameRankBean rank = (GameRank.GameRankBean) items.get(position);
        RankHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_rank_item, null);
            holder = new RankHolder();
            holder.rankNo = (TextView) convertView.findViewById(R.id.rank_no);
            holder.rankName = (TextView) convertView.findViewById(R.id.rank_name);
            holder.rankCredits = (TextView) convertView.findViewById(R.id.rank_gfcredits);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }
        holder.rankNo.setText(rank.gf_rank);
        holder.rankName.setText(rank.player_name);
        holder.rankCredits.setText(rank.gf_game_score_total);
        // A new listener is set on every bind, so a recycled row opens the player now shown in it
        // rather than the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,GamePlayerMatchDetailActivity.class);
                intent.putExtra("player_id", rank.player_id);
                intent.putExtra("player_name", rank.player_name);
                intent.putExtra("game_data_id",gameDataId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 设置排名数据及所属比赛id
     */
    public void bindRanks(ArrayList datas,String dataId) {
        this.gameDataId = dataId;
        setDataList(datas);
    }

    public class RankHolder {
        TextView rankNo;
        TextView rankName;
        TextView rankCredits;
    }
}
