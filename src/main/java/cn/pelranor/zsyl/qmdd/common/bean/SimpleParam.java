/*
 * Holds one name and value pair of strings.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class SimpleParam {
    public String name;
    public String value;
}
