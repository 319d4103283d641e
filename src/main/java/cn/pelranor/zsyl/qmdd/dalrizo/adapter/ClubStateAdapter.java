/*
 * Binds club application entries to list rows. Each row shows the HTML-formatted name and content,
 * the state name and, while end_time is still ahead, a remaining-time line. Rows that show that
 * line are collected in countDownViews with the end time stored as the view tag. updateCountDown
 * uses these to refresh the text or hide the line once the time has passed. Tapping a row opens
 * ClubApplyStateDetailActivity for result with request 1018, which the hosting activity answers by
 * reloading.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.adapter;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineClubInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.club.ClubApplyStateDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import app.dateutil.DateUtil;

import java.util.ArrayList;

public class ClubStateAdapter extends BaseListAdapter<MineClubInfo.ClubApplyStateBean> {
    Context context;
    public int filterState = 1;
    /**
     * TextViews currently showing a remaining time, each tagged with its end-time string in
     * getView. The list is emptied only by setFilterAndData.
     */
    public ArrayList<TextView> countDownViews = new ArrayList<>();

    public ClubStateAdapter(Context c) {
        context = c;
    }

    /**
     * Reads each view's tag as the end time. A time still in the future gets fresh interval text
     * under order_pay_count_down, and a passed time hides the view. Every view in the list must
     * carry a non-null tag.
     */
    public void updateCountDown() {
        for (TextView view : countDownViews) {
            String endTime = view.getTag().toString();
            if (DateTimeUtils.isLaterThan(endTime, null)) {
                String countDown = DateUtil.formatInterval(endTime, false);
                view.setText(context.getString(R.string.order_pay_count_down, countDown));
            } else view.setVisibility(View.GONE);
        }
    }

    public void setFilterAndData(int state, ArrayList<MineClubInfo.ClubApplyStateBean> v) {
        filterState = state;
        // Cleared before the base class takes the new data, so rows bound for the previous list
        // stop being updated.
        countDownViews.clear();
        super.setData(v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns the recycled view unchanged, which may be null.
        if (position >= items.size()) return convertView;
        ClubViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ClubViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dalrizo_mine_list_item, null);
            holder.titleView = (TextView) view.findViewById(cn.pelranor.zsyl.R.id.title);
            holder.contentView = (TextView) view.findViewById(com.haibin.calendarview.R.id.content);
            holder.stateView = (TextView) view.findViewById(R.id.state);
            holder.endTimeView = (TextView) view.findViewById(R.id.end_time);
            // Hidden by default and shown only in the binding step below, when end_time lies in
            // the future.
            holder.endTimeView.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ClubViewHolder) view.getTag();
        }

        final MineClubInfo.ClubApplyStateBean bean = items.get(position);
        holder.titleView.setText(HtmlUtils.fromHtml(bean.name));
        // content and end_time must be non-null, since length() is called on them. Empty content
        // hides the content line.
        holder.contentView.setVisibility(bean.content.length() > 0 ? View.VISIBLE : View.GONE);
        holder.contentView.setText(HtmlUtils.fromHtml(bean.content));
        holder.stateView.setText(bean.state_name);
        // An empty or already passed end_time hides the line. Otherwise the view is tagged with
        // end_time and tracked, so updateCountDown can keep the text current.
        if (bean.end_time.length() > 0 && DateTimeUtils.isLaterThan(bean.end_time, null)) {
            holder.endTimeView.setText(context.getString(R.string.settled_apply_endtime, DateUtil.formatInterval(bean.end_time, false)));
            holder.endTimeView.setVisibility(View.VISIBLE);
            holder.endTimeView.setTag(bean.end_time);
            countDownViews.add(holder.endTimeView);
        } else holder.endTimeView.setVisibility(View.GONE);

        // Set again on every bind, so the listener captures this position's bean and not one left
        // over from a recycled row.
        view.findViewById(R.id.dalrizo_mine_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context must be an Activity, because the start call casts it. The result returns
                // to that activity's onActivityResult under code 1018.
                Intent intent = new Intent();
                intent.putExtra("apply_id", bean.apply_id);
                intent.setClass(context, ClubApplyStateDetailActivity.class);
                ((Activity) context).startActivityForResult(intent, 1018);
            }
        });
        return view;
    }

    /**
     * Caches the four row views in the row's tag, so rebinding a recycled row skips the id
     * lookups.
     */
    static class ClubViewHolder {
        TextView titleView, contentView, stateView, endTimeView;
    }
}
