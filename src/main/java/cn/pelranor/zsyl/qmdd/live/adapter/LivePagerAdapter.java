/*
 * Fills a paged banner of live streams: each page shows the stream cover and a status badge for
 * upcoming, live or ended, and tapping a page opens LiveDetailActivity for that stream and waits
 * for a result. While binding, it also tracks earliestTime across all bound items. refreshItems
 * rebinds the existing page views in place, so covers and badges update without creating new
 * pages.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;

import java.lang.ref.SoftReference;

/**
 * 直播列表适配器
 *
 */
public class LivePagerAdapter extends BaseAdverPagerAdapter<LiveBean> {
    /**
     * Held softly, so get may return null once memory is reclaimed; the status view then shows no
     * icon.
     */
    SoftReference cachedIconRef;

    /**
     * Taken from live_start for upcoming items and from live_end for live items; ended items leave
     * it unchanged.
     */
    public String earliestTime = null;// 所有列表直播的最早时间

    public LivePagerAdapter(Context context, int itemWidth, int itemHeight) {
        super(context, "", itemWidth, itemHeight);
        imageOptions = new ImageRequest2(itemWidth, itemHeight)
                .setOriginal(true);
        // The request options share the base class's cache key list.
        imageOptions.cacheKeys = cacheKeys;
        Drawable drawable = context.getResources().getDrawable(R.drawable.zhibozhong_white_24x24);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic size
        // is set once here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        cachedIconRef = new SoftReference(drawable);
    }

    @Override
    public View createItemView(int position) {
        return bindItemView(position, null);
    }

    @Override
    public void release() {
        super.release();
    }

    public View bindItemView(int position, View convertView) {
        // A position past the items returns the given view unbound, which is null when called from
        // createItemView.
        if (position >= items.size()) {
            return convertView;
        }
        final LiveBean bean = items.get(position);
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.live_viewpage_item, null);
            holder = new ItemHolder();
            holder.imageView = (MyImageView) convertView.findViewById(R.id.iv_pic);
            // The loader is attached once per page view and later binds only change its url.
            holder.imageView.imageLoader = new ImageRequest(context, imageOptions).into(holder.imageView);
            holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            holder.statusView = (TextView)convertView.findViewById(R.id.living);
            convertView.setTag(holder);
        }else{
            holder = (ItemHolder)convertView.getTag();
        }
        holder.imageView.imageLoader.url(bean.logo).build();

        // The icon is cleared first because a recycled view may still show it from a live item,
        // and only case 2 sets it again.
        holder.statusView.setCompoundDrawables(null, null, null, null);
        int textId;
        int bgDrawableId;
        switch (bean.state_id) {
            case 1:
                // The first upcoming item sets earliestTime; after that the value is kept while
                // diffMillis(earliestTime, live_start) is zero or more, and otherwise it is
                // replaced by this item's start.
                earliestTime = earliestTime != null && DateUtil.diffMillis(earliestTime, bean.live_start) >= 0 ? earliestTime : bean.live_start;
                // 未发布
                bgDrawableId = R.drawable.rounded_blue_00aeef_4dp;
                textId = R.string.game_live_future;
                break;
            case 2:
                earliestTime = earliestTime != null && DateUtil.diffMillis(earliestTime, bean.live_end) >= 0 ? earliestTime : bean.live_end;
                // 直播中
                bgDrawableId = R.drawable.rounded_orange_4dp;
                holder.statusView.setCompoundDrawables((Drawable) cachedIconRef.get(), null, null, null);
                // is_rtmp equal to 1 picks the plain live label, and any other value picks
                // live_now_nodata.
                textId = bean.is_rtmp == 1 ? R.string.live_now : R.string.live_now_nodata;
                break;
            default:
                // 已结束
                bgDrawableId = R.drawable.rounded_gray_4dp;
                textId = R.string.game_live_over;
                break;
        }
        holder.statusView.setText(textId);
        holder.statusView.setBackgroundResource(bgDrawableId);
        convertView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The cast below needs the adapter's context to be an Activity, and request code
               // 1039 identifies the result when the detail screen returns.
               Intent intent = new Intent(context, LiveDetailActivity.class);
               intent.putExtra("id", bean.id);
               ((Activity)context).startActivityForResult(intent, 1039);
           }
       });
        return convertView;
    }

    /**
     * 刷新全部模式把列表图片刷新
     */
    public void refreshItems() {
        int size = items.size();
        View v;
        for (int i = 0; i < size; i++) {
            // Each page view is passed in as convertView, so its holder is reused and only the
            // data, image and badge change.
            v = pageViews.get(i);
            bindItemView(i, v);
        }
    }

    public class ItemHolder {
        MyImageView imageView;
        TextView statusView;
    }
}
