/*
 * Holds an ad response: a success flag starting at FALSE, show and wait times, and an initially
 * empty AdInfo list.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

public class AdvBean {
    public Boolean get=Boolean.FALSE;//是否成功返回了
    public int show_time;//展示时间长度
    public int wait_time;//等待时间
    public ArrayList<AdInfo> adv_pic=new ArrayList<>();//广告
    public AdvBean(){}
}
