/*
 * Holds the display data for one refund detail, adding refund state, fee, refund amount, return
 * logistics, receiver and order type fields to MallMineBean. Every field is a plain public value
 * with no logic, so the code that parses the response is responsible for filling each one.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class MallRefundDetailInfo extends MallMineBean {
    public String state_notify;
    public String restocking_fee_title;
    public String sale_money_title;
    public String ret_money_title;
    public String state_name;
    public String restocking_fee_name;
    public String actual_refund_name;
    public String refund_time;
    public String logistics_state_name;
    public String logistics_chaxun_code;        //订单物流查询标签
    public String logistics_state;
    public String order_detail;        //订单商品描述
    public String order_detail_notify;    //订单时间描述
    public String rec_name;
    public String rec_phone;
    public String rec_address;
    public int project_id;
    /**
     * Logistics number, phone, name and date are kept separate from logistics_state and
     * logistics_chaxun_code.
     */
    public String logistics_number;
    public String logistics_mobile;
    public String logistics_name;
    public String logistics_date;

    public int t_typeid;
    public String order_type_name;
    public int order_type;
    public String restocking_fee_norify;
    public String restocking_fee;
    public String ret_money;
    public String return_notify;
    public String actual_refund;
    public String order_fee;
    public String return_content;

}
