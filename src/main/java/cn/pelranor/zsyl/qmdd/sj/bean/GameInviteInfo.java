/*
 * Holds an invitation's details as plain strings. Every field starts as "", so a key the parser
 * never sets reads as empty text rather than null. The setters do not check their input, so
 * passing null makes the getter return null.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

/**
 * A game invitation notice (309) or its reply (310), as ImServerApi parses it.
 */
public class GameInviteInfo {
	/**
	 * Ids are kept as text. Parse them before any numeric use or comparison.
	 */
	private String game_id = "";
	private String game_title = "";
	private String game_logo = "";
	/**
	 * The project's display name; project_id is the key that goes with it.
	 */
	private String project_name = "";
	private String project_id = "";
	private String game_level = "";
	private String game_group = "";
	private String game_area = "";
	/**
	 * Together with club_name and club_logo, this identifies the club tied to the invitation.
	 */
	private String club_id = "";
	private String club_name = "";
	private String club_logo = "";
	/**
	 * Kept as text just as received. Nothing here parses or formats it.
	 */
	private String game_time = "";
	/**
	 * Stored as given. This class gives no meaning to the values of actionType or refereeType.
	 */
	private String actionType = "";
	private String refereeType = "";

	public String getGame_id() {
		return game_id;
	}
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	public String getGame_title() {
		return game_title;
	}
	public void setGame_title(String game_title) {
		this.game_title = game_title;
	}
	public String getGame_logo() {
		return game_logo;
	}
	public void setGame_logo(String game_logo) {
		this.game_logo = game_logo;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public String getProject_id() {
		return project_id;
	}
	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}
	public String getGame_level() {
		return game_level;
	}
	public void setGame_level(String game_level) {
		this.game_level = game_level;
	}
	public String getGame_group() {
		return game_group;
	}
	public void setGame_group(String game_group) {
		this.game_group = game_group;
	}
	public String getGame_area() {
		return game_area;
	}
	public void setGame_area(String game_area) {
		this.game_area = game_area;
	}
	public String getClub_id() {
		return club_id;
	}
	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}
	public String getClub_name() {
		return club_name;
	}
	public void setClub_name(String club_name) {
		this.club_name = club_name;
	}
	public String getClub_logo() {
		return club_logo;
	}
	public void setClub_logo(String club_logo) {
		this.club_logo = club_logo;
	}
	public String getGame_time() {
		return game_time;
	}
	public void setGame_time(String game_time) {
		this.game_time = game_time;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getRefereeType() {
		return refereeType;
	}
	public void setRefereeType(String refereeType) {
		this.refereeType = refereeType;
	}
}
