/*
 * Holds a paged list of service order items together with refund rules. The fee-related methods
 * read return_rule, and the ItemBean checks test whether action codes appear in a comma-separated
 * control string.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class DdyMineServiceOrderInfo {
    public int pageSize = 20;
    public int page = 1;
    public int total_count;
    public int service_type;
    public int service_type_pos;
    public String service_type_name;
    public ArrayList<SimpleBean> state_list = new ArrayList<>();
    public String state = "";
    public String return_content;
    public String return_notify;

    public ArrayList<ItemBean> datas = new ArrayList<>();
    public ArrayList<DdyRefundSetBean> return_rule = new ArrayList<>();

    /**
     * Takes the smallest min across return_rule and passes it to DateTimeUtils.addToDate with
     * order_time. For example, rules with min 3 and 7 pass 3. With no rules it returns "".
     */
    public String getRefundEndTime(String order_time){
        int restocking_day = -1;
        for (DdyRefundSetBean item : return_rule){
            if (restocking_day == -1 || restocking_day > item.min)
                restocking_day = item.min;
        }

        if (restocking_day != -1)
            return DateTimeUtils.addToDate(order_time, 0, restocking_day, 0);
        else
            return "";
    }

    /**
     * Builds the refund text by substituting the placeholders service_fee, restocking_fee and
     * back_fee in return_content.
     */
    public String getRefundContent(ItemBean item){
        //重新计算退款内容
        long deltaTime = DateTimeUtils.timeDifference(null, item.service_start_time);
        // deltaTime divided by 3,600,000. The rate comes from the rule where min <= day < max; it
        // stays 100 when no rule matches, and becomes 0 once day reaches the largest max. Example:
        // rules [0,24) at 10 and [24,48) at 50 with day 30 give 50; with fee "200" the restocking
        // fee is 100 and back_fee is 100.
        long day = deltaTime / (1000 * 3600);

        int restocking_rate = 100, restocking_day = -1;
        for (DdyRefundSetBean set_item : return_rule){
            if (restocking_day < set_item.max)
                restocking_day = set_item.max;

            if (day >= set_item.min && day < set_item.max)
                restocking_rate = set_item.restocking;
        }

        if (day >= restocking_day)
            restocking_rate = 0;

        String refund_cost = item.service_fee;
        String restocking_cost = FormatUtils.formatDecimal(FormatUtils.parseDouble(refund_cost) * restocking_rate / 100.0);
        String will_back = FormatUtils.formatDecimal(FormatUtils.parseDouble(refund_cost) - FormatUtils.parseDouble(restocking_cost));

        String refund_content = return_content.replace("service_fee", refund_cost);

        refund_content = refund_content.replace("restocking_fee", restocking_cost).
                replace("back_fee", will_back);

        return refund_content;
    }

    public static class ItemBean extends SimpleBean {
        public int is_sign;
        public int is_return;
        public int is_evalua;
        public int is_backfee;

        public String order_num;
        public String service_order_num;
        public String service_name;
        public String service_fee;
        public String service_start_time;
        public String service_end_time;
        public String refund_content;
        public String service_type;
        public String control;
        public String sign_code;
        public String refund_time;
        public String service_content_html;
        public String service_content;
        public String service_state_name;

        public int can_sign(){
            int return_value = 0;
            // Wrapping control in commas makes ",4," match whole codes only, so "14,5" does not
            // match. The result is 0 when the code is absent, 1 when signing is allowed, and 2
            // when it is already signed.
            String list_control = "," + FormatUtils.nullToEmpty(control) + ",";
            if (list_control.indexOf(",4,") != -1)
                return_value = 1;
            if (return_value == 1 && is_sign == 1)
                return_value = 2;

            return return_value;
        }

        /**
         * 0 when code 5 is absent and 2 when is_return is 1. It is 3 when isLaterThan(refund_time,
         * null) is false, and 1 otherwise.
         */
        public int can_refund(){
            int return_value = 0;
            String list_control = "," + FormatUtils.nullToEmpty(control) + ",";
            if (list_control.indexOf(",5,") != -1)
                return_value = 1;
            if (return_value == 1 && is_return == 1)
                return_value = 2;
            else if (return_value == 1 && !DateTimeUtils.isLaterThan(refund_time, null))
                return_value = 3;

            return return_value;
        }

        /**
         * 0 when code 6 is absent, 2 when is_evalua is 1, and 1 otherwise.
         */
        public int can_evauate(){
            int return_value = 0;
            String list_control = "," + FormatUtils.nullToEmpty(control) + ",";
            if (list_control.indexOf(",6,") != -1)
                return_value = 1;
            if (return_value == 1 && is_evalua == 1) //已评价
               return_value = 2;

            return return_value;
        }

        /**
         * True only when code 3 appears as a whole entry in control.
         */
        public boolean can_del(){
            String list_control = "," + FormatUtils.nullToEmpty(control) + ",";
            return list_control.indexOf(",3,") != -1;
        }
    }

}
