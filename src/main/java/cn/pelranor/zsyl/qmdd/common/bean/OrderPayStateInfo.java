/*
 * Holds an order's pay state and the pay types it offers.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

import app.dateutil.DateUtil;

public class OrderPayStateInfo {
    public String order_num;
    public String order_money;
    public String order_state_name;
    public int order_state;
    public int order_type;
    public String effective_time;
    public ArrayList<SimpleBeanData> paytype = new ArrayList<>();

    /**
     * Divides the milliseconds that DateUtil.diffMillis gives for a null first argument and
     * effective_time by 1000; integer division drops the remainder, so 90500 becomes 90.
     */
    public long getPay_end_time() {
        return DateUtil.diffMillis(null, effective_time) / 1000;
    }
}
