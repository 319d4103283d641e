/*
 * Pairs a total count with an initially empty list of AppListBean entries.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

public class AppListInfo {
    public int total;
    public ArrayList<AppListBean> data=new ArrayList<>();
}
