/*
 * Describes one episode: its titles, duration, format, URL, sizes and last watched time, plus its
 * definition choices and a download state.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;

import java.util.ArrayList;

public class VideoSerieBean {
    public String video_series_title;
    public String video_series_code;
    public String video_series_title_show;
    public String video_duration;
    public String video_format;
    public String video_url;
    public String id;
    public String definition;
    public long file_size;
    public String v_file_size;
    public int last_time;
    public int t_duration;

    /**
     * Starts at -1, which is not a valid index into definition_data; downState also starts at -1.
     */
    public int definition_pos = -1;
    public ArrayList<TCVDefinitionBean> definition_data = new ArrayList<>();
    public int downState = -1;
}
