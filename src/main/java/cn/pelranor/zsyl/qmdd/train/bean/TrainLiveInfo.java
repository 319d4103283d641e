/*
 * Holds one page of live items for a training, starting at page 1 with 20 per page.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;

import java.util.ArrayList;

public class TrainLiveInfo {
    public int total;
    public int page = 1;
    public int per_page = 20;
    public ArrayList<LiveBean> data = new ArrayList<>();
}
