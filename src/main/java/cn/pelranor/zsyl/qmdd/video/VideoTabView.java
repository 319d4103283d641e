/*
 * Wraps one video category as a page. The constructor copies the tab's fields, preloaded videos
 * and ads into a new GfVideoBean and builds a VideoListPage on it; the other methods hand the root
 * view and the show and hide events on to that page.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.app.Activity;
import android.view.View;

import app.video.VideoListPage;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTabInfo;

/**
 * One category page of VideoActivity: the built category page (app.video.VideoListPage, with
 * its filters, ads and paged grid) over the tab's category.
 */
public class VideoTabView {
    VideoListPage page;

    public VideoTabView(Activity activity, VideoTabInfo tab, AdTimer timer) {
        GfVideoBean video = new GfVideoBean();
        video.id = tab.id;
        video.name = tab.name;
        video.code = tab.code;
        video.is_recomment = tab.is_recomment;
        video.is_clips = tab.is_clips;
        video.width = tab.width;
        video.per_page = tab.per_page;
        video.data.addAll(tab.data);
        video.adver.addAll(tab.adver);
        // A tab that arrives with no videos gets total -1 instead of the tab's total, so the page
        // sees that nothing was preloaded.
        video.total = tab.data.isEmpty() ? -1 : tab.total;
        page = new VideoListPage(activity, video, timer, null);
    }

    public View getView() {
        return page.getRootView();
    }

    public void onShow() {
        page.onShow();
    }

    /**
     * Hiding only stops the page's ads; the page and its loaded data stay in place for the next
     * onShow.
     */
    public void onHide() {
        page.stopAds();
    }
}
