/*
 * Describes one type by id, name and position, together with its tab entries and ad list.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;

public class RTInfoInfo {

    public String type_id;
    public String type_name;
    public int type_pos;
    public ArrayList<RTInfoTabInfo> data = new ArrayList();
    public ArrayList<AdInfo> adver = new ArrayList();
}
