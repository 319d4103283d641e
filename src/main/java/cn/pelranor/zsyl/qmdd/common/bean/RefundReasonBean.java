/*
 * Holds one refund reason with its id and a return_float text.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

/*
 * 退款原因
 */
public class RefundReasonBean {
    public int id;
    public String return_reason;
    public String return_float;
}
