/*
 * Holds a coin balance and its display fields as strings; getRemainder returns coin unchanged,
 * possibly null.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class CoinBean {

    public String coin;//钱币余额
    public String coin_name;
    public String coin_remainder_name;//钱币余额名称
    public String coin_logo;//钱币logo
    public String coin_show;//账户余额是否在前台显示

    public String getRemainder() {
        return coin;
    }
}
