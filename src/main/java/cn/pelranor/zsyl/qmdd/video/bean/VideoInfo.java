/*
 * Public-field holder for two lists of tab entries plus a type index, defaulting to zero, and a
 * type name.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import java.util.ArrayList;

public class VideoInfo {
    public ArrayList<VideoTabInfo> type_datas = new ArrayList<VideoTabInfo>();
    public String now_type_name;
    public int now_type = 0;
    public ArrayList<VideoTabInfo> type_to = new ArrayList<>();
}
