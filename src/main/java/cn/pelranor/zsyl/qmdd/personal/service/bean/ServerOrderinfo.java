/*
 * Holds a list of DatasBean entries together with three fee values, and every fee is kept as a
 * String. No method computes or checks anything: setters store what they are given and getters
 * return it unchanged, and this class does no arithmetic on the fees. Each DatasBean is a flat
 * holder for one entry, with every field private behind a getter/setter pair.
 */
package cn.pelranor.zsyl.qmdd.personal.service.bean;

import java.util.ArrayList;

public class ServerOrderinfo {


    /**
     * No initializer, so getDatas returns null until setDatas runs. The setter keeps the caller's
     * list object, not a copy, so both share one list afterwards.
     */
    private ArrayList<DatasBean> datas;
    /**
     * 邮费
     */
    private String post_fee;
    /**
     * 保险费
     */
    private String insurance_fee;
    /**
     * 服务费
     */
    private String service_fee;

    public ArrayList<DatasBean> getDatas() {
        return datas;
    }

    /**
     * The three fees are Strings, so they must be parsed before they are added or compared. A fee
     * that was never set returns null, not zero.
     */
    public String getInsurance_fee() {
        return insurance_fee;
    }

    public String getPost_fee() {
        return post_fee;
    }

    public String getService_fee() {
        return service_fee;
    }

    public void setDatas(ArrayList<DatasBean> datas) {
        this.datas = datas;
    }

    public void setInsurance_fee(String insurance_fee) {
        this.insurance_fee = insurance_fee;
    }

    public void setPost_fee(String post_fee) {
        this.post_fee = post_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    /**
     * One element of datas. All seventeen fields are private, each with exactly one getter and one
     * setter that pass the value through unchanged.
     */
    public static class DatasBean {

        private String json_attr;
        private String normal_bean;
        /**
         * normal_bean and normal_price are Strings, not numbers, so sums or comparisons need
         * parsing first. Unset values are null.
         */
        private String normal_price;
        private String band_id;
        /**
         * order_NO and buy_count are ints and read 0 if never set, which looks the same as an
         * explicit 0.
         */
        private int order_NO;
        /**
         * order_type is a String here, which matches ServerDetailInfo.DatasBean but not the int
         * order_type in ServerApplyDetailInfo.DatasBean, so copying between them needs conversion.
         */
        private String order_type;
        private String order_source;
        private int buy_count;
        private String order_type_id;
        private String product_ico;
        private String product_id;
        private String product_title;
        private String gfid;
        private String project_id;
        private String car_num;

        /**
         * supplier_id and purpose are declared apart from the other fields, and their accessors
         * come last in the class. This placement has no effect on behavior.
         */
        private String supplier_id;
        private String purpose;

        public String getBand_id() {
            return band_id;
        }

        public int getBuy_count() {
            return buy_count;
        }

        public String getCar_num() {
            return car_num;
        }

        public String getGfid() {
            return gfid;
        }

        public String getJson_attr() {
            return json_attr;
        }

        public String getNormal_bean() {
            return normal_bean;
        }

        public String getNormal_price() {
            return normal_price;
        }

        public int getOrder_NO() {
            return order_NO;
        }

        public String getOrder_source() {
            return order_source;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getOrder_type_id() {
            return order_type_id;
        }

        public String getProduct_ico() {
            return product_ico;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_title() {
            return product_title;
        }

        public String getProject_id() {
            return project_id;
        }

        public void setBand_id(String band_id) {
            this.band_id = band_id;
        }

        public void setBuy_count(int buy_count) {
            this.buy_count = buy_count;
        }

        public void setCar_num(String car_num) {
            this.car_num = car_num;
        }

        public void setGfid(String gfid) {
            this.gfid = gfid;
        }

        public void setJson_attr(String json_attr) {
            this.json_attr = json_attr;
        }

        public void setNormal_bean(String normal_bean) {
            this.normal_bean = normal_bean;
        }

        public void setNormal_price(String normal_price) {
            this.normal_price = normal_price;
        }

        public void setOrder_NO(int order_NO) {
            this.order_NO = order_NO;
        }

        public void setOrder_source(String order_source) {
            this.order_source = order_source;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public void setOrder_type_id(String order_type_id) {
            this.order_type_id = order_type_id;
        }

        public void setProduct_ico(String product_ico) {
            this.product_ico = product_ico;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setProduct_title(String product_title) {
            this.product_title = product_title;
        }

        public void setProject_id(String project_id) {
            this.project_id = project_id;
        }

        public String getSupplier_id() {
            return supplier_id;
        }

        public String getPurpose() {
            return purpose;
        }

        public void setSupplier_id(String supplier_id) {
            this.supplier_id = supplier_id;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }
    }
}
