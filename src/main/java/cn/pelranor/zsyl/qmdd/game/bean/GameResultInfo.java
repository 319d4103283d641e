/*
 * Holds a results page's data: the list of rounds, three maps that each link a round key to a list
 * of rows, and the current round number. Each setX(key, list) adds or replaces one key's entry,
 * and each getX(key) reads that entry back.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class GameResultInfo {
    ArrayList<GameResultRoundbean> round_data = new ArrayList<>();
    /**
     * Each map holds one list per key. Setting a key again replaces its list, and a getter returns
     * null for a key that was never set.
     */
    HashMap<String, ArrayList<GameResultbean>> result_data = new HashMap<>();
    HashMap<String, ArrayList<GameResultbean>> second_result = new HashMap<>();
    HashMap<String, ArrayList<GameMatchBean>> matches_result = new HashMap<>();

    /**
     * Stays 0 until setNow_rounds is called.
     */
    int now_rounds = 0;

    public ArrayList<GameMatchBean> getMatches_result(String id) {
        return matches_result.get(id);
    }

    public int getNow_rounds() {
        return now_rounds;
    }

    public ArrayList<GameResultbean> getResult_data(String id) {
        return result_data.get(id);
    }

    public ArrayList<GameResultRoundbean> getRound_data() {
        return round_data;
    }

    public ArrayList<GameResultbean> getSecond_result(String id) {
        return second_result.get(id);
    }

    /**
     * The key is stored as given, so reads through getMatches_result must use exactly the same
     * string.
     */
    public void setMatches_result(String rounds_name, ArrayList<GameMatchBean> matches_result) {
        this.matches_result.put(rounds_name, matches_result);
    }

    public void setNow_rounds(int now_rounds) {
        this.now_rounds = now_rounds;
    }

    public void setResult_data(String rounds, ArrayList<GameResultbean> result_data) {
        this.result_data.put(rounds, result_data);
    }

    /**
     * Replaces the list object instead of copying into it.
     */
    public void setRound_data(ArrayList<GameResultRoundbean> round_data) {
        this.round_data = round_data;
    }

    public void setSecond_result(String rounds, ArrayList<GameResultbean> second_result) {
        this.second_result.put(rounds, second_result);
    }
}
