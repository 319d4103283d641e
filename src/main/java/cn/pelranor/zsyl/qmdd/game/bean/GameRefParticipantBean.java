/*
 * Holds one participant row for a game. It carries int ids, team and vote counters, a sex code, a
 * name, a tx string and a referee type name, each behind a plain getter and setter, with no logic
 * between them.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

public class GameRefParticipantBean {
    /**
     * Most ints start at 0. game_player_team and team_id get Java's default of 0, and sex starts
     * at 207.
     */
    private int id = 0, game_player_team, gfid = 0, weltetec = 0, sex = 207, vote_num = 0, team_id;
    /**
     * gfname and tx start empty, but referee_type_name starts null, so readers of that getter must
     * allow for null.
     */
    private String gfname = "", tx = "", referee_type_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGame_player_team() {
        return game_player_team;
    }

    public void setGame_player_team(int game_player_team) {
        this.game_player_team = game_player_team;
    }

    public int getGfid() {
        return gfid;
    }

    public void setGfid(int gfid) {
        this.gfid = gfid;
    }

    public int getWeltetec() {
        return weltetec;
    }

    public void setWeltetec(int weltetec) {
        this.weltetec = weltetec;
    }

    public String getGfname() {
        return gfname;
    }

    public void setGfname(String gfname) {
        this.gfname = gfname;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getVote_num() {
        return vote_num;
    }

    public void setVote_num(int vote_num) {
        this.vote_num = vote_num;
    }

    public int getTeam_id() {
        return team_id;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

    public String getReferee_type_name() {
        return referee_type_name;
    }

    public void setReferee_type_name(String referee_type_name) {
        this.referee_type_name = referee_type_name;
    }
}
