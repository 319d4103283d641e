/*
 * Extends the type bean with what one video tab carries: loaded videos, recommendation groups,
 * ads, paging position starting at page 1 with 20 per page, and year and area filter values with
 * their option lists. It also holds a recommend view and a video view, both null until assigned.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.video.RecommendTabView;
import cn.pelranor.zsyl.qmdd.video.VideoTabView;

import java.util.ArrayList;

public class VideoTabInfo extends VideoTypeBean {
    public int width;
    public ArrayList<VideoBean> data = new ArrayList<>();
    public ArrayList<VideoRecommentItemBean> recomment_data = new ArrayList<>();
    /**
     * Starting at -1, which no real count can equal, keeps an unset total distinct from an empty
     * result of zero.
     */
    public int total = -1;//总共有多少个视频
    public RecommendTabView recomment_view = null;
    public VideoTabView video_view = null;
    public ArrayList<AdInfo> adver = new ArrayList<AdInfo>();//广告内容
    public int page = 1;
    public int per_page = 20;

    public String year;
    public String area;
    public String year_title;
    public String area_title;
    public String year_id;
    public String area_id;
    public ArrayList<SimpleBean> year_datas = new ArrayList<SimpleBean>();//tab项目
    public ArrayList<SimpleBean> area_datas = new ArrayList<SimpleBean>();//tab项目
}
