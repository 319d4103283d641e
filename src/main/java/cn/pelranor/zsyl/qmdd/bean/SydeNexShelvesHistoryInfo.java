/*
 * Holds one shelves-history record as private string fields with a getter and setter each. Count
 * and amount fields such as state, sale_num, profit and beans start at "0", and the rest start at
 * "", so a new instance never returns null unless a setter is passed null.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class SydeNexShelvesHistoryInfo {
    /**
     * Defaults are non-null strings, so callers can display a fresh instance without null checks.
     */
    private String pic ="";
    /**
     * Stored as text even though it defaults to a number, so callers compare or parse it
     * themselves.
     */
    private String state = "0";
    private String goods_type ="";
    private String sale_num ="0";
    private String profit ="0";//佣金
    private String beans ="0";
    private String time="";

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getBeans() {
        return beans;
    }

    public void setBeans(String beans) {
        this.beans = beans;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }
}
