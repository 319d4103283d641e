/*
 * Plain data holder for one row of a rank list; most counts arrive as strings, while rank_no,
 * is_follow and top_gfid are ints.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

public class RankBean {
	public String       id;
	public String       name;
	public String       integral;
	public String       club_id;
	public String       club_logo_pic;
	public String       logo;
	public String       share_id;
	public String       votes;
	public String 		follows;
	public int       rank_no;
	public String       zan_num;
	public int       is_follow;
	public int 		top_gfid;
}
