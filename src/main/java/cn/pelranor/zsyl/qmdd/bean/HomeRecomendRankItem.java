package cn.pelranor.zsyl.qmdd.bean;

//排行
public class HomeRecomendRankItem {
    /**
     * Plain ranking entry. Counts are ints with no range checks.
     */
    public String id;//主键ID
    public String share_id;//用户分享ID
    public String logo;//头像
    public int integral;//积分
    public int top_gfid;//是否为前6名
    public int rank_no;//排名次数
    public String name;//昵称
    public int votes;//点赞量
    public int clicks;//点击量
}
