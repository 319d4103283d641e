package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.view.View;

import cn.pelranor.zsyl.image.ShowImageViewPager;

/**
 * The views of one page of a zoomable picture pager (layout xq_pic_show_item): the loading
 * indicator and the zoomable picture. Kept as the page view's tag. Used by
 * ChatPicShowViewPagerAdapter, realtime_info's RTInforPicShowPagerAdapter and xq's
 * XqShowViewPagerAdapter (their callers named it BasePagerAdapter.ViewHolder).
 */
public class PicPageHolder {
    public View progressView;
    public ShowImageViewPager imageView;
}
