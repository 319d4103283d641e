/*
 * Extends the refund type selection data with the refund form input: pictures, type, text, and the
 * chosen item's id, name, count, total, price and postage.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class MallRefundApplyInfo extends MallRefundTypeSelectInfo {
public ArrayList<String> refund_pics;
    public int refund_type;
    public String refund_content;
    public String sel_id,sel_name;
    public int sel_num;
    public String sel_total;
public double sel_price;
    public double sel_post;


    /**
     * Runs the parent constructors first, so type is allocated before refund_pics.
     */
    public MallRefundApplyInfo(){
    super();
        refund_pics=new ArrayList<>();
    }


}
