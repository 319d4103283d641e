/*
 * Models one match within an event: mostly string and int fields exposed through getters and
 * setters, plus a list of GameMatchPlayerBean members and a list of GameUpperBean entries. Only
 * two getters compute anything. getRounds_name falls back to the rounds field when the round name
 * is empty. getSupporState combines the if_votes code, an admin flag and the voting time window to
 * decide whether support is open. Every other accessor reads or writes one field directly, so the
 * bean enforces no rules between fields.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.FormatUtils;

/**
 * 赛事比赛
 */
public class GameMatchBean {
    String arrange_id;
    String end_time;
    String game_data_name; //赛事子项名
    String game_group_name; //组名
    int game_mode=0; //比赛模式
    int game_over;
    String game_over_name;
    String game_player_id;
    String group_code;
    String if_votes;
    String matches;
    String matches_code;
    String matches_id;
    String rounds;
    String rounds_name;
    String showMatchName;
    String show_score; //展示比分
    String show_star_time;
    String star_time;
    int type;
    String votes_end_time;
    String votes_star_time;
    /**
     * Both lists start empty, so getMembers and getUpper return a non-null list until a setter
     * replaces it; the setters store the passed list itself, so later changes made by the caller
     * show up here.
     */
    ArrayList<GameMatchPlayerBean> members = new ArrayList<>();
    ArrayList<GameUpperBean> upper = new ArrayList<>();
    /**
     * upper_pos and upper_member start at -1 rather than 0, so a reader can tell an unset value
     * from a real 0; the bean itself never checks them.
     */
    int upper_pos=-1;
    int upper_member=-1;
    int open=0;
    /**
     * Public and read directly, with no getter or setter.
     */
    public String achievement_show;

    public String getArrange_id() {
        return arrange_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGame_data_name() {
        return game_data_name;
    }

    public String getGame_group_name() {
        return game_group_name;
    }

    public int getGame_mode() {
        return game_mode;
    }

    public int getGame_over() {
        return game_over;
    }

    public String getGame_over_name() {
        return game_over_name;
    }

    public String getGame_player_id() {
        return game_player_id;
    }

    public String getGroup_code() {
        return group_code;
    }

    public String getIf_votes() {
        return if_votes;
    }

    public String getMatches() {
        return matches;
    }

    public String getMatches_code() {
        return matches_code;
    }

    public String getMatches_id() {
        return matches_id;
    }

    public ArrayList<GameMatchPlayerBean> getMembers() {
        return members;
    }

    public int getOpen() {
        return open;
    }

    /**
     * Returns rounds after passing it through FormatUtils.nullToEmpty; the stored field itself is
     * not reassigned.
     */
    public String getRounds() {
        return FormatUtils.nullToEmpty(rounds);
    }

    /**
     * Prefers the round name and falls back to rounds when the name is empty: rounds_name "" with
     * rounds "2" returns "2", while rounds_name "Final" returns "Final". Unlike getRounds, the
     * fallback returns the raw rounds field, not the FormatUtils-treated value.
     */
    public String getRounds_name()
    {
        // Writes the FormatUtils.nullToEmpty result back into the field, so calling this getter
        // changes rounds_name as a side effect.
        rounds_name= FormatUtils.nullToEmpty(rounds_name);
        return rounds_name.length()==0?rounds:rounds_name;
    }

    public String getShowMatchName() {
        return showMatchName;
    }

    public String getShow_score() {
        return show_score;
    }

    public String getShow_star_time() {
        return show_star_time;
    }

    public String getStar_time() {
        return star_time;
    }

    /**
     * Returns true only when if_votes equals "649" and either isAdmin is true or
     * DateTimeUtils.isNowBetween accepts the voting start and end times; any other if_votes value
     * gives false without looking at the times.
     */
    public boolean getSupporState(boolean isAdmin)
    {
        // getIf_votes() is the receiver of equals, so if_votes needs a value before this is
        // called; for an admin, || short-circuits and the voting window is never checked.
        if(getIf_votes().equals("649"))
            return isAdmin
                    ||DateTimeUtils.isNowBetween(getVotes_star_time(), getVotes_end_time());
        return false;
    }

    public int getType() {
        return type;
    }

    public ArrayList<GameUpperBean> getUpper() {
        return upper;
    }

    public int getUpper_member() {
        return upper_member;
    }

    public int getUpper_pos() {
        return upper_pos;
    }

    public String getVotes_end_time() {
        return votes_end_time;
    }

    public String getVotes_star_time() {
        return votes_star_time;
    }

    public void setArrange_id(String arrange_id) {
        this.arrange_id = arrange_id;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGame_data_name(String game_data_name) {
        this.game_data_name = game_data_name;
    }

    public void setGame_group_name(String game_group_name) {
        this.game_group_name = game_group_name;
    }

    public void setGame_mode(int game_mode) {
        this.game_mode = game_mode;
    }

    public void setGame_over(int game_over) {
        this.game_over = game_over;
    }

    public void setGame_over_name(String game_over_name) {
        this.game_over_name = game_over_name;
    }

    public void setGame_player_id(String game_player_id) {
        this.game_player_id = game_player_id;
    }

    public void setGroup_code(String group_code) {
        this.group_code = group_code;
    }

    public void setIf_votes(String if_votes) {
        this.if_votes = if_votes;
    }

    public void setMatches(String matches) {
        this.matches = matches;
    }

    public void setMatches_code(String matches_code) {
        this.matches_code = matches_code;
    }

    public void setMatches_id(String matches_id) {
        this.matches_id = matches_id;
    }

    public void setMembers(ArrayList<GameMatchPlayerBean> members) {
        this.members = members;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public void setRounds_name(String rounds_name) {
        this.rounds_name = rounds_name;
    }

    public void setShowMatchName(String showMatchName) {
        this.showMatchName = showMatchName;
    }

    public void setShow_score(String show_score) {
        this.show_score = show_score;
    }

    public void setShow_star_time(String show_star_time) {
        this.show_star_time = show_star_time;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpper(ArrayList<GameUpperBean> upper) {
        this.upper = upper;
    }

    public void setUpper_member(int upper_member) {
        this.upper_member = upper_member;
    }

    public void setUpper_pos(int upper_pos) {
        this.upper_pos = upper_pos;
    }

    public void setVotes_end_time(String votes_end_time) {
        this.votes_end_time = votes_end_time;
    }

    public void setVotes_star_time(String votes_star_time) {
        this.votes_star_time = votes_star_time;
    }


}
