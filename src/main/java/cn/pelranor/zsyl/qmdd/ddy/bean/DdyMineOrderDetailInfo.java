/*
 * Holds one order's detail and turns its comma-separated control string into action states for the
 * order screen. Each can_* method wraps control in commas and looks for one whole numeric code,
 * sometimes adding a flag field or a time check to give a three-way state. can_refund calls
 * getRefundEndTime, which overwrites refund_time from return_rule, before its time check.
 * getRefundContent uses the same rules to fill fee placeholders in return_content.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.FormatUtils;

/**
 * 我的动定约（定）：订单详情
 */
public class DdyMineOrderDetailInfo {
    public String club_id;
    public String club_name;
    public int project_id;
    public String id;//id = order_info表的id
    public String order_detail;//项目头信息
    public int order_type;
    public String order_type_name;//订单类型
    public String order_num;//报名号
    public String state_name;//动定约(定)：订单状态
    public String state_notify;//约定，提示字样
    public int t_typeid;//动定约(定)类别
    public int is_evalua;//是否已经评论过
    public int is_return;//是否已经申请退款过
    public int is_sign;//是否已经签到过
    public int is_backfee;
    public String order_fee_title;//付款金额
    public String order_fee;
    public String service_pic;
    public String service_name;
    public String service_type;
    public String service_fee;
    public String service_address;//地址
    public String restocking_fee_name;//退货扣费
    public String actual_refund_name;//退款
    public String restocking_fee;
    public String actual_refund;
    public String restocking_fee_norify;//退货扣费说明
    public String return_notify;//提示信息（退货/退款说明）
    public String return_content;//退货/退款说明
    public String service_id;//服务ID
    public String effective_time;//有效时间
    public String service_start_time;//服务开始时间
    public String service_end_time;//服务结束时间
    public String service_order_num;//服务预约编号
    public String refund_time;//可以退款时间
    public String service_show_html;//体验者信息
    public String sign_code;//报名编号
    public String control;//控制
    public int is_pay;
    public ArrayList<DdyRefundSetBean> return_rule=new ArrayList<DdyRefundSetBean>();
    public int this_order=-1;//本订单



    /**
     * Wrapping control in commas makes the search match whole codes only. For example, "11,2"
     * becomes ",11,2,", which does not contain ",1,". A null control becomes ",," and matches
     * nothing.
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
     * Returns 2 when code 2 is present and DateTimeUtils.isLaterThan(effective_time, null) holds,
     * 1 when code 2 is present but that check fails, and 0 without code 2.
     */
    public int can_pay() {
           int i=("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",2,");
        if(i!=-1&&DateTimeUtils.isLaterThan(effective_time,null)){
            return 2;//可以去支付
        }
        return i!=-1?1:0;//取消未支付订单
    }

    /**
     * Returns 2 when code 4 is present and is_sign is 1, 1 for code 4 with any other is_sign, and
     * 0 without code 4.
     */
    public int can_sign() {
        int i=("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",4,");
        if(i!=-1&&is_sign==1){
            return 2;//已经签到了
        }
        return i==-1?0:1;//去签到
    }

    /**
     * The same three-way pattern, built on code 6 and is_evalua.
     */
    public int can_evauate() {
        int i=("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",6,");
        if(i!=-1&&is_evalua==1){
            return 2;//评价
        }
        return i==-1?0:1;//去评价
    }

    /**
     * The steps run in order: no code 5 gives 0, and is_return 1 gives 2. Otherwise refund_time is
     * recomputed; the result is 3 unless isLaterThan(refund_time, null) holds, else 1. Calling
     * this therefore rewrites refund_time.
     */
    public int can_refund() {
        if (("," + FormatUtils.nullToEmpty(control) + ",").indexOf(",5,") == -1) {//不是，退款
            return 0;
        }
        if(is_return==1){
            return 2;//已经申请退款过了
        }
        getRefundEndTime();
        if (!DateTimeUtils.isLaterThan(refund_time, null)) {
            return 3;//算过期
        }
        return 1;
    }

    //退款规则
    public void getRefundEndTime() {
        // Finds the smallest min in return_rule (rules with min 24 and 48 give 24) and passes its
        // negative as the middle offset of addToDate on service_start_time. With no rules re stays
        // -1 and refund_time keeps its previous value.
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
        // Whole hours from the millisecond value of timeDifference(null, service_start_time),
        // truncated toward zero by integer division.
        long timediff = DateTimeUtils.timeDifference(null, service_start_time);
        int restocking = 100;//100%扣费
        long minH = timediff / (1000 * 60 * 60);
        int max = -1;
        // The last rule whose [min, max) range holds minH sets the percentage, while max tracks
        // the largest upper bound. For example, rules {min 0, max 24, 50%} and {min 24, max 48,
        // 20%} with minH 30 give 20%.
        for (DdyRefundSetBean d : return_rule) {
            if (max < d.max) {
                max = d.max;
            }
            if (minH >= d.min && minH < d.max) {
                restocking = d.restocking;
            }
        }
        // At or past the largest max nothing is charged; minH 50 with the rules above gives 0%.
        // With no rules max stays -1, so any minH of -1 or more also gives 0%.
        if (minH >= max) {
            restocking = 0;//0扣费
        }
        // Replaces the literal placeholders service_fee, restocking_fee and back_fee. With
        // service_fee "100" and 20%, the restocking part is formatDecimal of 20.0.
        String content = return_content.replace("service_fee", service_fee);
        String restockingFee = FormatUtils.formatDecimal((FormatUtils.parseDouble(service_fee) * restocking / (double) 100));
        // The refund subtracts the parsed, already formatted restocking fee rather than the raw
        // product, so it is based on the amount actually shown.
        String refundFee = FormatUtils.formatDecimal((FormatUtils.parseDouble(service_fee)-FormatUtils.parseDouble(restockingFee)));
        content = content.replace("restocking_fee", restockingFee).replace("back_fee",refundFee);
        return content;
    }


    public ArrayList<String> datas = new ArrayList<>();
}
