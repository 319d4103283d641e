/*
 * One category of events with its tabs, ads, a type position and an optional JSON string that
 * starts null.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;

public class GfEventInfo {

    public String type_id;
    public String type_name;
    public String json=null;
    public int type_pos;
    public ArrayList<EventTabInfo> data=new ArrayList<>();
    public ArrayList<AdInfo> adver=new ArrayList<>();
}
