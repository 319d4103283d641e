/*
 * Holds one sign-up game data entry's id and name, an int open flag, and its list of participant
 * beans, each behind a plain getter and setter. Both strings start empty and the list starts
 * empty, so a new instance returns no nulls until a setter is given one.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

public class GameDetailRefParticipantInfo {
    private String sign_game_data_id = "", sign_game_data_name = "";
    int open = 0;
    ArrayList<GameRefParticipantBean> member = new ArrayList<GameRefParticipantBean>();

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getSign_game_data_id() {
        return sign_game_data_id;
    }

    public void setSign_game_data_id(String sign_game_data_id) {
        this.sign_game_data_id = sign_game_data_id;
    }

    public String getSign_game_data_name() {
        return sign_game_data_name;
    }

    public void setSign_game_data_name(String sign_game_data_name) {
        this.sign_game_data_name = sign_game_data_name;
    }

    public ArrayList<GameRefParticipantBean> getMember() {
        return member;
    }

    /**
     * Swaps the list reference rather than copying into it, so later changes made through the
     * caller's list show up here.
     */
    public void setMember(ArrayList<GameRefParticipantBean> member) {
        this.member = member;
    }
}
