/*
 * Plain data holder for a vote or praise option; a max_num of -1 means uncapped, and line picks
 * the text layout.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

public class RankVotePraiseBean {
    public String name;
    public String content;
    public int type;
    public int is_pay = 0;
    public int vote_num = 1;
    public int max_num = -1;

    public int line = 1;        //中间有几行
}
