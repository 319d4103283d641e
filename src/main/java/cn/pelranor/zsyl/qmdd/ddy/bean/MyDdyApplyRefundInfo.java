/*
 * Builds a refund application from a list of OrderBean rows. The user toggles each row's sel flag,
 * and sel() then rebuilds the chosen ids, the summed purchase amount, the summed service charge
 * and the refundable remainder. Each row's charge comes from getServiceCharge, which matches the
 * time until the row's start against the return_percent windows. Totals are stored as formatted
 * strings, so sel() must run again after any selection or rule change.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

import app.text.FormatUtils;

import app.dateutil.DateUtil;

/**
 * 我的动定约：申请退款
 */
public class MyDdyApplyRefundInfo {

    public String club_id;
    public String club_name;
    public String data_id;    //选择的订单id，逗号分隔
    public String refund_describe;    //退款描述
    public String service_name;    //服务名称
    public String service_pic;    //服务图片
    public String order_num;    //报名号
    public String order_type_name;    //付款金额
    public String buy_amount;    //购买金额
    public String service_type;    //服务类型
    public String service_fee;    //服务费
    public String real_refund_fee;    //最多退款
    public String refund_notice;    //退款须知

    public String refund_order_num;    //退款号

    public String service_fee_describe;//服务费说明

    /**
     * Charge windows, read in list order; in getServiceCharge the first matching window wins.
     */
    public ArrayList<RetuenFeePercent> return_percent = new ArrayList<>();
    public ArrayList<OrderBean> datas = new ArrayList<MyDdyApplyRefundInfo.OrderBean>();

    public boolean sel = false;//选择了退款的类型


    /**
     * 服务时间减当前时间得到的值，比较return_percent的起始时间，如果属于这个范围内，就按照对应的退款比例计算
     */
    public String getServiceCharge(OrderBean bean) {
        // t is the raw millisecond value of DateUtil.diffMillis(null, servic_time_star), compared
        // directly with the window bounds as stored.
        long t = DateUtil.diffMillis(null, bean.servic_time_star);
        String fee = bean.service_fee;
        for (RetuenFeePercent b : return_percent) {
            // A window applies when t is at least return_start_time and, unless return_time is 0
            // (open-ended), below return_time.
            if (t < b.return_start_time) {
                continue;
            }
            if (b.return_time != 0 && t >= b.return_time) {
                continue;
            }
            // The charge is that percentage of buy_price: buy_price "200" at 10 gives
            // formatDecimal of 20.0. If no window applies, the row's own service_fee string is
            // returned unchanged.
            double d = FormatUtils.parseDouble(bean.buy_price) * b.return_float_Percentage / 100;
            fee = FormatUtils.formatDecimal(d);
            break;
        }
        return fee;
    }

    /**
     * Resets sel first, so it ends true only when at least one row is selected.
     */
    public void sel() {
        sel = false;
        StringBuffer id = new StringBuffer();
        double d = 0, a = 0;
        for (OrderBean b : datas) {
            if (b.sel) {
                sel = true;
                // Commas go only between ids: ids 3 and 7 give "3,7", and no selection gives an
                // empty data_id.
                id.append(id.length() > 0 ? "," : "");
                id.append(b.id);
                // Rows at 100 and 50 with charges 10 and 5 give buy_amount 150, service_fee 15 and
                // real_refund_fee 135.
                d += FormatUtils.parseDouble(b.buy_price);
                a += FormatUtils.parseDouble(getServiceCharge(b));
            }
        }
        data_id = id.toString();
        buy_amount = FormatUtils.formatDecimal(d);
        service_fee = FormatUtils.formatDecimal(a);
        real_refund_fee = FormatUtils.formatDecimal(d - a);

    }

    /**
     * Bounds compared with getServiceCharge's t; return_time 0 leaves the window without an upper
     * bound.
     */
    public static class RetuenFeePercent {
        //return_start_time = 起始时间
        //return_float_Percentage = 服务费退款比例（整数）
        //return_time = 截止时间

        public int return_start_time;
        public int return_float_Percentage;
        public int return_time;
    }


    /**
     * A refundable order row; sel is toggled from outside and read by sel().
     */
    public static class OrderBean extends SimpleBean {
        public String id;//订单id
        public String project_name;//地址
        public String service_content;//服务名称
        public String service_fee;//服务费
        public String servic_time_star;//开始时间
        public String servic_time_end;//结束时间
        public String buy_price;//购买单价
        public int is_refund;//是否可以退款
        public String project_id;//项目id
        public int buy_count;

        public boolean sel = false;//是否选择了


        /**
         * The display name is service_content.
         */
        public String show_name() {
            return service_content;
        }
    }
}
