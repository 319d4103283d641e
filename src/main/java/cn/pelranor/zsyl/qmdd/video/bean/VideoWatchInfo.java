/*
 * Holds one page of watch history, starting at page 1 with 10 per page, plus the total count.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import java.util.ArrayList;

public class VideoWatchInfo {

    public int page = 1;
    public int pageSize = 10;
    public int total;
    public ArrayList<VideoWatchBean> datas = new ArrayList<>();
}
