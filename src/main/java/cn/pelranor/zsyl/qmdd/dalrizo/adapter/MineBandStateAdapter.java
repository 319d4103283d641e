/*
 * Binds club binding entries to list rows, each showing a logo, name, content and state name.
 * filterState is set with setFilterAndData and applies to the whole list. It decides the state
 * text colour, the view type, and whether state 3 rows show the automatic unbind time when that
 * time is still ahead. countDownViews and updateCountDown use the same tag-holds-end-time pattern
 * as ClubStateAdapter, but format the time with CalendarUtil.getCountDown.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.adapter;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.BandViewHolder;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.image.ImageLoaderBuilder;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.BandClubStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.CalendarUtil;

import java.util.ArrayList;

public class MineBandStateAdapter extends BaseListAdapter<BandClubStateBean> {
    Context context;
    ImageLoaderBuilder logoSize;
    public int filterState = 1;
    int blueColor, redColor, grayColor;
    public ArrayList<TextView> countDownViews = new ArrayList<>();

    public MineBandStateAdapter(Context c) {
        context = c;
        // Colours are resolved once here, so binding only picks one per row.
        blueColor = context.getResources().getColor(R.color.blue_297fd6);
        redColor = context.getResources().getColor(R.color.red_db1003);
        grayColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);
        // The logo is a square 30 units wide scaled by screenScale and truncated to int. For
        // example, a scale of 2.75 gives 82.5, which truncates to 82x82.
        int logoWidth = (int) (30 * AppState.screenScale);
        logoSize = new ImageLoaderBuilder(logoWidth, logoWidth);
    }

    public void updateCountDown() {
        for (TextView view : countDownViews) {
            String endTime = view.getTag().toString();
            if (DateTimeUtils.isLaterThan(endTime, null)) {
                String countDown = CalendarUtil.getCountDown(endTime, false);
                view.setText(context.getString(R.string.order_pay_count_down, countDown));
            } else view.setVisibility(View.GONE);
        }
    }

    public void setFilterAndData(int state, ArrayList<BandClubStateBean> v) {
        filterState = state;
        // Emptied before the new data is bound, so views from the previous filter are no longer
        // refreshed.
        countDownViews.clear();
        super.setData(v);
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but the type depends only on filterState. Every row in one list
        // therefore shares a type: 1 when the filter is 2, otherwise 0.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return filterState == 2 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns the recycled view unchanged, which may be null.
        if (position >= items.size()) return convertView;
        return bindView(position, convertView);
    }

    private View bindView(int position, View convertView) {
        BandViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new BandViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.servant_band_club_item, null);
            holder.logoView = (MyImageView) view.findViewById(R.id.club_logo);
            holder.nameView = (TextView) view.findViewById(R.id.club_name);
            holder.contentView = (TextView) view.findViewById(com.haibin.calendarview.R.id.content);
            holder.stateView = (TextView) view.findViewById(R.id.state_name);
            holder.notifyView = (TextView) view.findViewById(R.id.notify);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BandViewHolder) view.getTag();
        }

        // Filters 2 and 4 draw the state in gray, and any other filter, such as 1 or 3, draws it
        // in red.
        holder.stateView.setTextColor(filterState == 2 || filterState == 4 ? grayColor : redColor);
        BandClubStateBean bean = items.get(position);
        // A new loader runs on every bind with the shared logo size and cacheKeys, so a recycled
        // row's image is replaced by this row's logo.
        new ImageLoader(context, logoSize, cacheKeys).load(bean.club_logo).into(holder.logoView).start();
        holder.nameView.setText(bean.club_name);
        holder.contentView.setText(bean.content);
        holder.stateView.setText(bean.state_name);
        // Hidden first on every bind, so a recycled row does not keep an earlier notice.
        holder.notifyView.setVisibility(View.GONE);
        // state 3 shows the automatic unbinding time
        if (filterState == 3 && bean.unband_autotime.length() > 0 && DateTimeUtils.isLaterThan(bean.unband_autotime, null)) {
            // Reached only for a non-empty unband_autotime still in the future, which must be
            // non-null. The time is reformatted from the date_ymdhms pattern to date_ymdhm before
            // being inserted into the notice.
            String str = context.getString(R.string.servant_autounband_show, CalendarUtil.reformat(bean.unband_autotime, context.getString(R.string.date_ymdhms), context.getString(R.string.date_ymdhm)));
            holder.notifyView.setText(str);
            holder.notifyView.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
