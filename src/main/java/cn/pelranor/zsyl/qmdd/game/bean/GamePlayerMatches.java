/*
 * Groups a player's name, id, rank and score labels with a list of
 * GameArrange.GameArrangeMatchBean entries that starts empty.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

/**
 * 成员赛事详情
 */
public class GamePlayerMatches {
    public String game_data_id;
    public String gfscore_name;
    public String player;
    public String player_id;
    public String player_name;
    public String rank_name;
    public String scaor_name;

    public ArrayList<GameArrange.GameArrangeMatchBean> datas=new ArrayList<>();
}
