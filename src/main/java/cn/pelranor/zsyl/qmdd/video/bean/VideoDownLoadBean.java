/*
 * Holds one downloaded video's summary: cover, title, state, and completed versus total file
 * counts. The nested VideoDownLoadSeriesBean holds a single episode's URL, local path, size and
 * state.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoDownLoadBean {
    public String video_logo;
    public String video_title;
    public String video_id;
    public int state;
    public String state_name;
    public int finish_num;
    public int file_num;
    public String file_size;

    /**
     * Static, so an episode record can be created without a VideoDownLoadBean instance.
     */
    public static class VideoDownLoadSeriesBean{
        public String video_url;
        public String video_series_title;
        public String id;
        public String video_path;
        public int video_size;
        public int state;
        public String state_name;
    }
}
