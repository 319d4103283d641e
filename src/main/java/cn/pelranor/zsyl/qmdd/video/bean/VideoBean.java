/*
 * Holds what lists and pagers show for one video: id, cover, titles, owning club, playback URL and
 * a subscription flag. VideoSearchBean extends it.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoBean {
    public String id;
    public String video_logo;
    public String video_title;
    public String video_subtitle;
    public String club_id;
    public String club_logo;
    public String club_name;
    public String video_url;
    public String gf_name;
    public String gf_icon;
    public int gfid;
    public String video_notice;
    public String state_time;
    public String v_file_size;

    public int is_subscribe;
}
