/*
 * Describes one round: its key and name, the integer mode and format codes listed in the field
 * comments, and a public display title.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

public class GameResultRoundbean {
    String rounds;
    String rounds_name;
    int game_mode; // 1.表示积分赛  2.表示淘汰赛  3.表示冠军赛
    int game_format; //  比赛形态  1个人赛 2.双人赛 3. 团体赛
    /**
     * Public and without accessors, unlike the other fields, so it is read and written directly.
     */
    public String achievement_show_title;  // 成绩显示标题

    public int getGame_format() {
        return game_format;
    }

    public int getGame_mode() {
        return game_mode;
    }

    public String getRounds() {
        return rounds;
    }

    public String getRounds_name() {
        return rounds_name;
    }

    public void setGame_format(int game_format) {
        this.game_format = game_format;
    }

    public void setGame_mode(int game_mode) {
        this.game_mode = game_mode;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public void setRounds_name(String rounds_name) {
        this.rounds_name = rounds_name;
    }
}
