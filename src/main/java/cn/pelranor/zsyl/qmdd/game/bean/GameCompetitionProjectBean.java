/*
 * Describes one project within a schedule and moves it between components as a Parcelable. Setting
 * game_data_id or game_data_name also copies the value into the id or title held by
 * GameCompetitionBaseBean, so code working with the base class sees the same id and title; the
 * other setters touch only their own field. Only this class's fields go into the parcel, nine
 * strings followed by get_rounds and get_matches, and the Parcel constructor reads them back in
 * that order.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 赛程项目信息
 */
public class GameCompetitionProjectBean extends GameCompetitionBaseBean implements Parcelable {

    String game_data_id = "";//比赛id
    String game_data_name = "";//比赛名称
    String project_id = "";//项目id（保存）
    String project_name = "";//项目名称（显示）
    String game_name_id = "";//赛事详情关联项目id
    String game_project_name = "";//赛事项目名称
    String game_mode = "";//赛制code
    String star_time = "";//开始时间
    String end_time = "";//结束时间
    /**
     * Starts at 0, which is neither of the two coded outcomes, so it marks that no result has been
     * recorded yet.
     */
    int get_rounds = 0;//获取比赛轮次（1成功 -1失败）
    int get_matches = 0;//获取比赛赛程（1成功 -1失败）

    /**
     * Leaves every field at its default and calls neither setId nor setTitle, so the shared id and
     * title stay unset until setGame_data_id and setGame_data_name run.
     */
    public GameCompetitionProjectBean() {
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGame_data_id() {
        return game_data_id;
    }

    public String getGame_data_name() {
        return game_data_name;
    }

    public String getGame_mode() {
        return game_mode;
    }

    public String getGame_name_id() {
        return game_name_id;
    }

    public String getGame_project_name() {
        return game_project_name;
    }

    public int getGet_matches() {
        return get_matches;
    }

    public int getGet_rounds() {
        return get_rounds;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getStar_time() {
        return star_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGame_data_id(String game_data_id) {
        this.game_data_id = game_data_id;
        setId(game_data_id);//同步到公用id字段
    }

    public void setGame_data_name(String game_data_name) {
        this.game_data_name = game_data_name;
        setTitle(game_data_name);//同步到公用名称字段
    }

    public void setGame_mode(String game_mode) {
        this.game_mode = game_mode;
    }

    public void setGame_name_id(String game_name_id) {
        this.game_name_id = game_name_id;
    }

    public void setGame_project_name(String game_project_name) {
        this.game_project_name = game_project_name;
    }

    public void setGet_matches(int get_matches) {
        this.get_matches = get_matches;
    }

    public void setGet_rounds(int get_rounds) {
        this.get_rounds = get_rounds;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }

    /**
     * The write order here and the read order in the Parcel constructor must match field for
     * field; swapping two writes, say project_id and project_name, would load each into the other
     * on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //本类字段
        dest.writeString(game_data_id);
        dest.writeString(game_data_name);
        dest.writeString(project_id);
        dest.writeString(project_name);
        dest.writeString(game_name_id);
        dest.writeString(game_project_name);
        dest.writeString(game_mode);
        dest.writeString(star_time);
        dest.writeString(end_time);
        dest.writeInt(get_rounds);
        dest.writeInt(get_matches);
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor; newArray gives
     * a typed array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<GameCompetitionProjectBean> CREATOR = new Parcelable.Creator<GameCompetitionProjectBean>() {
        @Override
        public GameCompetitionProjectBean createFromParcel(Parcel in) {
            return new GameCompetitionProjectBean(in);
        }

        @Override
        public GameCompetitionProjectBean[] newArray(int size) {
            return new GameCompetitionProjectBean[size];
        }
    };

    /**
     * Fields are assigned directly, not through the setters; the shared id and title are then
     * synced from game_data_id and game_data_name, as the setters do.
     */
    public GameCompetitionProjectBean(Parcel in) {
        //本类字段
        game_data_id = in.readString();
        game_data_name = in.readString();
        project_id = in.readString();
        project_name = in.readString();
        game_name_id = in.readString();
        game_project_name = in.readString();
        game_mode = in.readString();
        star_time = in.readString();
        end_time = in.readString();
        get_rounds = in.readInt();
        get_matches = in.readInt();
        setId(game_data_id);//同步到公用id字段
        setTitle(game_data_name);//同步到公用名称字段
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
