/*
 * Plain string fields describing one draw entry's title, text, picture and club.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

/**
 * 抽奖数据
 */
public class DrawContentBean {

    public String id;
    public String pic;
    public String time;
    public String club_name;
    public String content;
    public String title;
}
