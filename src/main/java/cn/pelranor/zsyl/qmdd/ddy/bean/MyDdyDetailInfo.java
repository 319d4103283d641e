/*
 * Holds the detail of one of the user's orders and derives its action states from the
 * comma-separated control codes, including code 7 for withdrawing a refund request. can_refund
 * recomputes refund_time through getRefundEndTime before its time check. getRefundContent fills
 * the fee placeholders of return_content from return_rule and service_fee.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.FormatUtils;

/**
 * 我的动定约 详情
 */
public class MyDdyDetailInfo {
    public String club_id;
    public String club_name;
    public String club_logo;
    public String service_name;//服务的名称
    public String service_type;
    public String service_fee;//服务费
    public int project_id;//项目ID
    public int is_evalua;//-1未评论，1获得已评论
    public int is_return;//-1：未申请，1获得是已经退款
    public int is_backfee;
    public String id;//自己内部Id
    public int order_type;
    public String order_type_name;//订单类型
    public String order_num;//报名编号
    public String service_pic;//图片
    public String sale_money_title;//售价
    public String ret_money_title;//市场价
    public String restocking_fee_title;//退货扣费
    public String restocking_fee;
    public String ret_money;
    public String actual_refund_name;//下面三行的，退款
    public String restocking_fee_name;
    public String actual_refund;
    public String order_fee_title;//付款           金额
    public String order_fee;
    public String order_detail_title;
    public String show_content;
    public String order_detail_notify;
    public String restocking_fee_norify;//退货扣费说明
    public String return_notify; //非空，显示退货/退款说明
    public String return_content; //非空，显示退货/退款说明
    public String state_name;//状态文字
    public String state_notify;//顶部状态信息
    public String order_detail;//顶部机构信息
    public String service_id;
    public String r_order_num;//报名号
    public String shopping_order_num;//订单编号
    public String effective_time;//有效时间
    public String service_start_time;//服务开始时间
    public String service_end_time;//服务结束时间
    public String refund_time;//可以退款时间
    public String service_address;//地址
    public String sign_code;//报名编号
    public String control;//控制
    public String chat_id;
    public int is_pay;
    public int report_type;//是否可以反馈1，不能0
    public int t_typeid;
    public ArrayList<DdyRefundSetBean> return_rule = new ArrayList<DdyRefundSetBean>();
    public int this_order = -1;//本订单


    /**
     * Wrapping control in commas matches whole codes only; "11" does not match code 1, and a null
     * control matches nothing.
     */
    public boolean can_cancel() {
        return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",1,") != -1;//取消未支付订单
    }

    /**
     * The same whole-code test, here for code 3.
     */
    public boolean can_del() {
        return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",3,") != -1;//删除已经取消的订单
    }

    /**
     * Returns 2 for code 2 when isLaterThan(effective_time, null) holds, 1 for code 2 otherwise,
     * and 0 without code 2.
     */
    public int can_pay() {
        int i = ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",2,");
        if (i != -1 && DateTimeUtils.isLaterThan(effective_time, null)) {
            return 2;//可以去支付
        }
        return i != -1 ? 1 : 0;//取消未支付订单
    }


    /**
     * Returns 2 for code 6 with is_evalua 1, 1 for code 6 otherwise, and 0 without code 6.
     */
    public int can_evauate() {
        int i = ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",6,");
        if (i != -1 && is_evalua == 1) {
            return 2;//评价
        }
        return i == -1 ? 0 : 1;//去评价
    }


    /**
     * The order is no code 5 gives 0, is_return 1 gives 2, then refund_time is rewritten, giving 3
     * unless it is still later per isLaterThan, else 1.
     */
    public int can_refund() {
        if (("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",5,") == -1) {//不是，退款
            return 0;
        }
        if (is_return == 1) {
            return 2;//已经申请退款过了
        }
        getRefundEndTime();
        if (!DateTimeUtils.isLaterThan(refund_time, null)) {
            return 3;//算过期
        }
        return 1;
    }

    /**
     * True only when code 7 is present.
     */
    public boolean can_refund_cancel() {
        return ("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",7,") != -1;//取消申请
    }

    //退款规则
    public void getRefundEndTime() {
        // Takes the smallest min across return_rule and moves service_start_time back by it
        // through addToDate. With no rules refund_time is left as it was.
        int re = -1;
        for (DdyRefundSetBean d : return_rule) {
            if (re == -1 || re > d.min) {
                re = d.min;
            }
        }
        if (re != -1) {
            refund_time = DateTimeUtils.addToDate(service_start_time, 0, -re, 0);
        }
    }

    public String getRefundContent() {
        // Whole hours from the millisecond difference, truncated by integer division.
        long timediff = DateTimeUtils.timeDifference(null, service_start_time);
        int restocking = 100;//100%扣费
        long minH = timediff / (1000 * 60 * 60);
        int max = -1;
        // The last rule whose [min, max) range holds minH sets the percentage; rules {0,24,50} and
        // {24,48,20} with minH 30 give 20%.
        for (DdyRefundSetBean d : return_rule) {
            if (max < d.max) {
                max = d.max;
            }
            if (minH >= d.min && minH < d.max) {
                restocking = d.restocking;
            }
        }
        // Nothing is charged at or past the largest max. With no rules max stays -1, so minH of 0
        // or more gives 0%, while minH of -1 or less keeps 100%.
        if (minH > max || (max != -1 && minH == max)) {
            restocking = 0;//0扣费
        }
        // With service_fee "100" and 20%, restocking_fee becomes formatDecimal of 20.0 and
        // back_fee is 100 minus that parsed value.
        String content = return_content.replace("service_fee", service_fee);
        String restockingFee = FormatUtils.formatDecimal((FormatUtils.parseDouble(service_fee) * restocking / (double) 100));
        String refundFee = FormatUtils.formatDecimal((FormatUtils.parseDouble(service_fee) - FormatUtils.parseDouble(restockingFee)));
        content = content.replace("restocking_fee", restockingFee).replace("back_fee", refundFee);
        return content;
    }


    public ArrayList<String> datas = new ArrayList<>();
}
