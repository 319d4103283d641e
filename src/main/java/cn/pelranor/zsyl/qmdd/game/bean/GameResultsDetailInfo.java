/*
 * Holds a team's detailed results for one game: header items in title_datas and one
 * GameResultsDetailBean per round in datas, each row with its own show list. Headers and row cells
 * share the name-and-weight item type, whose weight defaults to 1, while total_weight defaults to
 * 11.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

public class GameResultsDetailInfo {
	public String game_data_id;

	public String team_id;

	public String team_logo;

	public String team_name;

	public int total_weight = 11;

	public ArrayList<GameResultsDetailInfo.GameShowItemWeightBean> title_datas = new ArrayList<GameResultsDetailInfo.GameShowItemWeightBean>();

	public ArrayList<GameResultsDetailInfo.GameResultsDetailBean> datas = new ArrayList<GameResultsDetailInfo.GameResultsDetailBean>();

	public static class GameResultsDetailBean {
		public String competition;

		public String game_mode;

		public String game_score;

		public String gf_game_score;

		public String is_promotion_name;

		public String round_name;

		public String total_score;

		public ArrayList<GameResultsDetailInfo.GameShowItemWeightBean> show = new ArrayList<GameResultsDetailInfo.GameShowItemWeightBean>();
	}

	public static class GameShowItemWeightBean {
		public String name;

		public int weight = 1;
	}
}
