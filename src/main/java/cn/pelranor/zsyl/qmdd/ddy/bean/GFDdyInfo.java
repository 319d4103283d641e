/*
 * Holds the tab-level filter state of a provider list: the chosen category, the area and location
 * text, and the per-tab GFDdyListInfo entries in type_array. sel_type_pos and sbean mark the
 * selected entry. Area parts default to 不限 and most other strings to empty.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class GFDdyInfo {
    public int server_type = 1;
    public String type_id = "";//分类ID
    public String type_name = "";//分类名字
    public String area_code = "";//区域编码
    public String area_str = "";//所在地
    public String country = "不限";
    public String province = "不限";
    public String city = "不限";
    public String lng = "";
    public String lat = "";
    public String area_s = "";
    public String area_address = "";
    public int sel_type_pos = 0;//选择的类型位置
    public GFDdyListInfo sbean;//选择类型
    public ArrayList<GFDdyListInfo> type_array = new ArrayList<GFDdyListInfo>();

    //--------------------------------------------------
    public String letters;
    public String filter_area_str = "";
    public ArrayList<SimpleBean> project_list = new ArrayList<SimpleBean>();


}
