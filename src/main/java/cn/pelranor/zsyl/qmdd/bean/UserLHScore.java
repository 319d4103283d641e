package cn.pelranor.zsyl.qmdd.bean;

/**流火积分**/
public class UserLHScore {
    /**
     * Every field, the score included, is a String and needs parsing before any arithmetic.
     */
    public String uDate;//积分时间
    public String get_score;//获得积分
    public String get_score_source;//积分来源
    public String get_score_game;//赛事限制来源
    public String get_score_game_reson;//使用原因
}
