/*
 * Public-field holder for one video's data, with no behaviour. Field names mix snake_case and
 * camelCase. is_position and is_collect are ints, and every other field is a String.
 */
package cn.pelranor.zsyl.qmdd.live.bean;

public class VideoBean {

    public String id;
    public String video_url;
    public String video_duration;
    public String video_position;
    public String video_title;

    public String video_logo;
    public String createTime;
    public String classId;
    public String className;
    public int is_position;
    public int is_collect;

    public String vid;
    public String fileId;
    public String description;
    public String imageUrl;
    public String status;
    public String duration;
    public String size;
    public String updateTime;
    public String video_clicked;

    public String fileName;
    public String fileIntro;
    public String image_url;
}
