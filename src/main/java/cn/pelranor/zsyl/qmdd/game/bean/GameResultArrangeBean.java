/*
 * Holds one arrangement's results, as the class comment puts it: every table in every round. It
 * stores the round key and name, group and match labels, start and end times, the member results,
 * and the promoted member list. All fields go through plain accessors. getShowRounds builds the
 * single line that labels the arrangement.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

// 每轮每桌的成绩
public class GameResultArrangeBean {
    String arrange_id;
    String rounds;
    String rounds_name;
    String game_group_name;
    String matches;
    String star_time;
    String end_time;
    /**
     * Both lists start empty and non-null; the setters replace them with the caller's list.
     */
    ArrayList<GameResultbean> member = new ArrayList<>();
    ArrayList<String> promotion_member = new ArrayList<>();

    /**
     * Joins round name, group name and match with a single space, only between non-empty parts.
     * Example: "Round 1", "" and "A" gives "Round 1 A"; "", "B" and "" gives "B". All three fields
     * must be non-null, since the StringBuffer constructor and length() both throw on null, and
     * they start null until set.
     */
    public String getShowRounds() {
        StringBuffer sb = new StringBuffer(rounds_name);
        if (sb.length() > 0 && game_group_name.length() > 0) {
            sb.append(" ");
        }
        sb.append(game_group_name);
        if (sb.length() > 0 && matches.length() > 0) {
            sb.append(" ");
        }
        sb.append(matches);
        return sb.toString();
    }

    public String getArrange_id() {
        return arrange_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public ArrayList<GameResultbean> getMember() {
        return member;
    }

    public ArrayList<String> getPromotion_member() {
        return promotion_member;
    }

    public String getGame_group_name() {
        return game_group_name;
    }

    public String getMatches() {
        return matches;
    }

    public String getRounds() {
        return rounds;
    }

    public String getRounds_name() {
        return rounds_name;
    }

    public String getStar_time() {
        return star_time;
    }

    public void setArrange_id(String arrange_id) {
        this.arrange_id = arrange_id;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setMember(ArrayList<GameResultbean> member) {
        this.member = member;
    }

    public void setPromotion_member(ArrayList<String> promotion_member) {
        this.promotion_member = promotion_member;
    }

    public void setGame_group_name(String game_group_name) {
        this.game_group_name = game_group_name;
    }

    public void setMatches(String matches) {
        this.matches = matches;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public void setRounds_name(String rounds_name) {
        this.rounds_name = rounds_name;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }
}
