/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_get_related_products {

}
