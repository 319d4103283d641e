/*
 * Holds search state: the keyword and video type, one page of results whose paging starts at page
 * 1 with 15 per page, and year and area filter choices.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class VideoSearchInfo {
    public int pageSize = 15;
    public int page = 1;
    public int total;
    public ArrayList<VideoSearchBean> datas = new ArrayList<>();
    public int video_type;
    public String video_type_name;
    public String keyword;

    //筛选条件
        public String year_id;
    public String year_title;
    public String year;
    /**
     * Filter option lists start empty rather than null, unlike GfVideoBean, so they can be
     * iterated before anything loads.
     */
    public ArrayList<SimpleBean> year_datas = new ArrayList<>();
    public String area_id;
    public String area_title;
    public String area;
    public ArrayList<SimpleBean> area_datas = new ArrayList<>();
}
