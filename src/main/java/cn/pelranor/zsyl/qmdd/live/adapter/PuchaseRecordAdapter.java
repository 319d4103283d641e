/*
 * Shows purchase records as list rows: the pay time reformatted, the paid total, the program
 * title, the recipient name, the gift picture and a "gift*count" line. Rows are reused through
 * super.getView with a RewardViewHolder kept in the view tag. Each bind starts a new image request
 * for the gift picture at a small scaled size.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatFacePanel;
import cn.pelranor.zsyl.qmdd.live.bean.RewardBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class PuchaseRecordAdapter extends RecycledViewAdapter {

    private LayoutInflater inflater;
    private Context context;

    public PuchaseRecordAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 12 scaled pixels per side for the gift picture.
        final int size = (int) (12 * AppState.screenScale);
        imageOptions = new ImageRequest2(size, size).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (view == null) {
            view = inflater.inflate(R.layout.listview_reward_list_item, null);
            RewardViewHolder holder = new RewardViewHolder();

            holder.timeView = view.findViewById(R.id.tv_time);
            holder.titleView = view.findViewById(R.id.tv_title);
            holder.contentView = view.findViewById(R.id.tv_content);
            holder.content2View = view.findViewById(R.id.tv_content2);
            holder.logoView = view.findViewById(R.id.iv_logo);
            holder.feeView = view.findViewById(R.id.tv_fee);

            view.setTag(holder);
        }
        RewardViewHolder holder = (RewardViewHolder) view.getTag();

        // The holder is set up before this check, so an out-of-range position returns an inflated
        // but unbound row.
        if (position >= items.size()) {
            return view;
        }
        final RewardBean rewardBean = (RewardBean) items.get(position);
        String logoUrl;

        // Converts pay_time from the date_ymdhms pattern to the shorter date_ymd_hm pattern; both
        // patterns come from string resources.
        final String time = DateUtil.reformatDate(rewardBean.pay_time, context.getString(R.string.date_ymdhms),
                context.getString(R.string.date_ymd_hm));

        holder.timeView.setText(time);
        holder.feeView.setText(rewardBean.pay_total);
        holder.titleView.setText(rewardBean.live_program_title);
        // Shows the actor name when it is non-empty, otherwise the gf name.
        holder.contentView.setText(rewardBean.live_reward_actor_name.length() > 0 ? rewardBean.live_reward_actor_name : rewardBean.live_reward_gf_name);

        logoUrl = rewardBean.reward_pic;
        ImageRequest imageRequest = new ImageRequest(context, imageOptions);
        imageRequest.into(holder.logoView).url(logoUrl).build();

        // Builds text such as "Rose*3" from the gift name and count. Html.fromHtml calls the chat
        // face image getter for any img tags in that text, so those tags render as images.
        StringBuffer buffer = new StringBuffer(rewardBean.live_reward_name).append("*").append(rewardBean.live_reward_num);
        holder.content2View.setText(Html.fromHtml(buffer.toString(), ChatFacePanel.createImageGetter(), null));

        return view;
    }

    class RewardViewHolder {
        TextView timeView, titleView, contentView, content2View, feeView;
        ImageView logoView;
    }
}
