/*
 * Carries one shelves product with every value, counts and money included, as text. The fields
 * start as empty strings, so the getters never return null unless a setter is given null. The
 * class has no logic beyond storing and returning values.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

/**
 * One product on the VIP shelves (shelves lists): its id, name, picture, price, beans,
 * the profit range a seller makes, and how many are sold of how many.
 */
public class VipDragonDetailBean {
    private String id = "";
    private String name = "";
    private String pic = "";
    private String sale_price = "";
    /**
     * sale_bean can be set but has no getter, so nothing in this class exposes it once it is
     * stored.
     */
    private String sale_bean = "";
    private String min_profit = "";
    private String max_profit = "";
    /**
     * The sold and total counts are strings, so comparing them needs parsing first. In text order,
     * 9 sorts after 10.
     */
    private String sale_count = "";
    private String total_count = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public void setSale_bean(String sale_bean) {
        this.sale_bean = sale_bean;
    }

    public String getMin_profit() {
        return min_profit;
    }

    public void setMin_profit(String min_profit) {
        this.min_profit = min_profit;
    }

    public String getMax_profit() {
        return max_profit;
    }

    public void setMax_profit(String max_profit) {
        this.max_profit = max_profit;
    }

    public String getSale_count() {
        return sale_count;
    }

    public void setSale_count(String sale_count) {
        this.sale_count = sale_count;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }
}
