/*
 * Holds a paged order list. Each OrderBean carries its own DataBean rows, along with helpers that
 * adjust the reported state and read the refund flag.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class ServeOrderInfo {
    public int pageSize = 20;
    public int page = 1;
    public int total_count;
    public ArrayList<SimpleBean> state_list = new ArrayList<>();
    public String state = "";
    public String refund_describe;

    public ArrayList<OrderBean> datas = new ArrayList<>();

    public static class OrderBean extends SimpleBean{
        public String order_num;
        public String order_price;
        public int order_state;
        public String order_state_name;
        public int return_state;
        public String return_state_name;

        public int is_refund = 2;
        public int after_sale_state;
        public String after_sale_state_name;

        public String return_order_num;
        public String effective_time; //订单生效时间
        public String logo_pic;
        public String s_name;

        public int t_typeid;
        public String t_typename;
        public int t_stypeid;
        public String t_stypename;

        public ArrayList<DataBean> datas = new ArrayList<>();

        /**
         * Returns 1173 instead of 1169 when isLaterThan(effective_time, null) is false. Every
         * other state is returned unchanged.
         */
        public int getOrder_state() {
            if (order_state == 1169){
                if (!DateTimeUtils.isLaterThan(effective_time, null))
                    return 1173;
                else
                    return 1169;

            }

            return order_state;
        }

        /**
         * True only when is_refund is 1. The default of 2 reads as false until the field is set.
         */
        public boolean if_refund(){
            return is_refund == 1;
        }
    }

    public static class DataBean {
        public String id;
        public String order_num;
        public String service_id;
        public String service_name;
        public String service_data_id;
        public String service_data_name;
        public String project_id;
        public String project_name;
        public String site_type;
        public String show_name;
        public String site_type_name;
    }

}
