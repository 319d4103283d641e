/*
 * Pairs one player's result with the history of their arrangement results, round by round. Both
 * fields start non-null but can be replaced through the setters.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import java.util.ArrayList;

//每轮积分情况
public class GameResultRoundDetailInfo {

    GameResultbean player = new GameResultbean();
    ArrayList<GameResultArrangeBean> score_history = new ArrayList<>();

    public GameResultbean getPlayer() {
        return player;
    }

    public ArrayList<GameResultArrangeBean> getScore_history() {
        return score_history;
    }

    public void setPlayer(GameResultbean player) {
        this.player = player;
    }

    public void setScore_history(ArrayList<GameResultArrangeBean> score_history) {
        this.score_history = score_history;
    }
}
