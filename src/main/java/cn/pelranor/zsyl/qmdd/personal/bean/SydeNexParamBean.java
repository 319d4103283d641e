/*
 * Holds one spec of a mall product: stock and sales counts, order limits, a base and minimum
 * price, five numbered bean and price pairs, an attribute string, a price table and a SparseArray
 * of buy prices keyed by int. Every method is a plain getter or setter, and no method derives one
 * field from another. price_data and buy_price start empty rather than null, while post_price,
 * product_ICO and the String fields stay null until set.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;

import java.util.ArrayList;

public class SydeNexParamBean {
    private String id;
    private int count;
    private String min_price;
    private String price; // 售价,
    private int bean1; // 购买所需劳豆,
    private int lh_count; // 劳豆冻结库存量,
    private String price1;
    /**
     * The explicit 0 matches the default for an int field.
     */
    private int sale_max=0; // 下单限定数量
    private int bean2;
    private int shelves_count;
    private String price2; // 购买该数量所需现金,
    private String code; // 商品编号,
    private int saled_count; // 实际销量,
    /**
     * This json_attr is a String, unlike SydeNexBean.json_attr, which is the list of these specs.
     */
    private String json_attr;
    private int bean3;
    private String price3;
    private int bean4;
    private String price4;
    private int re_count; // 可售卖限制数量
    private int bean5;
    private String price5;
    private int xsqg_count;
    private String unit;
    /**
     * SydeNexBean.getVipTableData returns this list as-is for its spec. It starts empty, not null.
     */
    ArrayList<SydeNexPriceBean> price_data = new ArrayList<SydeNexPriceBean>();
    // 购买--所需宝贝等数据
    String post_price;
    /**
     * Keyed by int and starting empty; setBuy_price replaces this map instead of filling it.
     */
    SparseArray<MallBuyPrice> buy_price = new SparseArray<>();

    /**
     * The numbered bean and price fields are independent, and nothing here checks that both values
     * of a pair are set.
     */
    public int getBean1() {
        return bean1;
    }

    public int getBean2() {
        return bean2;
    }

    public int getBean3() {
        return bean3;
    }

    public int getBean4() {
        return bean4;
    }

    public int getBean5() {
        return bean5;
    }
    /**
     * Returns the live map, so puts through the result change this spec.
     */
    public SparseArray<MallBuyPrice> getBuy_price() {
        return buy_price;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the attribute String, not a list of specs.
     */
    public String getJson_attr() {
        return json_attr;
    }
    public int getLh_count() {
        return lh_count;
    }

    public String getMin_price() {
        return min_price;
    }
    public String getPost_price() {
        return post_price;
    }

    public String getPrice() {
        return price;
    }
    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }

    public String getPrice3() {
        return price3;
    }

    public String getPrice4() {
        return price4;
    }

    public String getPrice5() {
        return price5;
    }

    public ArrayList<SydeNexPriceBean> getPrice_data() {
        return price_data;
    }

    public String getProduct_ICO() {
        return product_ICO;
    }

    public int getRe_count() {
        return re_count;
    }

    public int getSale_max() {
        return sale_max;
    }

    public int getSaled_count() {
        return saled_count;
    }

    public int getShelves_count() {
        return shelves_count;
    }

    public String getUnit() {
        return unit;
    }

    public int getXsqg_count() {
        return xsqg_count;
    }

    /**
     * Declared among the methods but an ordinary private field, null until setProduct_ICO is
     * called.
     */
    private String product_ICO;
    public void setBean1(int bean1) {
        this.bean1 = bean1;
    }

    public void setBean2(int bean2) {
        this.bean2 = bean2;
    }

    public void setBean3(int bean3) {
        this.bean3 = bean3;
    }

    public void setBean4(int bean4) {
        this.bean4 = bean4;
    }

    public void setBean5(int bean5) {
        this.bean5 = bean5;
    }

    /**
     * Callers still holding the old map no longer see this spec's buy prices after this call.
     */
    public void setBuy_price(SparseArray<MallBuyPrice> buy_price) {
        this.buy_price = buy_price;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson_attr(String json_attr) {
        this.json_attr = json_attr;
    }
    public void setLh_count(int lh_count) {
        this.lh_count = lh_count;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }
    public void setPost_price(String post_price) {
        this.post_price = post_price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public void setPrice3(String price3) {
        this.price3 = price3;
    }

    public void setPrice4(String price4) {
        this.price4 = price4;
    }

    public void setPrice5(String price5) {
        this.price5 = price5;
    }

    /**
     * Replaces the list reference. After this, getVipTableData on the owning SydeNexBean returns
     * the list passed in.
     */
    public void setPrice_data(ArrayList<SydeNexPriceBean> price_data) {
        this.price_data = price_data;
    }

    public void setProduct_ICO(String product_ICO) {
        this.product_ICO = product_ICO;
    }

    public void setRe_count(int re_count) {
        this.re_count = re_count;
    }

    public void setSale_max(int sale_max) {
        this.sale_max = sale_max;
    }

    public void setSaled_count(int saled_count) {
        this.saled_count = saled_count;
    }

    public void setShelves_count(int shelves_count) {
        this.shelves_count = shelves_count;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setXsqg_count(int xsqg_count) {
        this.xsqg_count = xsqg_count;
    }
}
