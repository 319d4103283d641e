/*
 * Paging holder for a live list: page from 1, 20 per page, a total and LiveBean rows.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;

import java.util.ArrayList;

public class EventLiveInfo {

    public int page = 1;
    public int per_page = 20;
    public int total;

    public ArrayList<LiveBean> data=new ArrayList<>();

}
