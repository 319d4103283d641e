/*
 * Holds a page of realtime info rows and ads with paging state, on top of inherited filter fields;
 * total starts at -1.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;

import java.util.ArrayList;

public class GfRTInfoInfo extends FilterInfo {

    public int page = 1;
    public int per_page = 20;
    public ArrayList<RealtimeInfoBean> data = new ArrayList();
    public int total = -1;
    public ArrayList<AdInfo> adver = new ArrayList();
}
