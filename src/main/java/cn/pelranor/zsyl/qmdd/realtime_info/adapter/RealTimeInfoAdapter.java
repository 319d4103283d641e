/*
 * List adapter for realtime news rows, with an image layout when a bean has a logo url and a
 * text-only layout otherwise. The tab mode picks tab layouts, a different time colour and a
 * different mapping of the time and clicks fields. The non-tab mode shows the subscriber count and
 * bean.showTime(). When showClickState is on, titles are tinted from is_click. Tapping a row marks
 * it clicked before opening the detail page through PageNavigator. getItemViewType splits the rows
 * into four types so that a recycled view always matches its layout.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.download.PageNavigator;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import news.NewsHolder;

public class RealTimeInfoAdapter extends RecycledViewAdapter {

    Context context;
    int backgroundColor;
    boolean isTab;
    /**
     * readTitleColor is applied when is_click is 0, and unreadTitleColor when it is positive or
     * after a tap.
     */
    int timeColor,readTitleColor,unreadTitleColor;
    boolean cacheable = true;
    boolean showClickState=false;

    public RealTimeInfoAdapter(Context context){
        this(context,false);
    }

    public RealTimeInfoAdapter(Context context, boolean showClickState) {
        this.context = context;
        this.isTab = false;
        this.showClickState = showClickState;
        backgroundColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        // Thumbnails are 104 by 78 scaled by screenScale. For example, a scale of 2 gives 208 by
        // 156.
        imageOptions = new ImageRequest2((int)(104* AppState.screenScale), (int)(78* AppState.screenScale)).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        timeColor = context.getResources().getColor(R.color.gray_787878);
        readTitleColor = context.getResources().getColor(R.color.black_1a1a1a);
        unreadTitleColor = context.getResources().getColor(R.color.gray_909090);
    }


    /**
     * Tab-style constructor. A backgroundResId of 0 or less falls back to lucid, thumbnails are 97
     * by 70 scaled, and showClickState stays false.
     */
    public RealTimeInfoAdapter(Context context, boolean isTab, int backgroundResId) {
        this.context = context;
        this.isTab = isTab;
        backgroundColor = context.getResources().getColor(backgroundResId>0?backgroundResId:cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        imageOptions = new ImageRequest2((int)(97* AppState.screenScale), (int)(70* AppState.screenScale)).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        timeColor = context.getResources().getColor(isTab?R.color.blue_297fd6:R.color.gray_787878);

        readTitleColor = context.getResources().getColor(R.color.black_1a1a1a);
        unreadTitleColor = context.getResources().getColor(R.color.black_696969);
    }

    private View bindImageItem(View v, final RealtimeInfoBean bean, int position) {
        NewsHolder holder;
        if (v == null) {

            holder = new NewsHolder();


            v = LayoutInflater.from(context).inflate(isTab?R.layout.tab_realtime_info_item:R.layout.realtime_info_item, null);
            v.setBackgroundColor(backgroundColor);
            holder.titleView = (TextView) v.findViewById(R.id.news_title);
            holder.timeView = (TextView) v.findViewById(R.id.news_time);
            holder.clicksView = (TextView) v.findViewById(R.id.news_clicks);

            holder.logoView = (MyImageView) v.findViewById(R.id.news_logo);
            // Each image row keeps its own loader bound to its logo view, and later binds only
            // change the url.
            holder.logoView.imageLoader = new ImageRequest(context, imageOptions).into(holder.logoView);
            holder.timeView.setTextColor(timeColor);
            v.setTag(holder);
        } else
            holder = (NewsHolder) v.getTag();

        holder.titleView.setText(bean.getNews_title());
        // The video marker is shown only for news_type 2.
        v.findViewById(R.id.news_video).setVisibility(bean.getNews_type() == 2 ? View.VISIBLE : View.GONE);
        if (isTab) {
            // In tab mode the time field shows a relative publish time and the clicks field shows
            // the type name.
            holder.timeView.setText(DateUtil.formatSmartTimeString(context, bean.getNews_publish_time()));
            holder.clicksView.setText(bean.news_type_name);
        }
        else {
            holder.clicksView.setText(DateTimeUtils.formatCount(bean.subscribes));
            holder.timeView.setText(bean.showTime());
        }
        holder.logoView.imageLoader.url(bean.getNews_logo()).build();
        return v;
    }

    private View bindTextItem(View v, final RealtimeInfoBean bean, int position) {
        NewsHolder holder;
        if (v == null) {

            holder = new NewsHolder();

            v = LayoutInflater.from(context).inflate(isTab?R.layout.tab_realtime_info_noimg_item:R.layout.realtime_info_noimg_item, null);
            v.setBackgroundColor(backgroundColor);
            holder.titleView = (TextView) v.findViewById(R.id.news_title);
            holder.timeView = (TextView) v.findViewById(R.id.news_time);
            holder.clicksView = (TextView) v.findViewById(R.id.news_clicks);
            holder.timeView.setTextColor(timeColor);
            v.setTag(holder);
        } else
            holder = (NewsHolder) v.getTag();


        holder.titleView.setText(bean.getNews_title());
        if (isTab) {
            // The text layout in tab mode swaps the fields: clicksView gets the publish time and
            // timeView gets the type name.
            holder.clicksView.setText(DateUtil.formatSmartTimeString(context, bean.getNews_publish_time()));
            holder.timeView.setText(bean.news_type_name);
        }
        else {
            holder.clicksView.setText(DateTimeUtils.formatCount(bean.subscribes));
            holder.timeView.setText(bean.showTime());
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        RealtimeInfoBean bean = (RealtimeInfoBean) items.get(position);
        int result = 0;
        if (bean.sector_id > 0)
            if (bean.getNews_logo().length() == 0)
                result = 1;
            else
                result = 0;
        else if (bean.getNews_logo().length() == 0)
            result = 3;
        else
            result = 2;
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void disableCaching() {
        // Only this method changes cacheable.
        this.cacheable = false;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (position >= items.size())
            return v;
        final RealtimeInfoBean bean = (RealtimeInfoBean) items.get(position);
        // This choice keys on the logo alone, which getItemViewType also splits on, so a recycled
        // v always has the matching layout and holder.
        if (bean.getNews_logo().length() > 0)
            v = bindImageItem(v, bean, position);
        else
            v = bindTextItem(v, bean, position);
        final NewsHolder holder = (NewsHolder)v.getTag();
        if(showClickState) {
            // When showClickState is off, the title keeps its layout colour.
            holder.titleView.setTextColor(bean.is_click> 0? unreadTitleColor:readTitleColor);
        }
        View view = v.findViewById(R.id.news_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showClickState) {
                    // The bean is marked clicked so that later binds keep the tint.
                    bean.is_click= 1;
                    holder.titleView.setTextColor(unreadTitleColor);
                }
                PageNavigator.openInformationDetail(context,bean.getNews_id());
            }
        });
        return v;
    }

}
