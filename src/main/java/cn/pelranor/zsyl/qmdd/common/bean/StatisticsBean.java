/*
 * Holds one statistics menu item by its menu id, with its count and selection, and maps the id to
 * an icon and a label. sel == 1 picks the red icon and the active word for likes and follows, and
 * is_latest picks white icons over gray ones.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import cn.pelranor.zsyl.qmdd.activity.R;

/*
 * 文章、帖子等统计数据bean
 */
public class StatisticsBean {
    public int id;
    public int clicks_num;
    public int sel = 0;
    public boolean is_latest = false; //是否是中间加载的菜单

    /**
     * MALL is checked before the switch and gets one icon whatever sel and is_latest are; any id
     * that matches no case falls back to the lucid drawable.
     */
    public int getLogoRes() {
        if (id == StatisticsUtil.MALL)
            return R.drawable.video_mall;
        switch (id) {
            case StatisticsUtil.WATCH:
                return is_latest ? R.drawable.ll_white_50x50 : R.drawable.ll_gray_50x50;
            case StatisticsUtil.ZAN:
                // For ZAN, sel == 1 wins over is_latest: sel 1 is red, otherwise white when
                // is_latest and gray when not.
                return sel == 1 ? R.drawable.zan_red_50x50 : (is_latest ? R.drawable.zan_white_50x50 : R.drawable.zan_gray_50x50);
            case StatisticsUtil.SHARE:
                return is_latest ? R.drawable.fx_white_50x50 : R.drawable.fx_gray_50x50;
            case StatisticsUtil.COMMENT:
                return is_latest ? R.drawable.pl_white_50x50 : R.drawable.pl_gray_50x50;
            case StatisticsUtil.SUBSCRIBE:
                return sel == 1 ? R.drawable.gz_red_50x50 : (is_latest ? R.drawable.gz_white_50x50 : R.drawable.gz_gray_50x50);
            case StatisticsUtil.VIDEO_PLAY:
                return is_latest ? R.drawable.bf_white_50x50 : R.drawable.bf_gray_50x50;
            case StatisticsUtil.DOWNLOAD:
                return is_latest ? R.drawable.xz_white_50x50 : R.drawable.xz_gray_50x50;
        }
        return cn.pelranor.zsyl.R.drawable.lucid;
    }

    /** The word that the picture of getLogoRes shows, or null for one that shows none. */
    public String getWord() {
        // MALL has no case here, so it gets null even though getLogoRes gives it an icon.
        switch (id) {
            case StatisticsUtil.WATCH:
                return "Views";
            case StatisticsUtil.ZAN:
                return sel == 1 ? "Liked" : "Like";
            case StatisticsUtil.SHARE:
                return "Share";
            case StatisticsUtil.COMMENT:
                return "Comment";
            case StatisticsUtil.SUBSCRIBE:
                return sel == 1 ? "Following" : "Follow";
            case StatisticsUtil.VIDEO_PLAY:
                return "Play";
            case StatisticsUtil.DOWNLOAD:
                return "Download";
        }
        return null;
    }
}
