/*
 * Holds one product row: an int id and fifteen string fields covering reshelve counts and beans,
 * profit, bean and price ranges, name, picture, sales, comments, add time and stock. Each field
 * has a bare getter and setter; no conversion or check happens here.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_get_be_reshelves_products_from_case {
    int id;
    /**
     * reshelves_bean sits beside a separate min and max pair. The single value and the range are
     * set independently, and nothing checks that it falls within them.
     */
    String reshelves_total_num;
    String reshelves_bean;
    /**
     * Each min/max pair (profit, reshelves bean, price) is two free strings, so a setter can store
     * a min above its max, e.g. min_profit "5" with max_profit "3".
     */
    String min_profit;
    String max_profit;
    String min_reshelves_bean;
    String max_reshelves_bean;
    String name;
    String small_pic;
    String min_price;
    String max_price;
    String saled;
    String beizhu;
    String comment_num;
    /**
     * add_time is raw text with no parsing, so its format is whatever the setter received.
     */
    String add_time;
    /**
     * The stock total is text too, and stays null until setInventory_total_num runs.
     */
    String inventory_total_num;

    public String getAdd_time() {
        return add_time;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public String getComment_num() {
        return comment_num;
    }

    /**
     * id is the only primitive field, so it reads 0 rather than null before setId is called.
     */
    public int getId() {
        return id;
    }

    public String getInventory_total_num() {
        return inventory_total_num;
    }

    public String getMax_price() {
        return max_price;
    }

    public String getMax_profit() {
        return max_profit;
    }

    public String getMax_reshelves_bean() {
        return max_reshelves_bean;
    }

    public String getMin_price() {
        return min_price;
    }

    public String getMin_profit() {
        return min_profit;
    }

    public String getMin_reshelves_bean() {
        return min_reshelves_bean;
    }

    public String getName() {
        return name;
    }

    public String getReshelves_bean() {
        return reshelves_bean;
    }

    public String getReshelves_total_num() {
        return reshelves_total_num;
    }

    public String getSaled() {
        return saled;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInventory_total_num(String inventory_total_num) {
        this.inventory_total_num = inventory_total_num;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public void setMax_profit(String max_profit) {
        this.max_profit = max_profit;
    }

    public void setMax_reshelves_bean(String max_reshelves_bean) {
        this.max_reshelves_bean = max_reshelves_bean;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public void setMin_profit(String min_profit) {
        this.min_profit = min_profit;
    }

    public void setMin_reshelves_bean(String min_reshelves_bean) {
        this.min_reshelves_bean = min_reshelves_bean;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReshelves_bean(String reshelves_bean) {
        this.reshelves_bean = reshelves_bean;
    }

    public void setReshelves_total_num(String reshelves_total_num) {
        this.reshelves_total_num = reshelves_total_num;
    }

    public void setSaled(String saled) {
        this.saled = saled;
    }

    public void setSmall_pic(String small_pic) {
        this.small_pic = small_pic;
    }
}
