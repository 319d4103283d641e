package cn.pelranor.zsyl.qmdd.ddy.bean;

/**
 * One refund tier: restocking percent applies when hours before the start fall in [min, max).
 */
public class DdyRefundSetBean {
    public int restocking;//扣费%
    public int min;//起 小时
    public int max;//止 小时
}
