/*
 * Holds the order and return address, contact and logistics fields used for a refund shipment.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class MallRefundLogisticsInfo {
    public String order_id,order_num;
    public String return_club_name;
    public String refund_address;
    public String return_club_address,return_club_tel;
    public String ret_logistics_id,ret_logistics_name,ret_logistics;
}
