/*
 * Describes one project a user can register for within a game: ids, display texts, fee and
 * insurance prices with how each may be paid in beans, eligibility limits, current sign-up counts,
 * and the chosen team with its members, leaders, logos and leader types. Prices stay as text, so
 * any sum needs parsing. Most fields are public and read directly; accessors exist only for part
 * of them.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

import app.text.FormatUtils;

public class GameEnterItem {

    public String id = "";
    public String game_project_id = "";//项目类型id
    public String game_project = "";//项目类型
    public String game_product_id = "";
    public String sign_order_num;//订单编号
    public String game_data_desc = "";
    public String signup_date;//报名开始
    public String signup_date_end;//报名截止
    /**
     * if_join and is_join both start at 1; only if_join has a getter and setter.
     */
    public int if_join = 1;
    public int is_join = 1;
    public int join_state = 3;//报名状态：0表示已支付（被接受时）；1表示订单失败或报名人数已满；2表示正常支付；3表示报名未开始；4表示报名订单已存在，但未被接受；5表示已过期；6表示报名已结束；7表示比赛已结束，报名已结束；
    public String project_id;//项目id
    public String project_name;//项目名称（显示）
    public int sign_state = 374;//订单状态：	373 已取消	374 新建	375 支付中	376 已支付   377 已退款	378 审查中	379 审查 不通过	380 已审核	381 参赛信息修改中	382 参赛信息修改预审中	383 参赛信息修改完成	400 正在退款	401 退款失败	814 退款申请弃赛处理	845 退款申请弃赛通过	846 退款申请弃赛不通过	385 就绪	386 组织者处理	387 订单失败	388 待取货	389 已过期	390 转让中	391 转让失败	392 转让成功
    /**
     * Fee and insurance amounts start as the text "0.00" and their getters return them as strings.
     */
    public String price = "0.00";
    public String Insurance_price = "0.00";//保险价格
    public String Insurance_product_id = "";//保险产品号
    public int game_price_bean = 0;//比赛费用是否豆子支付：0表示游豆是比赛赠送游豆；1表示比赛赠送游豆和和用户购买游豆同时；2表示用户购买的游豆
    public int Insurance_price_bean = 0;//保险费用是否豆子支付：0表示游豆是比赛赠送游豆；1表示比赛赠送游豆和和用户购买游豆同时；2表示用户购买的游豆
    public String show_project;            //显示项目
    public String show_fee;            //显示费用
    public String show_mode;            //显示方式
    public String show_name;            //显示名称
    public int game_num = 1;
    public int game_min_num = 1;
    public String team_name;            //队名
    /**
     * These four lists are package-private and start as empty lists rather than null.
     */
    ArrayList<FriendListInfo> member = new ArrayList<>();
    ArrayList<FriendListInfo> leader = new ArrayList<>();
    ArrayList<String> team_logo = new ArrayList<>();
    public int game_player_team = 0;//0表示个人项目；1表示团队项目
    ArrayList<GameLeaderType> team_leader = new ArrayList<>();
    public int max_join_num;//允许参赛的最大人数
    public int number_of_join_now;//当前已经报名人数
    public int minimum_team;//队伍最少人数
    public int team_member;//设置项目团队参赛的最大人数
    public String game_sex;//参赛性别
    public String game_sex_name;//参赛性别
    public String member_leve;//会员等级
    public String member_level_name;//会员等级
    public String member_born_start;//出生日期的起始时间
    public String member_born_end;//出生日期的结束时间
    public String user_project_level;//用户比赛项目级别id
    public String user_level;//用户比赛项目级别name
    public String game_age_limit;//用户年龄
    public String f_samegame_id;//与比赛同时报名id为‘’不处理，为“否”，将type改成90+
    public String f_exclusive_id;//和项目两两互斥ID用半角“,”分隔

    public GameEnterItem() {
    }

    public int getGame_player_team() {
        return game_player_team;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so adding or removing entries here changes this item.
     */
    public ArrayList<FriendListInfo> getMember() {
        return member;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<String> getTeam_logo() {
        return team_logo;
    }

    /**
     * Routes team_name through FormatUtils.nullToEmpty; the other getters return their fields as
     * stored.
     */
    public String getTeam_name() {
        return FormatUtils.nullToEmpty(team_name);
    }

    public void setGame_player_team(int game_player_team) {
        this.game_player_team = game_player_team;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the caller's list reference, not a copy; later changes to that list show through
     * getMember.
     */
    public void setMember(ArrayList<FriendListInfo> member) {
        this.member = member;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * As with setMember, the given list is kept by reference.
     */
    public void setTeam_logo(ArrayList<String> team_logo) {
        this.team_logo = team_logo;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getGame_project_id() {
        return game_project_id;
    }

    public void setGame_project_id(String game_project_id) {
        this.game_project_id = game_project_id;
    }

    public String getGame_project() {
        return game_project;
    }

    public void setGame_project(String game_project) {
        this.game_project = game_project;
    }

    public String getGame_product_id() {
        return game_product_id;
    }

    public void setGame_product_id(String game_product_id) {
        this.game_product_id = game_product_id;
    }

    public String getGame_data_desc() {
        return game_data_desc;
    }

    public void setGame_data_desc(String game_data_desc) {
        this.game_data_desc = game_data_desc;
    }

    public String getInsurance_price() {
        return Insurance_price;
    }

    public void setInsurance_price(String Insurance_price) {
        this.Insurance_price = Insurance_price;
    }

    public String getInsurance_product_id() {
        return Insurance_product_id;
    }

    public void setInsurance_product_id(String Insurance_product_id) {
        this.Insurance_product_id = Insurance_product_id;
    }

    public int getIf_join() {
        return if_join;
    }

    public void setIf_join(int if_join) {
        this.if_join = if_join;
    }

    public int getGame_price_bean() {
        return game_price_bean;
    }

    public void setGame_price_bean(int game_price_bean) {
        this.game_price_bean = game_price_bean;
    }

    public int getInsurance_price_bean() {
        return Insurance_price_bean;
    }

    public void setInsurance_price_bean(int Insurance_price_bean) {
        this.Insurance_price_bean = Insurance_price_bean;
    }

    public int getGame_num() {
        return game_num;
    }

    public void setGame_num(int game_num) {
        this.game_num = game_num;
    }

    public int getGame_min_num() {
        return game_min_num;
    }

    public void setGame_min_num(int game_min_num) {
        this.game_min_num = game_min_num;
    }

    /**
     * leader and team_leader have no setters; callers fill them through the lists these getters
     * return.
     */
    public ArrayList<FriendListInfo> getLeader() {
        return leader;
    }

    public ArrayList<GameLeaderType> getTeam_leader() {
        return team_leader;
    }
}
