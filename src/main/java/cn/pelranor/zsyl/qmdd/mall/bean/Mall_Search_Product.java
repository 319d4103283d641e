/*
 * Three package-private strings, currectPage, totalCount and totalPage, with no accessors.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_Search_Product {
    String currectPage;
    String totalCount;
    String totalPage;
}
