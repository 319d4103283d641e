/*
 * Extends GameArrangeResultInfo with two result sections. matches_info holds a list of matches,
 * each with its teams and their achievement_show items. total_info holds per-team totals with
 * string column titles. All lists and nested objects start empty rather than null, so a freshly
 * built instance can be walked without null checks until a field is reassigned.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

public class GameResultsInfo extends GameArrangeResultInfo {
	public GameResultsInfo.GameResultsMatchesInfo matches_info = new GameResultsInfo.GameResultsMatchesInfo();

	public GameResultsInfo.GameResultsTotalInfo total_info = new GameResultsInfo.GameResultsTotalInfo();

	public static class GameResultsMatchesBean {
		public String arrange_id;

		public String end_time;

		public String game_group_name;

		public String game_mode;

		public String game_player_id;

		public String group_code;

		public String matches;

		public String matches_id;

		public String rounds;

		public String rounds_name;

		public String star_time;

		/**
		 * Each match lists its teams here; the list starts empty and stays non-null until it is
		 * replaced.
		 */
		public ArrayList<GameResultsInfo.GameResultsMatchesTeamBean> team = new ArrayList<GameResultsInfo.GameResultsMatchesTeamBean>();
	}

	public static class GameResultsMatchesInfo extends GameArrangeResultInfo.GameArrangeResultBaseInfo {
		public ArrayList<GameResultsInfo.GameResultsMatchesBean> array = new ArrayList<GameResultsInfo.GameResultsMatchesBean>();

		/**
		 * Reuses the name-and-weight item type from GameResultsDetailInfo, as does the per-team
		 * achievement_show below.
		 */
		public ArrayList<GameResultsDetailInfo.GameShowItemWeightBean> achievement_show = new ArrayList<GameResultsDetailInfo.GameShowItemWeightBean>();
	}

	public static class GameResultsMatchesTeamBean {
		public String arrange_tcode;

		public String club_name;

		public String colour;

		public String game_integral_score;

		public String game_mode;

		public String game_rank;

		public String game_score;

		public String game_votes_num;

		/**
		 * Kept as a String here, while GameResultbean stores is_promotion as an int.
		 */
		public String is_promotion;

		public String player_code;

		public String runway;

		public String sign_no;

		public String team_id;

		public String team_logo;

		public String team_name;

		public int type;

		public String upper_code;

		public ArrayList<GameResultsDetailInfo.GameShowItemWeightBean> achievement_show = new ArrayList<GameResultsDetailInfo.GameShowItemWeightBean>();
	}

	public static class GameResultsTotalBean {
		public String game_mode;

		/**
		 * Rank is an int in total rows but a String in GameResultsMatchesTeamBean.
		 */
		public int game_rank;

		public String team_id;

		public String team_logo;

		public String team_name;

		public String total_matches;
	}

	public static class GameResultsTotalInfo extends GameArrangeResultInfo.GameArrangeResultBaseInfo {
		public ArrayList<String> title_datas = new ArrayList<String>();

		public ArrayList<GameResultsInfo.GameResultsTotalBean> array = new ArrayList<GameResultsInfo.GameResultsTotalBean>();
	}
}
