/*
 * Describes one round of a schedule as a Parcelable; the rounds value doubles as the title held by
 * GameCompetitionBaseBean, set both by setRounds and when read from a parcel. The parcel carries
 * rounds, rounds_name and game_mode in that order.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 赛程轮次信息
 */
public class GameCompetitionRoundBean extends GameCompetitionBaseBean implements Parcelable {

    String rounds = "";//轮次
    String rounds_name = "";//轮次名称
    String game_mode = "";//赛制code

    public GameCompetitionRoundBean() {
    }

    public String getGame_mode() {
        return game_mode;
    }

    public String getRounds() {
        return rounds;
    }

    public String getRounds_name() {
        // Falls back to rounds when no name is set: with rounds "3" and rounds_name empty this
        // returns "3"; with rounds_name "Final" it returns "Final".
        return rounds_name.length()==0?rounds:rounds_name;
    }

    public void setGame_mode(String game_mode) {
        this.game_mode = game_mode;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
        setTitle(rounds);//同步到公用名称字段
    }

    /**
     * Unlike setRounds, this does not touch the title, so the title stays the raw round value.
     */
    public void setRounds_name(String rounds_name) {
        this.rounds_name = rounds_name;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //本类字段
        dest.writeString(rounds);
        dest.writeString(rounds_name);
        dest.writeString(game_mode);
    }

    public static final Parcelable.Creator<GameCompetitionRoundBean> CREATOR = new Parcelable.Creator<GameCompetitionRoundBean>() {
        @Override
        public GameCompetitionRoundBean createFromParcel(Parcel in) {
            return new GameCompetitionRoundBean(in);
        }

        @Override
        public GameCompetitionRoundBean[] newArray(int size) {
            return new GameCompetitionRoundBean[size];
        }
    };

    public GameCompetitionRoundBean(Parcel in) {
        //本类字段
        rounds = in.readString();
        setTitle(rounds);//同步到公用名称字段
        rounds_name = in.readString();
        game_mode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
