package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

import java.util.ArrayList;

/**
 * Search for units (clubs) that a servant can bind to: keyword, type and project filters, the
 * page asked for, the total that each answer brings, and the filter menus that the first answer
 * brings.
 */
public class ServantSearchUnitInfo {
    public String key = "";
    public String msg;
    public int page = 1;
    public int per_page = 10;
    public int total;
    public int get_menu = 1;
    public int type_id;
    public String type_name = "";
    public int project_id;
    public String project_name = "";
    public ArrayList<BaseTypeBean> type_list = new ArrayList<>();
    public ArrayList<BaseTypeBean> project_list = new ArrayList<>();

    /** One unit of the search result, filled by field name. */
    public static class ServantSearchUnitBean {
        public String club_id;
        public String club_name;
        public String club_logo_pic;
        public String club_partnership_name;
        public String project_name;
        public String project_num;
    }
}
