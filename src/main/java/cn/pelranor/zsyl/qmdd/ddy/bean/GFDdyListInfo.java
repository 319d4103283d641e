/*
 * Per-tab list state on top of FilterInfo. It holds paging from page 1 at 20 per page, the current
 * area filter, the loaded DdyBean rows and the DdyTabView that shows them.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;

import java.util.ArrayList;

import app.ddy.DdyTabView;

public class GFDdyListInfo extends FilterInfo {
    public int page = 1;
    public int per_page = 20;
    public int total_count;
    public String area_str;
    public String area_code;//区域编码
    public String area_s = "";
    public String country = "不限";
    public String province = "不限";
    public String city = "不限";
    public ArrayList<DdyBean> datas = new ArrayList<DdyBean>();
    public String filter_area_str = "";
    public DdyTabView view;

    /**
     * Stores all six area values and returns true only when t_str differs from the previous
     * area_s. Going from "" to "x" gives true, and repeating "x" gives false. t_str must be
     * non-null because equals is called on it.
     */
    public boolean setArea(String t_str, String t, String area, String ca, String pv, String ct) {
        boolean b = !t_str.equals(area_s);
        area_s = t_str;
        area_code = t;
        area_str = area;
        country = ca;
        province = pv;
        city = ct;
        return b;
    }
}
