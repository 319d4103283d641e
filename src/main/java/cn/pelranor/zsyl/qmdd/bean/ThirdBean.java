/*
 * Public-field holder for a logo, a name and two int codes, read and written directly without
 * accessors.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class ThirdBean {
    public int third_type;
    public int band_id;
    public String logo;
    public String name;
}
