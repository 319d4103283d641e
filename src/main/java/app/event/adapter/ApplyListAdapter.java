/*
 * Binds event sign-up orders (MyEventInfo.DatasBean items) into list rows that show a title,
 * activity date, fee, order-state label and icon, and opens the order detail screen on tap. A row
 * whose effective_time is still later than the DateTimeUtils check shows a countdown, and its
 * TextView is collected in payTimeViews. refreshPayTimes rewrites those countdowns from the time
 * string kept in each view's tag, then asks the list to rebind.
 */
package app.event.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.EventMineApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.bean.MyEventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;

import java.util.ArrayList;

public class ApplyListAdapter extends RecycledViewAdapter {

    Context context;
    private final LayoutInflater inflater;
    private ApplyHolder holder;
    public ArrayList payTimeViews = new ArrayList();

    int grayColor, orangeColor;

    public ApplyListAdapter(Context context, Handler handler) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Icon target size is 97×70 base units scaled by AppState.screenScale and truncated to
        // int; at scale 2.0 that is 194×140. The request options share the base class's cacheKeys.
        int iconSize = (int) (97 * AppState.screenScale);
        int iconSize3 = (int) (70 * AppState.screenScale);
        imageOptions = new ImageRequest2(iconSize, iconSize3).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;

        grayColor = context.getResources().getColor(R.color.gray_909090);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // For an empty list or an out-of-range position, convertView is returned as given, which
        // may be null.
        if (items.size() <= 0)
            return convertView;
        if (position >= items.size())
            return convertView;

        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_apply_list_item, null);
            holder = new ApplyHolder();
            holder.titleView = convertView.findViewById(androidx.media.R.id.title);
            holder.orderStateView = convertView.findViewById(R.id.order_state);
            holder.payTimeView = convertView.findViewById(R.id.order_paytime);
            holder.contentView = convertView.findViewById(com.bun.miitmdid.R.id.content);
            holder.feeView = convertView.findViewById(R.id.fee);
            holder.iconView = convertView.findViewById(R.id.ico);
            convertView.setTag(holder);
        } else {
            holder = (ApplyHolder) convertView.getTag();
        }

        MyEventInfo.DatasBean info = (MyEventInfo.DatasBean) items.get(position);
        final String orderNum = info.order_num;
        String show_state = info.order_state_name;
        String app_name = info.show_title;
        String app_date = info.show_activity_data;
        String show_fee = info.show_fee;
        String pay_time = info.effective_time;

        new ImageRequest(context, imageOptions).into(holder.iconView).url(info.activity_logo).build();
        holder.orderStateView.setText(show_state);
        // Gray when order_state is 3 or the state name equals the cancel_already string, orange
        // otherwise; show_state must be non-null for equals to run.
        holder.orderStateView.setTextColor((info.order_state == 3 || show_state.equals(context.getString(R.string.cancel_already))? grayColor : orangeColor));
        holder.titleView.setText(app_name);
        holder.contentView.setText(app_date);
        holder.feeView.setText(show_fee);

        // The raw time string is stored on the view so refreshPayTimes can recompute the countdown
        // without the bean.
        holder.payTimeView.setTag(pay_time);
        if (DateTimeUtils.isLaterThan(pay_time, null)) {
            holder.payTimeView.setText(DateUtil.formatInterval(pay_time, false));
            payTimeViews.add(holder.payTimeView);
        } else
            holder.payTimeView.setText("");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity because it is cast to one for the launch. The
                // detail screen gets the order_num captured at bind time and reports back under
                // request code 1033.
                Intent intent = new Intent();
                intent.setClass(context, EventMineApplyDetailActivity.class);
                intent.putExtra("order_num", orderNum);
                ((Activity) context).startActivityForResult(intent, 1033);
            }
        });
        return convertView;
    }

    public void refreshPayTimes() {
        // Walks the views in the order they were added and stops at the first whose time is no
        // longer later, leaving the entries after it untouched.
        for (int i = 0; i < payTimeViews.size(); i++) {
            TextView tv = (TextView)payTimeViews.get(i);
            String pay_time = tv.getTag().toString();
            if (DateTimeUtils.isLaterThan(pay_time, null)) {
                tv.setText(DateUtil.formatInterval(pay_time, false));
            } else
                break;
        }
        // The rebind runs getView again for visible rows, which resets their texts from the beans.
        notifyDataSetChanged();
    }

    public class ApplyHolder {
        TextView titleView, contentView, feeView, orderStateView, payTimeView;
        ImageView iconView;
    }
}
