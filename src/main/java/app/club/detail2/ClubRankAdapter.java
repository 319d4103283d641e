/*
 * Binds club ranking rows showing name, rank number, points, votes, likes, follower count and a
 * follow icon chosen by is_follow. Each bound row view is stored in rankViews by position, and its
 * votes view is tagged with the item id. refreshItem uses this to rebind a single row later, and
 * bindRankItem skips a view that now shows another item. Tapping the votes, likes or follow area
 * reports code 1, 2 or 3 with the position to the ItemClickListener. Tapping the rest of the row
 * opens MyRankActivity for the item's top_gfid.
 */
package app.club.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.rank.MyRankActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.lang.ref.SoftReference;

/**
 * 俱乐部榜单适配器
 */
public class ClubRankAdapter extends RecycledViewAdapter<ClubDetailRankBean> {
    Context context;
    ItemClickListener listener;
    /**
     * Holds SoftReferences, filled by loadDrawables from the constructor and refilled by
     * getFollowDrawable when cleared. Key 0 is the unfollowed icon and key 1 the followed one.
     */
    SparseArray drawableCache = new SparseArray(); //0 未关注图标, 1 已关注图标
    public SparseArray rankViews = new SparseArray(); //按位置保存的视图，用于单项刷新
    public ClubRankAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        // Rank logos are requested at 24 density-scaled pixels square.
        int size = (int) (AppState.screenScale * 24);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, size, size).setOriginal(false).setCacheKeys(cacheKeys);
        loadDrawables();
    }

    /**
     * Bounds are set to the intrinsic size because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
     */
    private void loadDrawables() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.subscription_gray_48x48);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawableCache.put(0, new SoftReference(drawable));

        drawable = context.getResources().getDrawable(R.drawable.subscription_orange_48x48);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawableCache.put(1, new SoftReference(drawable));
    }

    /**
     * Returns the cached follow icon for key, reloading and caching it again when its
     * SoftReference was collected or clearCache emptied the map; key 1 gives the orange icon and
     * any other key the gray one.
     */
    private Drawable getFollowDrawable(int key) {
        SoftReference ref = (SoftReference) drawableCache.get(key);
        Drawable drawable = ref == null ? null : (Drawable) ref.get();
        if (drawable == null) {
            drawable = context.getResources().getDrawable(key == 1 ? R.drawable.subscription_orange_48x48 : R.drawable.subscription_gray_48x48);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawableCache.put(key, new SoftReference(drawable));
        }
        return drawable;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the data return convertView unchanged.
        if (position >= items.size()) {
            return convertView;
        }
        final ClubDetailRankBean rank = (ClubDetailRankBean) items.get(position);
        View view = createOrBindView(convertView, rank, position);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result is requested with code 1039 on the context cast to Activity, so the
                // adapter has to be built with an Activity context.
                Intent intent = new Intent(context, MyRankActivity.class);
                intent.putExtra("gfid", rank.top_gfid);
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
        return view;
    }

    public class RankViewHolder {
        public MyImageView logoView;
        public TextView titleView;
        public TextView rankView;
        public TextView scoreView;
        public TextView votesView;
        public TextView votesSetView;
        public TextView zansView;
        public TextView zansSetView;
        public TextView subscribeView; //关注数
        public TextView subscribeSetView;
    }

    @Override
    public void clearCache() {
        super.clearCache();
        // Dropping the icons only costs a reload, since getFollowDrawable refills any missing key.
        drawableCache.clear();
    }

    /**
     * Rebinds the row last stored for position from the current item. position has to lie within
     * items; a position never bound gives a null view, which bindRankItem ignores.
     */
    public void refreshItem(int position) {
        View view = (View)rankViews.get(position);
        ClubDetailRankBean rank = (ClubDetailRankBean) items.get(position);
        bindRankItem(view, rank);
    }

    public void bindRankItem(View convertView, ClubDetailRankBean rank) {
        if (convertView == null) return;

        RankViewHolder holder = (RankViewHolder) convertView.getTag();
        // The id tag set in createOrBindView shows whether this recycled view still displays rank;
        // if not, the refresh is dropped.
        if (!holder.votesView.getTag().equals(rank.id)) {
            return;
        }

        holder.titleView.setText(rank.name);
        holder.rankView.setText(String.valueOf(rank.rank_no));
        holder.scoreView.setText(String.valueOf(rank.integral));
        holder.votesView.setText(String.valueOf(rank.votes));
        holder.zansView.setText(String.valueOf(rank.zan_num));
        holder.subscribeView.setText(String.valueOf(rank.follows));
        holder.subscribeSetView.setCompoundDrawables(null, null, getFollowDrawable(rank.is_follow == 1 ? 1 : 0), null);

        holder.logoView.imageLoader.resource(rank.name).url(rank.logo).build();

    }

    /**
     * Inflates a row and its holder when convertView is null, otherwise reuses the holder from the
     * tag. It then binds rank and registers the view under position again. The click listeners are
     * replaced on every bind so they report the current position.
     */
    public View createOrBindView(View convertView, ClubDetailRankBean rank, final int position) {
        RankViewHolder holder;
        if (convertView == null) {
            holder = new RankViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.club_detail_rank_item, null);

            holder.logoView = (MyImageView) convertView.findViewById(R.id.iv_logo);
            holder.logoView.imageLoader = new ImageRequest(context, imageOptions).into(holder.logoView);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.rankView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            holder.votesView = (TextView) convertView.findViewById(R.id.tv_votes);
            holder.votesSetView = (TextView) convertView.findViewById(R.id.tv_votes_set);
            holder.zansView = (TextView) convertView.findViewById(R.id.tv_zans);
            holder.zansSetView = (TextView) convertView.findViewById(R.id.tv_zans_set);
            holder.subscribeSetView = (TextView) convertView.findViewById(R.id.tv_subscribe_set);
            holder.subscribeView = (TextView) convertView.findViewById(R.id.tv_subscribe);

            convertView.setTag(holder);
        }
        else
            holder = (RankViewHolder) convertView.getTag();

        holder.votesView.setTag(rank.id); //用于单项刷新时校验是否同一条目
        // A view recycled to a new position stays registered under its old position too; the id
        // tag check in bindRankItem keeps such a stale entry from being filled with the wrong
        // item.
        rankViews.put(position, convertView);

        holder.titleView.setText(rank.name);
        holder.rankView.setText(String.valueOf(rank.rank_no));
        holder.scoreView.setText(String.valueOf(rank.integral));
        holder.votesView.setText(String.valueOf(rank.votes));
        holder.zansView.setText(String.valueOf(rank.zan_num));
        holder.subscribeView.setText(String.valueOf(rank.follows));
        holder.subscribeSetView.setCompoundDrawables(null, null, getFollowDrawable(rank.is_follow == 1 ? 1 : 0), null);

        holder.logoView.imageLoader.resource(rank.name).url(rank.logo).build();

        holder.votesSetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(1, position);
            }
        });
        holder.zansSetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(2, position);
            }
        });
        holder.subscribeSetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(3, position);
            }
        });

        return convertView;
    }
}
