/*
 * Shared fields for servant and club application or membership records; can_del defaults to 0.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

/**
 *  机构数据基类: 服务者/企业的申请及加盟数据基类
 */
public class BaseStateBean {
    public int can_del = 0;// 是否可删除
    public String content;
    public String end_time;
    public String id;
    public String name;
    public String state_name;
}
