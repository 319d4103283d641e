/*
 * Records the episode last watched, with its id, title, time and definition, and the same four
 * fields for the episode before it.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoSerieWatchBean {
    public String video_series_id;
    public String video_series_title;
    public int last_time;
    public String definition;
    public String pre_series_id;
    public String pre_series_title;
    public int pre_last_time;
    public String pre_definition;
}
