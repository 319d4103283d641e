/*
 * Holds a list of category beans, the selected category's index (starting at 0) and name, and a
 * second list of category beans.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import java.util.ArrayList;

public class GfVideoInfo {
    public ArrayList<GfVideoBean> type_datas = new ArrayList<>();
    public String now_type_name;
    public int now_type = 0;
    public ArrayList<GfVideoBean> type_to = new ArrayList<>();
}
