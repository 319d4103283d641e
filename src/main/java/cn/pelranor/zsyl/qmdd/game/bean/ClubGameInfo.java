/*
 * Holds one game as plain private fields, each set and read only through its own accessor, with
 * nothing computed or checked. Text fields stay null and int fields stay 0 until their setter
 * runs. Some fields, such as project_id, the club name, distance and the three custom fields, have
 * a setter but no getter in this class, and game_url has a getter but no setter.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

/**
 * One game row of a list (title, picture, time, place, fee, type and sign-up state, organising
 * club, position and the custom member), as AddInsuranceSuccessActivity reads it from the game
 * list JSON and app/game2/GameListAdapter shows it.
 */
public class ClubGameInfo {
    /**
     * The id is text, unlike the numeric project_id, so compare it with equals and not with ==.
     */
    private String id;
    private String title;
    private String image;
    private String time;
    private String area;
    private String fee;
    private int project_id;
    private String project_name;
    /**
     * game_type, game_state, game_team and isSignOnline default to 0 when never set, so a 0 read
     * back cannot tell an unset field from a real 0.
     */
    private int game_type;
    private int game_state;
    private int game_team;
    private int isSignOnline;
    private String game_club_id;
    private String game_club_name;
    /**
     * Distance is stored as the text it was given, with no unit or number check.
     */
    private String distance;
    /**
     * Latitude and longitude are kept as text, so parse them before any maths; nothing here checks
     * that they hold numbers.
     */
    private String lat;
    private String lng;
    private String game_url;
    private int custom_gfid;
    private int custom_weltetec;
    private String custom_nick;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public int getGame_type() {
        return game_type;
    }

    public void setGame_type(int game_type) {
        this.game_type = game_type;
    }

    public int getGame_state() {
        return game_state;
    }

    public void setGame_state(int game_state) {
        this.game_state = game_state;
    }

    public int getGame_team() {
        return game_team;
    }

    public void setGame_team(int game_team) {
        this.game_team = game_team;
    }

    public int getIsSignOnline() {
        return isSignOnline;
    }

    public void setIsSignOnline(int isSignOnline) {
        this.isSignOnline = isSignOnline;
    }

    public String getGame_club_id() {
        return game_club_id;
    }

    public void setGame_club_id(String game_club_id) {
        this.game_club_id = game_club_id;
    }

    public void setGame_club_name(String game_club_name) {
        this.game_club_name = game_club_name;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setCustom_gfid(int custom_gfid) {
        this.custom_gfid = custom_gfid;
    }

    public void setCustom_weltetec(int custom_weltetec) {
        this.custom_weltetec = custom_weltetec;
    }

    public void setCustom_nick(String custom_nick) {
        this.custom_nick = custom_nick;
    }
}
