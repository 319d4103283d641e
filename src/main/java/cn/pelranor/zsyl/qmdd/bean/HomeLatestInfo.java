/*
 * Wraps one page of home feed results: paging cursors, a page number starting at 1, and datas,
 * which starts empty, not null. mall stays null until set.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.common.bean.StatisticsBean;

import java.util.ArrayList;

/**
 * 首页-最新数据整体
 */
public class HomeLatestInfo {
    public int now_gfid;
    public String join_club;
    public String club_bg;
    public int total = 0;
    public int min_id;
    public int max_id;
    public int show_min_id; // 精彩推荐最小id
    public int show_max_id; //精彩推荐最大id
    public int page = 1;
    public ArrayList<HomeLatestBean> datas = new ArrayList<HomeLatestBean>();
    public StatisticsBean mall = null;
}
