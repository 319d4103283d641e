/*
 * Adds to VideoBean the classification, area, year and publish time that search results carry.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoSearchBean extends VideoBean {
    public String video_classify_name;
    public String area;
    public String year;
    public int video_classify;
    public String video_publish_time;
}
