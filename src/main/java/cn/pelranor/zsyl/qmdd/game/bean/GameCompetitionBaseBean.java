package cn.pelranor.zsyl.qmdd.game.bean;

/**
 * The id and title that every schedule entry (a project or a round) shares, so lists of either
 * kind can be shown the same way.
 */
public class GameCompetitionBaseBean {
    String id = "";
    String title = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
