/*
 * Pairs a home screen ad list with a list of named realtime info groups.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;

public class HomeRTInfo {
    public ArrayList<AdInfo> adver = new ArrayList();
    public ArrayList<HomeRealTimeInfoItem> datas = new ArrayList();
}
