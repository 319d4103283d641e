/*
 * Plain data holder for one ranking entry on a club page, with rank number, votes, integral,
 * follow counts and zan_num.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

public class ClubDetailRankBean {
    public String id;
    public String logo;
    public int votes;
    public int integral;
    public int is_follow;
    public int follows;
    public String club_id;
    public String name;
    public int rank_no;
    public String share_id;
    public int top_gfid;
    public int zan_num;

    public ClubDetailRankBean(){

    }
}
