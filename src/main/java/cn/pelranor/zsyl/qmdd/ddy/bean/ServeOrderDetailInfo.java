/*
 * Holds one service order's header fields and its item rows. The detail screen binds these fields
 * and matches items by order_num.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class ServeOrderDetailInfo {
    public ArrayList<SimpleBean> state_list = new ArrayList<>();
    public String order_num;
    public String order_Date;
    public String state = "";

    public String payment_code;
    public String pay_supplier_type;
    public String pay_supplier_type_name;
    public String pay_time;
    public int order_state;
    public String order_state_name;
    public ArrayList<OrderBean> datas = new ArrayList<>();

    public int return_state;
    public String return_state_name;

    public String logo;

    public String club_name;
    public String order_gfname;
    public int order_weltetec;
    public int order_gfid;
    public String contact_phone;
    public int t_stypeid;
    public String t_stypename;
    public String s_name;
    public String buy_price;
    public String buy_amount;

    /**
     * Joins order_num, order_Date, payment_code, pay_supplier_type_name and pay_time with
     * newlines. A null later field prints as "null", while a null order_num throws, because it is
     * passed to the StringBuffer constructor.
     */
    public String showOrder(){
        StringBuffer stringBuffer = new StringBuffer(order_num);
        stringBuffer.append("\n").
                append(order_Date).
                append("\n").
                append(payment_code).
                append("\n").
                append(pay_supplier_type_name).
                append("\n").
                append(pay_time);

        return stringBuffer.toString();
    }

    /**
     * One item row. The detail screen builds its QR from sign_code and order_num, and is_sign == 1
     * marks it as signed.
     */
    public static class OrderBean{
        public String order_num;
        public String service_id;
        public String service_name;
        public String service_data_id;
        public String service_data_name;
        public String project_id;
        public String project_name;
        public String site_type;
        public String site_type_name;
        public String buy_price;
        public String buy_amount;
        public String sign_code;
        public String show_name;
        public String sign_come;
        public int is_sign = 0;
    }
}
