/*
 * Plain holder for one content entry, every field kept as a string.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class DrawContentBean {
    public String id;
    public String pic;
    public String content;
    public String title;
    public String club_name;
    public String time;
}
