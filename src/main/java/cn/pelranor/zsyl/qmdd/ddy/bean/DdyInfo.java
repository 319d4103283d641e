/*
 * Plain mutable state for a provider search, with no behaviour of its own. It holds the current
 * category, project, level, area and keyword filters, the paging counters and the result
 * containers. ServerType groups category and level option lists. ServeHomeItem repeats the filter
 * fields together with its own DdyBean result list and count, so each entry in type_datas, and
 * sel_bean, can carry its own filters and results. Area parts default to the literal 不限 and most
 * other strings to empty.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动定约
 */

public class DdyInfo {
    //0 浏览 1列表 2地图
    public int server_type = 1;
    //-------------service_type--------------------
    public String type_id = "";//分类ID
    public String type_name = "";//分类名字
    public String project_id;//项目ID
    public String project_name;//项目名字
    //-------------service_type--------------------
    //-------------------------------------------------
    public boolean refresh = true;
    /**
     * Page counter with no initial value, so it starts at 0 until the list code sets it.
     */
    public int page;
    public String level_id;
    public String level_name;
    public int total_count = 0;
    /**
     * Page size used with page and total_count; it defaults to 10.
     */
    public int pageSize = 10;//每页记录数
    public ServeHomeItem sel_bean = null;
    /**
     * ServeHomeItem entries under string keys, each keeping its own filters and loaded rows apart
     * from the others.
     */
    public HashMap<String, ServeHomeItem> type_datas = new HashMap<String, ServeHomeItem>();
    public String area_code = "";//区域编码
    public String area_str = "";//所在地
    public String country = "不限";
    public String province = "不限";
    public String city = "不限";
    public String lng = "";
    public String lat = "";
    public String area_s = "";
    public String area_address = "";
    public String start_time, end_time;
    public String letters;
    //-------------------------------------------------
    public String emsg;//消息
    //----------------------------------------------------
    public int sel_type_pos = 0;


    //----------------------------------------------------
    public String filter_area_str = "";
    public ArrayList<SimpleBean> project_list = new ArrayList<SimpleBean>();

    public String keyword = "";
    //----------------------------------------------------
    //key:type_id
    public SparseArray<ServerType> type_array = new SparseArray<>();

    /**
     * Level options as SimpleBean under string keys.
     */
    public HashMap<String, SimpleBean> level_map = new HashMap<String, SimpleBean>();

    /**
     * Options for one category: its server_type mode, sub-type list with the chosen index
     * type_pos, and level list.
     */
    public static class ServerType {
        public int server_type = 1;
        public ArrayList<SimpleBean> type_array = new ArrayList<SimpleBean>();
        public int type_pos;
        public ArrayList<SimpleBean> level_datas = new ArrayList<SimpleBean>();
    }

    /**
     * A category entry that holds its own area, level, keyword and time filters plus its DdyBean
     * rows and total_count.
     */
    public static class ServeHomeItem extends SimpleBean {
        public int server_type;//0 浏览 1列表 2地图
        public String f_member_type;
        public String country = "不限";
        public String province = "不限";
        public String city = "不限";
        public String area_code;//区域编码
        public String area_str;//所在地
        public String level_id;
        public String level_name;
        public ArrayList<SimpleBean> level_datas = new ArrayList<SimpleBean>();
        public String tn_image;
        public String tn_image_clicked;
        public String filter_area_str = "";
        //-----------------------------------
        public String keyword = "";
        //----------------------------------
        public String start_time, end_time;
        public String project_id;//项目ID
        public String project_name;//项目名字
        public int total_count;
        //-------------------------------------------
        public ArrayList<DdyBean> datas = new ArrayList<DdyBean>();
    }


}
