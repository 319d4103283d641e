/*
 * Carries the full detail of one mall order: identity, type and state, signing and payment info,
 * buyer and delivery address, and invoice settings. It also holds totals, after-sale request
 * fields, a list of MallOrderDetailGoodsInfo goods, a public ServerStateBean and a list of
 * RefundReasonBean choices. Values pass through the getters and setters unchanged, with two
 * exceptions. getShowOrder_type remaps raw order_type codes to display indices, and
 * getConfirmation_code routes the stored code through FormatUtils.nullToEmpty. Most fields are
 * private, but order_state_name and state_bean are public and can be read or replaced without
 * accessors.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

import cn.pelranor.zsyl.qmdd.common.bean.RefundReasonBean;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;

import java.util.ArrayList;

import app.text.FormatUtils;

public class MallOrderDetailInfo {
    /**
     * order_num, goods_pay_total and pay_total start as "0" rather than empty, so an unfilled
     * record shows 0 for them. Most other Strings start as "". payment_code, pay_time,
     * leave_a_message, confirmation_code, pay_supplier_type_name, apply_name, apply_phone,
     * reason_type, contact_phone and sign_str start null, so their getters can return null.
     */
    private String order_num = "0";             //订单号
    private int order_type = 0;                 //订单类型
    private int order_state = 0;                //订单状态id
    public String order_state_name = "";        //原订单状态名称
    /**
     * if_return, sign_state, is_receipt, receipt_type and post_state are ints defaulting to 0, and
     * their setters accept any value unchecked.
     */
    private int if_return = 0;                  //是否支持退货退款
    private int sign_state = 0;                 //签收状态
    private String sign_time = "";              //签收时间
    private int custom_gfid = 0;                //用户id
    private int custom_weltetec = 0;           //帐号
    private String custom_nich = "";            //昵称
    private String time = "";                   //创建时间
    private String server_time = "";            //服务器时间
    private ArrayList<MallOrderDetailGoodsInfo> goods = new ArrayList<>(); //商品数组
    /**
     * goods_str and goods are independent fields with their own setters. Nothing here derives one
     * from the other, so updating one leaves the other as it was.
     */
    private String goods_str = "";              //商品json数据
    private String consignee = "";              //收件人
    private String region_name = "";            //地区
    private String address = "";                //地址
    private String phone_mob = "";              //手机号
    private int is_receipt = 0;                 //是否支持开票
    private String receipt_name = "";           //发票抬头
    private int receipt_type = 0;               //发票类型
    private String goods_pay_total = "0";       //商品总价
    private int pay_beans = 0;                  //神豆
    /**
     * post_fee is a double while the other money amounts are Strings, so it is the only amount
     * here that can be used in arithmetic without parsing.
     */
    private double post_fee = 0;                //邮费
    private String pay_total = "0";             //总价
    private String payment_code;                //支付方式名称
    /**
     * Defaults to 3, not 0, so a record that never calls setService_type reports 3.
     */
    private int service_type=3;                 //售后申请类型
    private String pay_time;                    //支付时间
    private int post_state=0;                    //是否支持修改
    private String leave_a_message;             //售后申请留言
    /**
     * Stored as given, null included. getConfirmation_code is the only getter in this class that
     * does not return its field as stored.
     */
    private String confirmation_code=null;             //支付码
    private String pay_supplier_type_name;   //支付方式
    private String apply_name;//申请人
    private String apply_phone;//申请电话
    private String reason_type;
    private String contact_phone;
    /**
     * A long with default 0. Nothing here converts it to or from the String time fields.
     */
    private long pay_end_time = 0;              //支付截止时间
    private String sign_str;                    //签收状态字符串

    /**
     * Public and created eagerly, so callers can use state_bean without a null check unless some
     * code assigns null to it. Whoever holds the reference shares the same object.
     */
    public ServerStateBean state_bean = new ServerStateBean();
    /**
     * Starts as an empty list. getReason_array returns this same object, and setReason_array
     * stores the caller's reference, null included.
     */
    private ArrayList<RefundReasonBean> reason_array = new ArrayList<>();    //售后申请理由列表
    /**
     * reason_type_id (an int) and reason_type (a String) are set independently, and no code here
     * keeps them in step.
     */
    private int reason_type_id=0;                                    //售后申请理由id

    public int getReason_type_id() {
        return reason_type_id;
    }

    public void setReason_type_id(int reason_type_id) {
        this.reason_type_id = reason_type_id;
    }

    public ArrayList<RefundReasonBean> getReason_array() {
        return reason_array;
    }

    public void setReason_array(ArrayList<RefundReasonBean> reason_array) {
        this.reason_array = reason_array;
    }

    public int getPost_state() {
        return post_state;
    }

    public void setPost_state(int post_state) {
        this.post_state = post_state;
    }

    public String getOrder_num() {
        return order_num;
    }

    // 将订单类型映射为展示用的类型
    public int getShowOrder_type() {
        // Remaps listed order_type codes to small display indices and returns any other code
        // unchanged. For example, 353 and 1580 both become 3, 355 becomes 10, and an unlisted 400
        // comes back as 400. Because unlisted codes pass through, a raw code that is itself 0 to 3
        // or 10 gives the same result as a mapped one.
        switch (order_type) {
            case 351:
                return 0;
            case 352:
                return 1;
            case 361:
                return 2;
            case 353:
            case 1580:
                return 3;
            case 355:
                return 10;
            default:
                return order_type;
        }
    }

    public String getReason_type() {
        return reason_type;
    }

    public void setReason_type(String reason_type) {
        this.reason_type = reason_type;
    }

    public String getPay_supplier_type_name() {
        return pay_supplier_type_name;
    }

    public void setPay_supplier_type_name(String pay_supplier_type_name) {
        this.pay_supplier_type_name = pay_supplier_type_name;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public int getIf_return() {
        return if_return;
    }

    public void setIf_return(int if_return) {
        this.if_return = if_return;
    }

    public int getSign_state() {
        return sign_state;
    }

    public void setSign_state(int sign_state) {
        this.sign_state = sign_state;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

    public int getCustom_gfid() {
        return custom_gfid;
    }

    public void setCustom_gfid(int custom_gfid) {
        this.custom_gfid = custom_gfid;
    }

    public int getCustom_weltetec() {
        return custom_weltetec;
    }

    public void setCustom_weltetec(int custom_weltetec) {
        this.custom_weltetec = custom_weltetec;
    }

    public String getCustom_nich() {
        return custom_nich;
    }

    public void setCustom_nich(String custom_nich) {
        this.custom_nich = custom_nich;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<MallOrderDetailGoodsInfo> getGoods() {
        // Returns the stored list itself, so changes through it alter this record. The list is
        // non-null by default, but setGoods can replace it with null.
        return goods;
    }

    public void setGoods(ArrayList<MallOrderDetailGoodsInfo> goods) {
        this.goods = goods;
    }

    public String getGoods_str() {
        return goods_str;
    }

    public void setGoods_str(String goods_str) {
        this.goods_str = goods_str;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone_mob() {
        return phone_mob;
    }

    public void setPhone_mob(String phone_mob) {
        this.phone_mob = phone_mob;
    }

    public int getIs_receipt() {
        return is_receipt;
    }

    public void setIs_receipt(int is_receipt) {
        this.is_receipt = is_receipt;
    }

    public String getReceipt_name() {
        return receipt_name;
    }

    public void setReceipt_name(String receipt_name) {
        this.receipt_name = receipt_name;
    }

    public int getReceipt_type() {
        return receipt_type;
    }

    public void setReceipt_type(int receipt_type) {
        this.receipt_type = receipt_type;
    }

    public String getGoods_pay_total() {
        return goods_pay_total;
    }

    public void setGoods_pay_total(String goods_pay_total) {
        this.goods_pay_total = goods_pay_total;
    }

    public int getPay_beans() {
        return pay_beans;
    }

    public void setPay_beans(int pay_beans) {
        this.pay_beans = pay_beans;
    }

    public double getPost_fee() {
        return post_fee;
    }

    public void setPost_fee(double post_fee) {
        this.post_fee = post_fee;
    }

    public String getPay_total() {
        return pay_total;
    }

    public void setPay_total(String pay_total) {
        this.pay_total = pay_total;
    }

    public String getPayment_code() {
        return payment_code;
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getLeave_a_message() {
        return leave_a_message;
    }

    public void setLeave_a_message(String leave_a_message) {
        this.leave_a_message = leave_a_message;
    }

    public String getConfirmation_code() {
        // confirmation_code defaults to null and setConfirmation_code stores null unchanged. The
        // value therefore goes through FormatUtils.nullToEmpty rather than being returned
        // directly.
        return FormatUtils.nullToEmpty(confirmation_code);
    }

    public void setConfirmation_code(String confirmation_code) {
        this.confirmation_code = confirmation_code;
    }

    public String getApply_name() {
        return apply_name;
    }

    public void setApply_name(String apply_name) {
        this.apply_name = apply_name;
    }

    public String getApply_phone() {
        return apply_phone;
    }

    public void setApply_phone(String apply_phone) {
        this.apply_phone = apply_phone;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public long getPay_end_time() {
        return pay_end_time;
    }

    public void setPay_end_time(long pay_end_time) {
        this.pay_end_time = pay_end_time;
    }

    public String getSign_str() {
        return sign_str;
    }

    public void setSign_str(String sign_str) {
        this.sign_str = sign_str;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    /**
     * sign_time starts as "" and is set only by setSign_time. sign_state and sign_str are set
     * separately, and nothing here keeps the three consistent.
     */
    public String getSign_time() {
        return sign_time;
    }
}
