/*
 * Five package-private string fields for price, code, inventory and reshelves values.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_Product_Codes {
    String price;
    String code;
    String inventory;
    String reshelves_price;
    String reshelves_inventory;
}
