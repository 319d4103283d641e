/*
 * Holds an int id, a name and an order_type text, as used for OrderPayStateInfo pay types.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class SimpleBeanData {
    public int id;
    public String name;
    public String order_type;
}
