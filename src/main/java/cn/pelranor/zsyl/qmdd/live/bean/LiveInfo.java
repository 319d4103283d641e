/*
 * Holds the state of a live page in mutable public fields: the selected tab and service positions,
 * an optional service id, the limg flag, menu entries and per-tab data.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

import java.util.ArrayList;

public class LiveInfo {
    public int tab_pos = 0;
    public String service_id = null;
    public int service_pos = 0;

    public boolean limg = true;
    public ArrayList<HomeMenuBean> menu_array = new ArrayList<HomeMenuBean>();
    public ArrayList<LiveTabInfo> type_datas = new ArrayList<LiveTabInfo>();
}
