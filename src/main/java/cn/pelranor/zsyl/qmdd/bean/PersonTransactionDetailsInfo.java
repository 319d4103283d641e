/*
 * Plain holder for one re-sale record, with a getter and setter per field and no checks or other
 * logic, so each value is only what a caller or parser sets.
 */
package cn.pelranor.zsyl.qmdd.bean;

/**
 * One record of putting goods back on sale: date, state, quantity and order.
 */
public class PersonTransactionDetailsInfo {
    /**
     * The text fields start as empty strings, so a record whose setters are never called returns
     * "" rather than null; state and num start at 0.
     */
    private String udate = "";
    private int state;
    private String state_name = "";
    private int num;
    private String order_id = "";

    public String getUdate() {
        return udate;
    }

    public void setUdate(String udate) {
        this.udate = udate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
