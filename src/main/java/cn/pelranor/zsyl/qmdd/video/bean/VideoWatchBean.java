/*
 * Holds one watch history entry: the video's id, cover, title, area, year, classification, publish
 * time and last watched time.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoWatchBean {

    public String id;
    public String video_logo;
    public String video_title;
    public String area;
    public String year;
    public int last_time;
    public String video_classify_name;
    public String video_publish_time;
    public String video_classify;
}
