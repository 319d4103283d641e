/*
 * Holds one goods line of an after-sale return record. It carries the bought product's picture,
 * name, attributes, bean count and prices, plus a parallel set of ret_ fields for the returned
 * product and its state. There is no logic here: every value goes in through a setter or by direct
 * field access and comes out of its getter unchanged.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

public class MallOrderAfterBackGoods {
    String product_ico;
    String name;
    String json_attr;
    int buy_beans;
    /**
     * return_money and total_pay are public, and total_pay has no getter or setter, so code that
     * uses it reads and writes the field itself. The other fields are package-private and can be
     * set directly only from this package.
     */
    public String return_money;
    public String total_pay;
    int ship_count;
    String sale_post;
    /**
     * ship_price and coupon_discount start as empty strings, so their getters return "" rather
     * than null before a setter runs. Every other String field here starts null.
     */
    String ship_price = "";
    String coupon_discount = "";
    String ret_product_id;
    String ret_product_title;
    String ret_product_ico;
    String ret_json_attr;
    /**
     * The explicit 0 equals the int default, so a record whose state was never set reports 0.
     */
    int ret_state = 0;
    String ret_state_name;

    /* ----------------------------------------Getter&Setter---------------------------------------- */

    public int getBuy_beans() {
        return buy_beans;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public String getJson_attr() {
        return json_attr;
    }

    public String getName() {
        return name;
    }

    public String getProduct_ico() {
        return product_ico;
    }

    public String getRet_json_attr() {
        return ret_json_attr;
    }

    public String getRet_product_ico() {
        return ret_product_ico;
    }

    public String getRet_product_id() {
        return ret_product_id;
    }

    public String getRet_product_title() {
        return ret_product_title;
    }

    public int getRet_state() {
        return ret_state;
    }

    public String getRet_state_name() {
        return ret_state_name;
    }

    public String getReturn_money() {
        return return_money;
    }

    public String getSale_post() {
        return sale_post;
    }

    public int getShip_count() {
        return ship_count;
    }

    public String getShip_price() {
        return ship_price;
    }

    public void setBuy_beans(int buy_beans) {
        this.buy_beans = buy_beans;
    }

    public void setCoupon_discount(String coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public void setJson_attr(String json_attr) {
        this.json_attr = json_attr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduct_ico(String product_ico) {
        this.product_ico = product_ico;
    }

    public void setRet_json_attr(String ret_json_attr) {
        this.ret_json_attr = ret_json_attr;
    }

    public void setRet_product_ico(String ret_product_ico) {
        this.ret_product_ico = ret_product_ico;
    }

    public void setRet_product_id(String ret_product_id) {
        this.ret_product_id = ret_product_id;
    }

    public void setRet_product_title(String ret_product_title) {
        this.ret_product_title = ret_product_title;
    }

    public void setRet_state(int ret_state) {
        this.ret_state = ret_state;
    }

    public void setRet_state_name(String ret_state_name) {
        this.ret_state_name = ret_state_name;
    }

    public void setReturn_money(String return_money) {
        this.return_money = return_money;
    }

    public void setSale_post(String sale_post) {
        this.sale_post = sale_post;
    }

    public void setShip_count(int ship_count) {
        this.ship_count = ship_count;
    }

    public void setShip_price(String ship_price) {
        this.ship_price = ship_price;
    }
}
