/*
 * Holds one team's result within a match, extending GameMatchBean with lane, colour, sign number,
 * scores, rank, club and team fields, most of them plain get/set pairs. Two getters build display
 * text: getGame_rank_show turns ranks 1 to 3 into localized strings and passes other ranks through
 * unchanged, and getShowRounds joins the inherited rounds text with the inherited matches value.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.activity.R;

public class GameResultbean extends GameMatchBean{
	String colour;
	String runway;
	String sign_no;
	int is_promotion;
	String team_name;
	String game_integral_score;
	String game_score;
	String game_rank;
	String club_name;
	String game_votes_num;
	String team_logo;
	String team_id;
	int game_player_id;

	public String getClub_name() {
		return club_name;
	}
	public String getColour() {
		return colour;
	}
	public String getGame_integral_score() {
		return game_integral_score;
	}
	public String getGame_rank() {
		return game_rank;
	}
	/**
	 * Parses game_rank and picks a string resource for 1, 2 or 3, leaving id at -1 otherwise; for
	 * example "2" yields the game_real_time_ranking2 text, while "5" is returned as "5".
	 */
	public String getGame_rank_show() {
		int id = -1;
		switch (FormatUtils.parseInt(game_rank)) {
		case 1:
			id = R.string.game_real_time_ranking1;
			break;
		case 2:
			id = R.string.game_real_time_ranking2;
			break;
		case 3:
			id =R.string.game_real_time_ranking3;
			break;
		}
		if(id ==-1){
			return game_rank;
		}
		
		// The resource is resolved through DateTimeUtils.getCurrentContext(), so a context must be
		// available whenever a rank from 1 to 3 is shown.
		return DateTimeUtils.getCurrentContext().getString(id);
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
	public String getRunway() {
		return runway;
	}
	
	/**
	 * The space is added only when getRounds() gave non-empty text, so rounds "R1" with matches
	 * "3" give "R1 3", while empty rounds give just "3".
	 */
	public String getShowRounds() {
		StringBuffer sb = new StringBuffer(getRounds());
		if (sb.length() > 0)
			sb.append(" ");
		sb.append(matches);
		return sb.toString();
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
	
	public void setClub_name(String club_name) {
		this.club_name = club_name;
	}
	
	public void setColour(String colour) {
		this.colour = colour;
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

}
