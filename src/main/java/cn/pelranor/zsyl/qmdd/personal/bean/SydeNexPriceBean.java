package cn.pelranor.zsyl.qmdd.personal.bean;

/**
 * One row of a shelves product's member price table (price_data), filled by field name from the
 * server's row; index 0 of the list is a blank header row. Like the spec's own bean1..5 and
 * price1..5 (SydeNexParamBean), a row gives the beans and the cash of each of five tiers.
 */
public class SydeNexPriceBean {
    public int bean1;
    public String price1;
    public int bean2;
    public String price2;
    public int bean3;
    public String price3;
    public int bean4;
    public String price4;
    public int bean5;
    public String price5;

    /** The ten cells of this row: bean and cash of tiers 1 to 5. */
    public String[] getCells() {
        return new String[]{String.valueOf(bean1), price1, String.valueOf(bean2), price2, String.valueOf(bean3), price3,
                String.valueOf(bean4), price4, String.valueOf(bean5), price5};
    }
}
