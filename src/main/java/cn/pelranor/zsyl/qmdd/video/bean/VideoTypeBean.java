/*
 * Holds one video category's id, name and code, and two integer flags that default to 0.
 * GfVideoBean extends it.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

/**
 * 视频类型信息
 */

public class VideoTypeBean {

    public int id;
    public String name;
    public String code;
    public int is_recomment = 0;
    public int is_clips = 0;
}
