/*
 * Holds an order's type, postage fee and message, plus a list of product lines that starts empty.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

public class AddOrderBean {
    public  String order_type;
    public  String post_fee;

    public  String leave_a_message;
    public ArrayList<AddOrderProductBean> products=new ArrayList<>();
    public AddOrderBean(){}

}
