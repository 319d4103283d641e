/*
 * Holds one video category's loaded state: its video list, paging counters, ads, year and area
 * filter choices, and share and report settings. Because it extends VideoTypeBean, it also carries
 * the category id, name, code and flags.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import app.video.VideoListPage;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class GfVideoBean extends VideoTypeBean{

    public ArrayList<VideoBean> data = new ArrayList<>();
    public VideoListPage video_view = null;
    public ArrayList<AdInfo> adver = new ArrayList<>();
    public int page = 1;
    public int per_page = 20;
    /**
     * Starts at -1, below any real count, while page starts at 1 and per_page at 20 until a
     * response sets them.
     */
    public int total = -1;
    public int width;

    public boolean show_clips = false;//是否显示片段切换

    //筛选条件
    public String year_id;
    public String year_title;
    public String year;
    public ArrayList<SimpleBean> year_datas;
    public String area_id;
    public String area_title;
    public String area;
    public ArrayList<SimpleBean> area_datas;

    public String report_type;
    public String share_type;
    public String share_content;
    public int now_gfid;
}
