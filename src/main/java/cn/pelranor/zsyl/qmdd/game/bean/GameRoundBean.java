/*
 * Holds one round of a game: its identifiers, code, name, integer mode and game_fromat values, and
 * the list of GameMatchBean entries played in that round.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

public class GameRoundBean {
	String game_id;
	String game_data_id;
	String code;
	String name;
	int game_mode;
	int game_fromat;
	/**
	 * Starts as an empty list. getMatches returns this same list, so callers that add to it change
	 * the bean, and setMatches swaps in the given reference, null included.
	 */
	ArrayList<GameMatchBean> matches = new ArrayList<GameMatchBean>();

	public String getCode() {
		return code;
	}

	public String getGame_data_id() {
		return game_data_id;
	}

	public int getGame_fromat() {
		return game_fromat;
	}

	public String getGame_id() {
		return game_id;
	}

	public int getGame_mode() {
		return game_mode;
	}

	public ArrayList<GameMatchBean> getMatches() {
		return matches;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGame_data_id(String game_data_id) {
		this.game_data_id = game_data_id;
	}

	public void setGame_fromat(int game_fromat) {
		this.game_fromat = game_fromat;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public void setGame_mode(int game_mode) {
		this.game_mode = game_mode;
	}

	public void setMatches(ArrayList<GameMatchBean> matches) {
		this.matches = matches;
	}

	public void setName(String name) {
		this.name = name;
	}

}
