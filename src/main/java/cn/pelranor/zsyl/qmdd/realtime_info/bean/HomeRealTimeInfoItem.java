/*
 * A named group, keyed by an int id, holding its realtime info rows.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import java.util.ArrayList;

public class HomeRealTimeInfoItem {
    public int id;
    public String name;
    public ArrayList<RealtimeInfoBean> datas = new ArrayList();
}
