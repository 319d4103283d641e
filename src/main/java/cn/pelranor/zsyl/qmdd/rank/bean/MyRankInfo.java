/*
 * Plain data holder pairing a profile's name, logo and follow counts with its MyRankBean list and
 * two RankVotePraiseBean lists, one for votes and one for praise.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

import java.util.ArrayList;

public class MyRankInfo {
    public int gfid;
    public String subscribe_id;
    public String name;
    public String logo;
    public int follows;
    public int is_follow = 0;
    public int share_type;              //分享出去类型
    public ArrayList<MyRankBean> rank = new ArrayList<MyRankBean>();
    public ArrayList<RankVotePraiseBean> vote_type = new ArrayList<RankVotePraiseBean>();
    public ArrayList<RankVotePraiseBean> praise_type = new ArrayList<RankVotePraiseBean>();


    public String sector_type;          //榜单类型
}
