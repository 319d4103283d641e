/*
 * Carries one team's data for a game order: id, name, logo, game data id, two counts, an int
 * manage flag, and three lists. Leads and members hold friend-list entries, and team_leader holds
 * leader-type entries. Every field is a plain value behind a getter and setter, and no check links
 * one field to another.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

public class GameOrderTeamInfo {
    String team_id;
    String team_name;
    String team_logo;
    String game_data_id;
    /**
     * Both counts default to 1 when no data is set. Nothing here keeps game_num at or above
     * game_min_num.
     */
    int game_num = 1;
    int game_min_num = 1;
    /**
     * Defaults to 0, because it is an int field with no initializer.
     */
    int manage_team;

    /**
     * All three lists start empty rather than null, so callers can iterate them without a null
     * check until a setter passes null.
     */
    ArrayList<FriendListInfo> leads = new ArrayList<FriendListInfo>();
    ArrayList<FriendListInfo> members = new ArrayList<FriendListInfo>();
    ArrayList<GameLeaderType> team_leader = new ArrayList<GameLeaderType>();

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public String getGame_data_id() {
        return game_data_id;
    }

    public void setGame_data_id(String game_data_id) {
        this.game_data_id = game_data_id;
    }

    /**
     * The getters hand out the live lists, so adding to a returned list changes this object.
     */
    public ArrayList<FriendListInfo> getLeads() {
        return leads;
    }

    public void setLeads(ArrayList<FriendListInfo> leads) {
        this.leads = leads;
    }

    public ArrayList<FriendListInfo> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<FriendListInfo> members) {
        this.members = members;
    }

    public int getGame_num() {
        return game_num;
    }

    public void setGame_num(int game_num) {
        this.game_num = game_num;
    }

    public int getGame_min_num() {
        return game_min_num;
    }

    public void setGame_min_num(int game_min_num) {
        this.game_min_num = game_min_num;
    }

    public ArrayList<GameLeaderType> getTeam_leader() {
        return team_leader;
    }

    public void setTeam_leader(ArrayList<GameLeaderType> team_leader) {
        this.team_leader = team_leader;
    }

    public int getManage_team() {
        return manage_team;
    }

    public void setManage_team(int manage_team) {
        this.manage_team = manage_team;
    }
}
