/*
 * Adds an order type, id, number and a list of selectable refund types to MallMineProductBean.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class MallRefundTypeSelectInfo extends MallMineProductBean {
    public int order_type;
    public String id;
    public String order_num;
    public ArrayList<SimpleBean> type;
    /**
     * Calls the parent constructor, then allocates type so it starts empty rather than null.
     */
    public MallRefundTypeSelectInfo(){
        super();
        type=new ArrayList<>();
    }
}
