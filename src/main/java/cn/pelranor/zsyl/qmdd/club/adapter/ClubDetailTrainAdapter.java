/*
 * Binds club training entries to rows and opens TrainDetailActivity with the entry and club ids
 * when a row is tapped. It reuses the match row layout and MatchViewHolder, putting train_date and
 * train_type where a match row shows its date and type. The constructor fixes one image request
 * size, 97 by 70 scaled units, shared through cacheKeys. getView looks up the bean, binds it
 * through bindItemView and then attaches a listener bound to that bean. bindItemView fills the
 * text and logo and colours the status tag by state_id.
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
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailTrainBean;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ClubDetailTrainAdapter extends BaseBeanAdapter<ClubDetailTrainBean> {
    Context context;

    public ClubDetailTrainAdapter(Context context) {
        this.context = context;
        // The size is scaled by screenScale; for example, a scale of 3 gives 291 by 210, the same
        // as the match list.
        int width = (int) (AppState.screenScale * 97);
        int height = (int) (AppState.screenScale * 70);
        imageOptions = new ImageRequest2(width, height).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions at or past the end of items return the incoming view unchanged without
        // binding.
        if (position >= items.size())
            return convertView;
        final ClubDetailTrainBean bean = (ClubDetailTrainBean) items.get(position);
        convertView = bindItemView(convertView, bean, position);
        // The listener is replaced on each bind so that a recycled row opens the training entry it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrainDetailActivity.class);
                intent.putExtra("id", bean.id);
                intent.putExtra("club_id", bean.club_id);
                // The detail page is started without a result code, so the caller gets no
                // callback.
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private View bindItemView(View convertView, ClubDetailTrainBean bean, int position) {
        MatchViewHolder holder;
        // Recycled views must come from this branch, because the else branch casts the tag to
        // MatchViewHolder.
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
        holder.time.setText(bean.train_date);
        holder.type.setText(bean.train_type);
        holder.logoTag.setText(bean.state_name);
        holder.fee.setText(bean.fee);
        // A fresh loader is built per bind; only imageOptions and its cacheKeys are shared.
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
