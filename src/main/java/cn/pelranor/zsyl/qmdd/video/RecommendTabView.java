package cn.pelranor.zsyl.qmdd.video;

import android.app.Activity;

import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTabInfo;

/**
 * The recommend page of VideoActivity: the recommended videos, paged as a category page pages
 * them (is_recomment 1 loads the recommend list). tabListener is the screen's tab jump.
 */
public class RecommendTabView extends VideoTabView {
    OnItemActionListener tabListener;

    public RecommendTabView(Activity activity, VideoTabInfo tab, OnItemActionListener tabListener, AdTimer timer) {
        super(activity, tab, timer);
        this.tabListener = tabListener;
    }
}
