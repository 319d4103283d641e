/*
 * Holds a video's episode list with the video's id, title, cover and classification, the selected
 * series id and definition index, and the definition options. Several of these fields also appear
 * in VideoDetailInfo.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;

import java.util.ArrayList;

public class VideoSeriesInfo {
    public String video_id;
    public String video_title;
    public String video_logo;
    public String series_id;
    public String video_classify;
    public int definition_pos;
    public int serie_type = 0;
    public int show_item_w;
    public ArrayList<VideoSerieBean> datas = new ArrayList<>();
    public ArrayList<TCVDefinitionBean> definition_data = new ArrayList<>();
}
