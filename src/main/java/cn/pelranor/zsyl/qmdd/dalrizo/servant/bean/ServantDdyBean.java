package cn.pelranor.zsyl.qmdd.dalrizo.servant.bean;

/**
 * One service order of a servant, filled by field name; every show_ field is HTML text.
 */
public class ServantDdyBean {
    public String show_order;
    public String show_pay_order;
    public String show_content;
    public String show_state;
}
