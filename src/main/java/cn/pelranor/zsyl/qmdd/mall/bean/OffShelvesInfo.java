/*
 * Holder for one off-shelf record: strings for the picture, id, buy amounts and attribute text,
 * int counts and a reason type, a reason label, a time, and a list of refund picture entries.
 * Getters and setters pass values through unchanged.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class OffShelvesInfo {
    String pic;
    String id;
    String buy_beans;
    String buy_price;
    String json_attr;

    /**
     * Both counts start at 0, so an unset count reads as zero rather than as missing.
     */
    int num = 0;
    int off_num = 0;
    String reason_name;
    String time;
    /**
     * Defaults to 0 until setReason_type is called.
     */
    int reason_type;
    //退货图片
    ArrayList<String> refund_pics = new ArrayList<>();

    public String getBuy_beans() {
        return buy_beans;
    }

    public String getBuy_price() {
        return buy_price;
    }

    public String getId() {
        return id;
    }

    public String getJson_attr() {
        return json_attr;
    }

    public int getNum() {
        return num;
    }

    public int getOff_num() {
        return off_num;
    }

    public String getPic() {
        return pic;
    }

    public String getReason_name() {
        return reason_name;
    }

    public int getReason_type() {
        return reason_type;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in this bean; it
     * starts empty and only becomes null if setRefund_pics is passed null.
     */
    public ArrayList<String> getRefund_pics() {
        return refund_pics;
    }

    public String getTime() {
        return time;
    }

    public void setBuy_beans(String buy_beans) {
        this.buy_beans = buy_beans;
    }

    public void setBuy_price(String buy_price) {
        this.buy_price = buy_price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson_attr(String json_attr) {
        this.json_attr = json_attr;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOff_num(int off_num) {
        this.off_num = off_num;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setReason_name(String reason_name) {
        this.reason_name = reason_name;
    }

    public void setReason_type(int reason_type) {
        this.reason_type = reason_type;
    }

    public void setRefund_pics(ArrayList<String> refund_pics) {
        this.refund_pics = refund_pics;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
