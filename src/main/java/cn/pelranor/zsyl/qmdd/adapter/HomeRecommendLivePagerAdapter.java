/*
 * Builds the pages of a scrolling live banner from HomeRecomendBean items. Each page shows the
 * logo and a status label whose text, colour and icon follow getLiveState(). A tap opens
 * LiveDetailActivity for that bean. bindView serves both createItemView, which passes no view, and
 * refreshAll, which rebinds the existing pageViews, so statuses can be updated in place. While
 * binding, the public lastTime field collects one start or end time chosen by
 * CalendarUtil.getTimeDiff.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeRecomendBean;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.image.ImageLoaderBuilder;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.CalendarUtil;

import java.lang.ref.SoftReference;

//首页直播图片滚动适配器
public class HomeRecommendLivePagerAdapter extends BaseAdverPagerAdapter<HomeRecomendBean> {
    public HomeRecommendLivePagerAdapter(Context context, int width, int height) {
        // The parent gets an empty string plus the item size. The size fields used later in
        // bindView come from the parent.
        super(context, "", width, height);

        loaderBuilder = new ImageLoaderBuilder(width, height).setCacheEnabled(true);
        // The builder shares the adapter's cacheKeys, so images loaded by every page are tracked
        // under the same keys.
        loaderBuilder.cacheKeys = cacheKeys;
        //图标
        Drawable icon = context.getResources().getDrawable(R.drawable.zhibozhong_white_24x24);
        // Bounds must be set because setCompoundDrawables draws a drawable at its existing bounds
        // and does not measure it.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Held softly, so the icon may be cleared under memory pressure. liveIcon.get() then
        // yields null and the live label shows no icon.
        liveIcon = new SoftReference<>(icon);
    }

    /**
     * Only state 2 (live) shows this icon, on the label's left.
     */
    SoftReference<Drawable> liveIcon;//正在直播图标
    /**
     * Nothing in this class resets it, so it accumulates across every bind and refresh.
     */
    public String lastTime = null;//时间缓存

    public class LiveItemHolder {//元素视图缓存
        MyImageView picView;//图片
        TextView livingView;//直播状态
    }

    @Override
    public View createItemView(int position) {
        return bindView(position, null);
    }

    public View bindView(int position, View view) {
        // Positions past the end of items return the passed view, which is null when called from
        // createItemView.
        if (position >= items.size()) return view;
        LiveItemHolder holder;
        final HomeRecomendBean bean = items.get(position);

        if (view == null) {
            view = inflater.inflate(R.layout.tab_recommend_live_item, null);
            holder = new LiveItemHolder();

            holder.picView = (MyImageView) view.findViewById(R.id.iv_pic);
            // The loader is stored on the image view itself rather than on the holder.
            holder.picView.imageLoader = new ImageLoader(context, loaderBuilder).setImageView(holder.picView);
            // FrameLayout params use the page size given to the constructor.
            holder.picView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

            holder.livingView = (TextView) view.findViewById(R.id.living);

            view.setTag(holder);
        } else holder = (LiveItemHolder) view.getTag();
        //图片
        holder.picView.imageLoader.setUrl(bean.logo).load();
        //状态
        int stringId = R.string.game_live_over;
        // These gray "over" defaults stay in effect for state 3 and any state the switch does not
        // match.
        int backGroundId = R.drawable.rounded_gray_4dp;

        //图标
        holder.livingView.setCompoundDrawables(null, null, null, null);

        // The icon is cleared before this switch so a reused view that was live drops it when its
        // state changes.
        switch (bean.getLiveState()) {
            case 1://未开始
                stringId = R.string.game_live_future;
                backGroundId = R.drawable.rounded_blue_00aeef_4dp;

                // lastTime is kept while getTimeDiff(lastTime, start_time) is non-negative, and is
                // otherwise replaced by this start time. When lastTime is null, it is taken
                // directly.
                lastTime = lastTime != null && CalendarUtil.getTimeDiff(lastTime, bean.start_time) >= 0 ? lastTime : bean.start_time;
                break;
            case 2://正在直播
                holder.livingView.setCompoundDrawables(liveIcon.get(), null, null, null);

                // is_rtmp of 1 selects the live_now text. Any other value selects live_now_nodata.
                stringId = bean.is_rtmp == 1 ? R.string.live_now : R.string.live_now_nodata;

                backGroundId = R.drawable.rounded_orange_4dp;

                // The same comparison as the upcoming case, but applied to end_time.
                lastTime = lastTime != null && CalendarUtil.getTimeDiff(lastTime, bean.end_time) >= 0 ? lastTime : bean.end_time;
                break;
        }
        //显示
        holder.livingView.setText(stringId);
        holder.livingView.setBackgroundResource(backGroundId);
        //点击
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the constructor's context to be an Activity. The result comes
                // back with request code 1039.
                Intent intent = new Intent(context, LiveDetailActivity.class);
                intent.putExtra("id", bean.id);
                ((Activity) context).startActivityForResult(intent, 1039);
            }
        });

        return view;
    }

    @Override
    public void release() {
        // Only delegates. The soft icon reference is left to the garbage collector.
        super.release();
    }

    //刷新所有
    public void refreshAll(){
        // Assumes pageViews holds a view for each index of items, in the same order. Each view is
        // rebound in place, so states and lastTime refresh without new pages.
        int size = items.size();
        for(int i=0;i<size;i++){
            bindView(i,pageViews.get(i));
        }
    }

}
