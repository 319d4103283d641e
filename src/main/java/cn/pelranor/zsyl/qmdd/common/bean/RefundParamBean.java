/*
 * Holds the refunded product's icon, title, attribute JSON, id and ticket count.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

/*
 * 退款申请页面参数
 * 与后台订单信息对应
 */
public class RefundParamBean {
    public String ret_product_ico;
    public String ret_product_title;
    public String ret_json_attr;
    public String ret_product_id;
    public int count;//退款门票数量
}
