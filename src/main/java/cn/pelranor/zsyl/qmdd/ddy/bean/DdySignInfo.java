/*
 * Holds the sign-in page data: the current and chosen dates, a total count, a flat OrderBean list
 * and a map from string keys to OrderBean lists. dateClear empties that map at both levels,
 * clearing each stored list before the map itself.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 动定约(新时代）签到，主页
 */
public class DdySignInfo {
    public String now_date = "";
    public String date = "";
    public int total_count;
    /**
     * Lists of orders under string keys; dateClear empties both the lists and the map.
     */
    public HashMap<String, ArrayList<OrderBean>> date_array = new HashMap<String, ArrayList<OrderBean>>();
    public ArrayList<OrderBean> datas = new ArrayList<OrderBean>();

    /**
     * One order row as filled from outside, carrying service, site, project, code and display-date
     * fields.
     */
    public static class OrderBean extends SimpleBean {
        public String id;
        public String show_name;//名称
        public String servic_time_star;//开始时间
        public String servic_time_end;//结束时间
        public String service_data_id;//场地id
        public String service_data_name;//场地name
        public String service_ico;//图标
        public String project_name;//项目名称
        public String project_id;//id
        public String service_id;//服务项目id
        public String sign_code;//报名/预约编码
        public String order_num;//报名号（个人）
        public String info_order_num;//报名号（个人）
        //------------如果是微课堂的重新命名-----------------------------
        public String service_name;//服务名称:课程
        public int site_type;//课程表的位置
        public String site_type_name;//场地名字
        public String buy_price;//费用
        public String show_date;//是否显示mm-dd
        public String show_data;//是否显示年
        public String date_str;//显示的日期
        //--------------------------------------------
    }

    public void dateClear() {
        // Each list is cleared before the map is, so any other holder of one of these lists sees
        // it empty afterwards.
        Iterator iterator = date_array.keySet().iterator();
        String k;
        while (iterator.hasNext()) {
            k = (String) iterator.next();
            date_array.get(k).clear();
        }
        date_array.clear();
    }


}
