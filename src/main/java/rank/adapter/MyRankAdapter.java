/*
 * Binds the user's rank entries into rows that show the name, votes, likes and a nested level
 * strip. Each bound row is remembered by position so that a single row can be refreshed in place.
 * getItemView builds or reuses a RankHolder, tags the votes view with the bean's rank_id and wires
 * the clicks. The name opens club detail or the rank screen, while the vote and like buttons call
 * the callback with an action code and the position. refreshItem looks up the stored row, and
 * updateItemView rewrites its texts only if the row still shows the same rank_id.
 */
package rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.rank.RankActivity;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class MyRankAdapter extends RecycledViewAdapter {
    Context context;
    int cornerRadius;
    ItemClickListener callback;
    /**
     * Maps each position to the row view last bound there. Entries are never removed, so a
     * recycled row can stay registered under an old position as well. updateItemView checks for
     * this before writing.
     */
    public SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * One level adapter per position: the adapter owned by the row view last bound at that
     * position.
     */
    public SparseArray<MyRankLevelAdapter> levelAdapters = new SparseArray<MyRankLevelAdapter>();

    public MyRankAdapter(Context context,ItemClickListener callback) {
        this.context = context;
        this.callback = callback;
        // Used as the divider size of the level strip; at screenScale 3 it is 15 px.
        cornerRadius = (int) (5 * AppState.screenScale);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position returns the recycled view without binding it, and that view may
        // be null.
        if (position >= items.size()) {
            return convertView;
        }
        MyRankBean bean = (MyRankBean) items.get(position);
        return getItemView(convertView, bean,position);
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    public void refreshItem(int position){
        View itemView = itemViews.get(position);
        // The position must lie within items. A position that was never bound yields a null view,
        // which updateItemView ignores.
        MyRankBean bean = (MyRankBean) items.get(position);
        updateItemView(itemView,bean);
    }

    public void updateItemView(View itemView,MyRankBean bean){

        if (itemView == null) {
            return;
        }
        RankHolder holder = (RankHolder) itemView.getTag();
        // The rank_id tag set in getItemView shows whether this recycled row now displays another
        // bean. If it does, the row is left untouched.
        if (!holder.votesText.getTag().equals(bean.rank_id)){
            //位置不匹配
            return;
        }

        holder.rankName.setText(bean.rank_name);

        //投票
        holder.votesText.setText(String.valueOf(bean.votes));


        holder.zansText.setText(String.valueOf(bean.zan_num));

    }


    public View getItemView(View convertView, final MyRankBean bean,final int position) {

        View itemView;
        final RankHolder holder;
        if (convertView == null) {
            holder = new RankHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(R.layout.rank_mine_item, null);
            holder.layout = (LinearLayout)itemView.findViewById(R.id.ll_rank);
            holder.rankName = (TextView) itemView.findViewById(R.id.tv_rank_name);
            holder.votesText = (TextView) itemView.findViewById(R.id.tv_votes);
            holder.voteButton = itemView.findViewById(R.id.btn_vote);
            holder.zansText = (TextView) itemView.findViewById(R.id.tv_zans);
            holder.zanButton = itemView.findViewById(R.id.btn_zan);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (RankHolder) itemView.getTag();
        }
        // Tags the row with rank_id before binding, so a later in-place refresh can check that the
        // row still matches.
        holder.votesText.setTag(bean.rank_id);
        itemViews.put(position,itemView);


        holder.rankName.setText(bean.rank_name);

        //投票
        holder.votesText.setText(String.valueOf(bean.votes));


        holder.zansText.setText(String.valueOf(bean.zan_num));

        //等级信息
        MyRankLevelAdapter levelAdapter = holder.levelAdapter;
        // Each holder creates its level adapter once and afterwards only replaces its items, so
        // recycled rows keep reusing their nested views.
        if (levelAdapter == null) {
            levelAdapter = new MyRankLevelAdapter(holder.layout,context, null);
            levelAdapter.setDivider(cornerRadius, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
            holder.levelAdapter = levelAdapter;
        }
        levelAdapters.put(position, levelAdapter);
        levelAdapter.replaceItems(bean.rank, false);

        holder.rankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Score type 842 marks a club entry, which opens ClubDetailActivity with the club
                // fields, service_id "6" and the filter JSON. Any other entry opens RankActivity
                // with only the filter JSON.
                if(bean.score_type == 842){//社团
                    //跳转到社团排名
                    Intent intent = new Intent();
                    intent.putExtra("club_id",bean.club_id);
                    intent.putExtra("club_name",bean.club_name);
                    intent.putExtra("service_id","6");
                    intent.putExtra("filter_json",bean.rank_json);
                    intent.setClass(context, ClubDetailActivity.class);
                    context.startActivity(intent);

                }else{
                    Intent intent = new Intent();
                    intent.putExtra("filter_json",bean.rank_json);
                    intent.setClass(context, RankActivity.class);
                    context.startActivity(intent);
                }


            }
        });

        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Action code 1 means vote and 2 means like. The position is the one captured
                    // when this row was last bound.
                    callback.onItemClick(1,position);
                }
            }
        });

        holder.zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(2,position);
                }
            }
        });


        return itemView;
    }

    public class RankHolder {
        public LinearLayout layout;
        public MyRankLevelAdapter levelAdapter;

        public TextView rankName;

        public TextView votesText;
        public View voteButton;

        public TextView zansText;
        public View zanButton;

    }
}
