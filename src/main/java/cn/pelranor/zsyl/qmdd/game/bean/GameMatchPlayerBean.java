/*
 * Holds one participant of a match as string and int fields with plain getters and setters. Two
 * methods build display text from color and runway through the context returned by
 * DateTimeUtils.getCurrentContext(). getColourRunway formats the joined text alone into the
 * game_arrange_player_colour_runway string resource. showColourRunway formats team_name plus the
 * joined text into game_arrange_player_next_colour_runway.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * 赛事比赛成员
 */
public class GameMatchPlayerBean {
    String club_name;
    String color;
    String game_integral_score;
    String game_rank;
    String game_score;
    String game_votes_num;
    int is_promotion;
    String member_code;
    String member_show_score;
    String runway;
    String sign_no;
    String team_id;
    String team_logo;
    String team_name;
    int type;
    String upper_code_user;
    String upper_order_user;
    /**
     * Public and read directly, with no getter or setter.
     */
    public String achievement_show;

    public String getClub_name() {
        return club_name;
    }

    public String getColor() {
        return color;
    }

    /**
     * Joins color and runway with one space only when both are non-empty, then formats the result
     * into the resource: color "Red" with runway "3" gives "Red 3", and color "" with runway "3"
     * gives "3" with no leading space.
     */
    public String getColourRunway()
    {
        // new StringBuffer(color) and runway.length() both dereference the fields, so color and
        // runway need non-null values before this is called.
        StringBuffer sb=new StringBuffer(color);
        if(sb.length()>0&&runway.length()>0)
            sb.append(" ");
        sb.append(runway);
        if(sb.length()>0)
            return DateTimeUtils.getCurrentContext()
                    .getString(R.string.game_arrange_player_colour_runway,sb.toString());
        // Reached only when color and runway are both empty, so the result is "" and no resource
        // lookup happens.
        return sb.toString();
    }

    public String getGame_integral_score() {
        return game_integral_score;
    }

    public String getGame_rank() {
        return game_rank;
    }

    public String getGame_score() {
        return game_score;
    }

    public String getGame_votes_num() {
        return game_votes_num;
    }

    public int getIs_promotion() {
        return is_promotion;
    }

    public String getMember_show_score() {
        return member_show_score;
    }

    public String getRunway() {
        return runway;
    }

    public String getSign_no() {
        return sign_no;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public String getTeam_name() {
        return team_name;
    }

    public int getType() {
        return type;
    }

    public String getUpper_code_user() {
        return upper_code_user;
    }

    public String getUpper_order_user() {
        return upper_order_user;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setGame_integral_score(String game_integral_score) {
        this.game_integral_score = game_integral_score;
    }

    public void setGame_rank(String game_rank) {
        this.game_rank = game_rank;
    }

    public void setGame_score(String game_score) {
        this.game_score = game_score;
    }

    public void setGame_votes_num(String game_votes_num) {
        this.game_votes_num = game_votes_num;
    }

    public void setIs_promotion(int is_promotion) {
        this.is_promotion = is_promotion;
    }

    public void setMember_show_score(String member_show_score) {
        this.member_show_score = member_show_score;
    }

    public void setRunway(String runway) {
        this.runway = runway;
    }

    public void setSign_no(String sign_no) {
        this.sign_no = sign_no;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpper_code_user(String upper_code_user) {
        this.upper_code_user = upper_code_user;
    }

    public void setUpper_order_user(String upper_order_user) {
        this.upper_order_user = upper_order_user;
    }

    /**
     * Joins color and runway the same way as getColourRunway, but the resource takes team_name as
     * its first argument and the joined text as its second. When both fields are empty it returns
     * team_name alone instead of an empty string.
     */
    public String showColourRunway()
    {
        StringBuffer sb=new StringBuffer(color);
        if(sb.length()>0&&runway.length()>0)
            sb.append(" ");
        sb.append(runway);
        if(sb.length()>0)
            return DateTimeUtils.getCurrentContext()
                    .getString(R.string.game_arrange_player_next_colour_runway, team_name, sb.toString());
        return team_name;
    }
}
