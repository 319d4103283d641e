/*
 * Pager adapter that shows the pictures of a realtime-info detail, one page per picture bean,
 * loaded at original size. createItem reuses or inflates a page, wires the shared image click
 * listener once per inflated page and sizes the image to the item width and the height left below
 * the image view. It then starts an ImageRequest with the progress view as placeholder. The
 * request options share the base adapter's cacheKeys.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.adapter;

import cn.pelranor.zsyl.qmdd.chat.adapter.PicPageHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.image.TouchUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoDetailBean;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class RTInforPicShowPagerAdapter extends BasePagerAdapter<RealtimeInfoDetailBean.RealtimeInfoPicBean> {
    ImageRequest2 imageOptions;
    boolean initialized = false;
    int pageIndex = 0;
    TouchUtils.OnImageClickListener clickListener;

    public RTInforPicShowPagerAdapter(Context context, String header, int maxWidth, int maxHeight, TouchUtils.OnImageClickListener clickListener) {
        super(context, header, maxWidth, maxHeight);
        // Original-size images are requested, bounded by the given maximum width and height.
        imageOptions = new ImageRequest2(maxWidth, maxHeight).setOriginal(true);
        // The options point at the base adapter's cacheKeys, so both use one collection.
        imageOptions.cacheKeys = cacheKeys;
        this.clickListener = clickListener;
    }

    @Override
    public View createItem(View v, int position) {
        PicPageHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.xq_pic_show_item, null);
            holder = new PicPageHolder();
            holder.progressView = v.findViewById(R.id.progress);

            holder.imageView = (ShowImageViewPager) v.findViewById(R.id.xq_pic_img);
            v.findViewById(R.id.xq_pic_show_item).setBackgroundColor(Color.WHITE);
            // The click listener is attached only when a page is first inflated, and recycled
            // pages keep it.
            holder.imageView.setonClickListener(clickListener);
            v.setTag(holder);
        } else {
            holder = (PicPageHolder) v.getTag();
        }
        final RealtimeInfoDetailBean.RealtimeInfoPicBean vo = items.get(position);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);

        int width = itemWidth;
        // Height is the item height minus the image view's y offset. For example, itemHeight 1000
        // and offset 80 give 920, which is also stored on the bean.
        int height = itemHeight - DateTimeUtils.getViewY(holder.imageView);
        vo.height = height;
        holder.imageView.setViewSize(width, height, 1);

        // A null picture url becomes an empty string before loading.
        String url = FormatUtils.nullToEmpty(vo.getPic_url());
        new ImageRequest(context, imageOptions).into(holder.imageView).url(url).placeholderView(holder.progressView).build();


        return v;
    }

}
