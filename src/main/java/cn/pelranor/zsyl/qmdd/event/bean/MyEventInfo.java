/*
 * Paged list of the user's activity orders with state filter choices. state starts as "0" and
 * pageSize as 15, while page and total start at 0. order_type defaults to 354 both on the list and
 * on each DatasBean row.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class MyEventInfo {

    public int page;
    public int total;
    public ArrayList<SimpleBean> state_datas=new ArrayList<>();
    public int order_type=354;
    public String state="0";
    public int pageSize=15;
    public ArrayList<DatasBean> datas=new ArrayList<>();

    public static class DatasBean {

        public int pay_show;
        public String show_fee;
        public String show_title;
        public String servic_time_star;
        public String servic_time_end;
        public String activity_logo;
        public int gfid;
        public String order_num;
        public int order_type=354;
        public String info_order_num;
        public String order_state_name;
        public int order_state;
        public int sign_show;
        public String effective_time;
        public String service_address;
        /**
         * 已选择完整的赛事显示详情
         */
        public String show_activity_data;
    }
}
