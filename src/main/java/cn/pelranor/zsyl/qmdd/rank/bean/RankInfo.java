/*
 * Plain data holder for one rank list page: page 1, 20 per page, seek_id -1 and subscribe 0 are
 * the defaults, alongside the RankBean rows and the club filters.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

import cn.pelranor.zsyl.qmdd.bean.GFClubFilter;

import java.util.ArrayList;

public class RankInfo {

    public int      my_rank;
    public int      total;
    public int      project_id;
    public String   project_name;
    public String   vote_start;
    public String   share_type_name;
    public String   vote_end;
    public int      seek_id=-1;
    public int      page=1;
    public int      per_page=20;
    public int      share_type;
    public int      subscribe=0;
    public boolean  set_subscribe=false;
    public ArrayList<GFClubFilter> r_filterArray;
    public ArrayList<RankBean> array = new ArrayList<RankBean>();

    public int report_type;
}
