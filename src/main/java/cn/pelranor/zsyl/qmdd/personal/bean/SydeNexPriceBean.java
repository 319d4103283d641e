package cn.pelranor.zsyl.qmdd.personal.bean;

/**
 * One row of a shelves product's member price table (price_data), filled by field name from the
 * server's row; index 0 of the list is a blank header row.
 */
public class SydeNexPriceBean {
}
