/*
 * Holds one flash-sale product row, with prices, counts and times kept as the server's strings and
 * ints, and derives a countdown from its start time through DateTimeUtils. Its getters and setters
 * only store and return the fields, with no check or conversion on the way in.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * One product of a sale time slot: price, stock sold and whether the user asked to be reminded.
 */
public class Mall_hot_product {
    /**
     * These fields are package-private, so code in the same package can read or write them without
     * the accessors. String fields start as null and ints as 0.
     */
    int id;
    String name;
    String hot_pic;
    String min_price;
    String pre_price;
    int remind;
    String star_time;
    String end_time;
    int sale_total;
    String saled;

    /** Milliseconds left until the sale starts; zero or less once it has started. */
    public long getShowTime() {
        // The null first argument and star_time go to DateTimeUtils as they stand, so a star_time
        // that was never filled is passed on as null.
        return DateTimeUtils.timeDifference(null, star_time);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHot_pic() {
        return hot_pic;
    }

    public void setHot_pic(String hot_pic) {
        this.hot_pic = hot_pic;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public String getPre_price() {
        return pre_price;
    }

    public void setPre_price(String pre_price) {
        this.pre_price = pre_price;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getStar_time() {
        return star_time;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getSale_total() {
        return sale_total;
    }

    public void setSale_total(int sale_total) {
        this.sale_total = sale_total;
    }

    public String getSaled() {
        return saled;
    }

    public void setSaled(String saled) {
        this.saled = saled;
    }
}
