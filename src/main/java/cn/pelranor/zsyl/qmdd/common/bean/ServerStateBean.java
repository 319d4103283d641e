/*
 * Extends SimpleBean with one int per order step, from order and pay through sign, evaluate,
 * cancel, back and del.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

/*
 * 物流状态
 */
public class ServerStateBean extends SimpleBean {
    public int order;
    public int commit;
    public int pay;
    public int sign;
    public int evaluate;
    public int cancel;
    public int back;
    public int del;
    public int back_detail;

}
