/*
 * Holds one page of LiveBean entries with paging counters; page starts at 1 and per_page at 20.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;

import java.util.ArrayList;

public class GameLiveInfo {
    public int page = 1;
    public int total;
    public int per_page = 20;
    public ArrayList<LiveBean> data = new ArrayList<>();
}
