package cn.pelranor.zsyl.qmdd.game.bean;

public class GameApplyCheckBean {

    public String game_id;//比赛id
    public String game_data_id;
    public String game_data_name;
    public String project_id;//项目id
    public String project_name;//项目名称
    public String project_level;//组别：256 --公开组; 265 --专业组
    public int game_player_team;
    public int real;//是否实名认证 0：没实名认证 1：正在实名认证 2：实名认证成功
    /**
     * For born, sex, club and lh, 0 means not yet checked and only 2 means the check passed. For
     * real, 2 means verified.
     */
    public int born;//是否验证时间 0：未验证 1：申请期以外 2：申请期内
    public int sex;//是否验证性别 0：未验证 1：性别不符 2：性别符合
    public int club;//是否验证权限 0：未验证 1：没权限 2：有权限
    public int lh;//是否验证级别 0：未验证 1：级别不符 2：级别符合
    public String apply_data_json;
    public String game_name;
    public String game_money;//报名费（四位小数）
    public String join_notify_title;
    public String join_notify_content;//报名后提示
    public String real_info_json;
    public int team_member;
    public int minimum_team;

}
