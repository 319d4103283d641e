/*
 * Models an after-sale return or exchange record for one mall order. It holds order identity and
 * dates, totals, return logistics, return consignee and exchange recipient details, refund amount
 * and count, int flags for the action buttons, and a list of MallOrderAfterBackGoods lines.
 * getReason_img is the only getter that transforms its value: it splits the stored comma-joined
 * image string on each read. Every other accessor passes its field through unchanged. The fields
 * are package-private, so classes in this package can also fill them without the setters.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

import java.util.ArrayList;

import app.text.TextHelper;

public class MallOrderAfterBackInfo {
    String id;//id
    /**
     * desc, return_id, return_reason, total_sales and order_num start as empty strings, so their
     * getters return "" rather than null until a setter passes something else. Every other String
     * field here starts null.
     */
    String desc = "";//订单描述
    String return_id = "";//退货单id
    String return_reason = "";//退货原因
    String order_date;//退货订单创建时间
    String ret_date;//退货申请日期
    String change_date;//退货处理时间
    String total_sales = "";//总金额
    String total_money;
    /**
     * total_bean, order_type and the *_btn flags have no initializer and take the int default 0
     * when a record leaves them unset.
     */
    int total_bean;//总神豆
    int order_type;
    /**
     * The explicit 0 matches the int default, so an unset record reports state 0.
     */
    int order_state = 0;//订单状态
    String order_state_name;//订单状态名称
    String pay_supplier_type_name;   //支付方式
    String order_num = "";//正常订单号
    /**
     * Starts at 1147 rather than 0, so a record that never sets change_type cannot be told apart
     * from one explicitly set to 1147.
     */
    int change_type = 1147;//状态变更类型
    String change_type_name;//状态变更类型名称
    /**
     * ship_amount, buy_amount and ret_count are Strings, not ints, so a caller must parse them
     * before doing any arithmetic or comparing them as numbers.
     */
    String ship_amount;//申请退货中 申请的退货数
    String buy_amount;//商品的原购买数量
    String apply_return_date;//申请退货日期
    String number;//退货编号
    String address;//退货邮寄地址
    String change_no;//退货物流单号
    String change_logistics_id;//退货物流id
    String change_logistics_name;//退货物流名称
    String consignee;//退货收件人
    String phone;//退货收件人电话
    String zipcode;//退货收件人邮编
    String reason;//退货理由
    /**
     * Only the joined string is stored. getReason_img builds its result from this field on each
     * call, so changing the images means calling setReason_img with a new string.
     */
    String reason_img;//图片列表,以逗号分隔
    String rec_name;//换货收货人姓名
    String rec_phone;//换货收货人手机
    String rec_address;//换货收货人地址
    String new_order_num;//新订单号
    String ret_money;//退款金额
    String ret_count;//退货数量
    String ret_logistics;//退货物流
    String ret_logistics_id;//退货物流id
    String ret_logistics_name;//退货物流名称
    /**
     * The button flags are plain ints with no range check. Their getters return whatever value was
     * set, or 0 by default.
     */
    int cancel_btn;//取消按钮
    int logistics_btn;//物流按钮
    int get_btn;//获得商品按钮
    int delete_btn;//删除按钮

    /**
     * Starts as an empty list, so getGoods_datas returns a non-null list unless setGoods_datas is
     * handed null. The getter returns this same list object, so adding or removing through it
     * changes this record.
     */
    ArrayList<MallOrderAfterBackGoods> goods_datas = new ArrayList<>();


    public ArrayList<MallOrderAfterBackGoods> getGoods_datas() {
        return goods_datas;
    }

    public String getDesc() {
        return desc;
    }

    public String getOrder_num() {
        return order_num;
    }

    public int getOrder_type() {
        return order_type;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public String getAddress() {
        return address;
    }

    public String getApply_return_date() {
        return apply_return_date;
    }

    public String getBuy_amount() {
        return buy_amount;
    }

    public int getCancel_btn() {
        return cancel_btn;
    }

    public String getChange_date() {
        return change_date;
    }

    public String getChange_logistics_id() {
        return change_logistics_id;
    }

    public String getChange_logistics_name() {
        return change_logistics_name;
    }

    public String getChange_no() {
        return change_no;
    }

    public int getChange_type() {
        return change_type;
    }

    public String getChange_type_name() {
        return change_type_name;
    }

    public String getConsignee() {
        return consignee;
    }

    public int getDelete_btn() {
        return delete_btn;
    }

    public int getGet_btn() {
        return get_btn;
    }

    public String getId() {
        return id;
    }

    public int getLogistics_btn() {
        return logistics_btn;
    }

    public String getNew_order_num() {
        return new_order_num;
    }

    public String getNumber() {
        return number;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getOrder_state_name() {
        return order_state_name;
    }

    public String getPay_supplier_type_name() {
        return pay_supplier_type_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getReason() {
        return reason;
    }

    // 将逗号分隔的图片字符串拆分为列表
    public ArrayList<String> getReason_img() {
        // Calls the helper with "," as separator and true as the third argument. Nothing is cached
        // in this object, so each access goes back to the raw reason_img string.
        return TextHelper.splitToList(reason_img, ",", true);
    }

    public String getRec_address() {
        return rec_address;
    }

    public String getRec_name() {
        return rec_name;
    }

    public String getRec_phone() {
        return rec_phone;
    }

    public String getRet_count() {
        return ret_count;
    }

    public String getRet_date() {
        return ret_date;
    }

    public String getRet_logistics() {
        return ret_logistics;
    }

    public String getRet_logistics_id() {
        return ret_logistics_id;
    }

    public String getRet_logistics_name() {
        return ret_logistics_name;
    }

    public String getRet_money() {
        return ret_money;
    }

    public String getReturn_id() {
        return return_id;
    }

    public String getReturn_reason() {
        return return_reason;
    }

    public String getShip_amount() {
        return ship_amount;
    }

    public int getTotal_bean() {
        return total_bean;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getTotal_sales() {
        return total_sales;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApply_return_date(String apply_return_date) {
        this.apply_return_date = apply_return_date;
    }

    public void setBuy_amount(String buy_amount) {
        this.buy_amount = buy_amount;
    }

    public void setCancel_btn(int cancel_btn) {
        this.cancel_btn = cancel_btn;
    }

    public void setChange_date(String change_date) {
        this.change_date = change_date;
    }

    public void setChange_logistics_id(String change_logistics_id) {
        this.change_logistics_id = change_logistics_id;
    }

    public void setChange_logistics_name(String change_logistics_name) {
        this.change_logistics_name = change_logistics_name;
    }

    public void setChange_no(String change_no) {
        this.change_no = change_no;
    }

    /**
     * Overwrites the 1147 default with any int, with no validation.
     */
    public void setChange_type(int change_type) {
        this.change_type = change_type;
    }

    public void setChange_type_name(String change_type_name) {
        this.change_type_name = change_type_name;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setDelete_btn(int delete_btn) {
        this.delete_btn = delete_btn;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGet_btn(int get_btn) {
        this.get_btn = get_btn;
    }

    /**
     * Stores the given list reference as is, replacing the default empty list. After
     * setGoods_datas(null), getGoods_datas returns null.
     */
    public void setGoods_datas(ArrayList<MallOrderAfterBackGoods> goods_datas) {
        this.goods_datas = goods_datas;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogistics_btn(int logistics_btn) {
        this.logistics_btn = logistics_btn;
    }

    public void setNew_order_num(String new_order_num) {
        this.new_order_num = new_order_num;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setOrder_state_name(String order_state_name) {
        this.order_state_name = order_state_name;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public void setPay_supplier_type_name(String pay_supplier_type_name) {
        this.pay_supplier_type_name = pay_supplier_type_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Takes the comma-joined form. Splitting happens only on the getReason_img side.
     */
    public void setReason_img(String reason_img) {
        this.reason_img = reason_img;
    }

    public void setRec_address(String rec_address) {
        this.rec_address = rec_address;
    }

    public void setRec_name(String rec_name) {
        this.rec_name = rec_name;
    }

    public void setRec_phone(String rec_phone) {
        this.rec_phone = rec_phone;
    }

    public void setRet_count(String ret_count) {
        this.ret_count = ret_count;
    }

    public void setRet_date(String ret_date) {
        this.ret_date = ret_date;
    }

    public void setRet_logistics(String ret_logistics) {
        this.ret_logistics = ret_logistics;
    }

    public void setRet_logistics_id(String ret_logistics_id) {
        this.ret_logistics_id = ret_logistics_id;
    }

    public void setRet_logistics_name(String ret_logistics_name) {
        this.ret_logistics_name = ret_logistics_name;
    }

    public void setRet_money(String ret_money) {
        this.ret_money = ret_money;
    }

    public void setReturn_id(String return_id) {
        this.return_id = return_id;
    }

    public void setReturn_reason(String return_reason) {
        this.return_reason = return_reason;
    }

    public void setShip_amount(String ship_amount) {
        this.ship_amount = ship_amount;
    }

    public void setTotal_bean(int total_bean) {
        this.total_bean = total_bean;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public void setTotal_sales(String total_sales) {
        this.total_sales = total_sales;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
