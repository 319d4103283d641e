/*
 * Carries one tab's id and name, its paged realtime info rows and ads, an attached fragment, and
 * share and report settings.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;

import app.realtime.RealtimeInfoFragment;

public class RTInfoTabInfo extends GfRTInfoInfo {

    public String id;
    public String name;
    /**
     * page, per_page, data, total and adver hide the inherited fields of the same names, so code
     * holding this object as GfRTInfoInfo reads and writes the parent's copies.
     */
    public int page = 1;
    public int per_page = 20;
    public ArrayList<RealtimeInfoBean> data = new ArrayList();
    public int total = -1;
    public RealtimeInfoFragment type_view = null;
    public ArrayList<AdInfo> adver = new ArrayList();

    // 分享信息
    public String share_key;
    public String share_type;
    public String share_content;
    public String club_id;

    // 举报信息
    public String report_type;
    public int from_gfid;
    public int comment_type;
    public String click_grey;
}
