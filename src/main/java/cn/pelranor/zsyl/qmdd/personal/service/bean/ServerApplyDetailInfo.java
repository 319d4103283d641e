/*
 * Holds a list of entries plus two lists of SimpleBean items, all as plain mutable fields with no
 * logic. ServerApplyDetailInfo carries the outer lists. Each DatasBean entry keeps its own values
 * and a ServerStateBean created along with it. Values come in only through the setters or through
 * direct writes to the public fields, and nothing is validated, copied or derived.
 */
package cn.pelranor.zsyl.qmdd.personal.service.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class ServerApplyDetailInfo {

    /**
     * datas has no initializer, so getDatas returns null until setDatas runs, and callers that
     * iterate it must check for null first.
     */
    private ArrayList<DatasBean> datas;
    /**
     * Like type_datas below, this has no default list and stays null until set. The setter keeps
     * the caller's list object rather than a copy, so later changes to that list show here.
     */
    private ArrayList<SimpleBean> state_datas;

    public ArrayList<DatasBean> getDatas() {
        return datas;
    }

    public ArrayList<SimpleBean> getState_datas() {
        return state_datas;
    }

    /**
     * Reads type_datas, which is declared further down. Where a field sits in the class body has
     * no effect on access from methods.
     */
    public ArrayList<SimpleBean> getType_datas() {
        return type_datas;
    }

    public void setDatas(ArrayList<DatasBean> datas) {
        this.datas = datas;
    }

    public void setState_datas(ArrayList<SimpleBean> state_datas) {
        this.state_datas = state_datas;
    }

    public void setType_datas(ArrayList<SimpleBean> type_datas) {
        this.type_datas = type_datas;
    }

    private ArrayList<SimpleBean> type_datas;

    /**
     * One element of datas. Five fields (id, sign_code, the two servic_time fields and
     * service_address) are public with no accessors and are read or written directly. Every other
     * field is private behind a getter/setter pair.
     */
    public static class DatasBean {
        public String id;
        public String sign_code;

        public String servic_time_star;
        public String servic_time_end;
        public String service_address;

        /**
         * The int fields buy_count, order_type, sign_show and state default to 0 when never set,
         * so 0 cannot be told apart from an absent value. The String fields default to null.
         */
        private int buy_count;
        private String car_num;
        private String enter_id;
        private String info_order_num;
        private String insurance;
        private int order_type;
        private String order_type_name;
        private String pay_show;
        private String product_ico;
        private String product_title;
        private int sign_show;
        private int state;
        private String state_name;
        private String sum_insured;
        private String udate;

        /**
         * Created with each entry, so state_bean is non-null unless code assigns null to this
         * public field, and every DatasBean has its own instance.
         */
        public ServerStateBean state_bean = new ServerStateBean();

        public int getBuy_count() {
            return buy_count;
        }

        public String getCar_num() {
            return car_num;
        }

        public String getEnter_id() {
            return enter_id;
        }

        public String getInfo_order_num() {
            return info_order_num;
        }

        public String getInsurance() {
            return insurance;
        }

        public int getOrder_type() {
            return order_type;
        }

        public String getOrder_type_name() {
            return order_type_name;
        }

        public String getPay_show() {
            return pay_show;
        }

        public String getProduct_ico() {
            return product_ico;
        }

        public String getProduct_title() {
            return product_title;
        }

        public int getSign_show() {
            return sign_show;
        }

        public int getState() {
            return state;
        }

        public String getState_name() {
            return state_name;
        }

        public String getSum_insured() {
            return sum_insured;
        }

        public String getUdate() {
            return udate;
        }

        public void setBuy_count(int buy_count) {
            this.buy_count = buy_count;
        }

        public void setCar_num(String car_num) {
            this.car_num = car_num;
        }

        public void setEnter_id(String enter_id) {
            this.enter_id = enter_id;
        }

        public void setInfo_order_num(String info_order_num) {
            this.info_order_num = info_order_num;
        }

        public void setInsurance(String insurance) {
            this.insurance = insurance;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public void setOrder_type_name(String order_type_name) {
            this.order_type_name = order_type_name;
        }

        public void setPay_show(String pay_show) {
            this.pay_show = pay_show;
        }

        public void setProduct_ico(String product_ico) {
            this.product_ico = product_ico;
        }

        public void setProduct_title(String product_title) {
            this.product_title = product_title;
        }

        public void setSign_show(int sign_show) {
            this.sign_show = sign_show;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setState_name(String state_name) {
            this.state_name = state_name;
        }

        public void setSum_insured(String sum_insured) {
            this.sum_insured = sum_insured;
        }

        public void setUdate(String udate) {
            this.udate = udate;
        }
    }
}
