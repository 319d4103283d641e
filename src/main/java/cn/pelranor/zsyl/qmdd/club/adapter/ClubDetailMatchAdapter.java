/*
 * Binds club match entries to rows in the club_detail_match_item layout and opens
 * GameDetailActivity when a row is tapped. The constructor fixes one image request size, 97 by 70
 * scaled units, shared through cacheKeys. getView looks up the bean and hands it to bindItemView,
 * which reuses or creates a MatchViewHolder and fills its text fields and logo. It also colours
 * the status tag by state_id. The click listener is attached afterwards so that it always refers
 * to the bean currently shown.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.MatchViewHolder;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailMatchBean;
import cn.pelranor.zsyl.qmdd.game.GameDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ClubDetailMatchAdapter extends BaseBeanAdapter<ClubDetailMatchBean> {
    Context context;

    public ClubDetailMatchAdapter(Context context) {
        this.context = context;
        // The size is scaled by screenScale; for example, a scale of 3 gives 291 by 210.
        int width = (int) (AppState.screenScale * 97);
        int height = (int) (AppState.screenScale * 70);
        imageOptions = new ImageRequest2(width, height).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions at or past the end of items return the incoming view unchanged and bind
        // nothing.
        if (position >= items.size())
            return convertView;
        final ClubDetailMatchBean bean = (ClubDetailMatchBean) items.get(position);
        convertView = bindItemView(convertView, bean, position);
        // The listener is replaced on each bind; a recycled view would otherwise open the previous
        // row's game.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both game_id and club_id go to the detail page, and it is started without a
                // result code.
                Intent intent = new Intent(context, GameDetailActivity.class);
                intent.putExtra("game_id", bean.id);
                intent.putExtra("club_id", bean.club_id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private View bindItemView(View convertView, ClubDetailMatchBean bean, int position) {
        MatchViewHolder holder;
        // Only a null convertView is inflated; any other view is assumed to carry a
        // MatchViewHolder tag set by this branch.
        if (convertView == null) {
            holder = new MatchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.club_detail_match_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.logoTag = (TextView) convertView.findViewById(R.id.tv_logo_tag);
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            holder.fee = (TextView) convertView.findViewById(R.id.tv_fee);
            convertView.setTag(holder);
        } else {
            holder = (MatchViewHolder) convertView.getTag();
        }
        holder.title.setText(bean.name);
        holder.address.setText(bean.address);
        holder.time.setText(bean.game_date);
        holder.type.setText(bean.game_type);
        holder.logoTag.setText(bean.state_name);
        holder.fee.setText(bean.fee);
        // Each bind builds a new loader that uses the shared imageOptions.
        new ImageLoader(context, imageOptions).into(holder.logo).load(bean.logo).start();

        // Gray is the default for any state_id other than 145, 146 and 151; each of those three
        // picks its own colour.
        int backgroundRes = R.drawable.rounded_lt_rb_gray_aaaaaa_3dp;
        switch (bean.state_id) {
            case 145:
                backgroundRes = R.drawable.rounded_lt_rb_blue_009de6_3dp;
                break;
            case 146:
                backgroundRes = R.drawable.rounded_lt_rb_green_00c25e_3dp;
                break;
            case 151:
                backgroundRes = R.drawable.rounded_lt_rb_orange_ff7e00_3dp;
                break;
        }
        // The background is set on every bind so a recycled tag cannot keep the previous row's
        // colour.
        holder.logoTag.setBackgroundResource(backgroundRes);

        return convertView;
    }

}
