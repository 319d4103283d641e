package cn.pelranor.zsyl.qmdd.bean;

import java.io.Serializable;

/**
 * One filter row: its id and title, and the option chosen in it (id and title). Serializable,
 * since the rank screen deep-copies its filter lists through serialization.
 */
public class GFClubFilter implements Serializable {
    private int id;
    private String title = "";
    private int select_id;
    private String select_title = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getSelect_id() { return select_id; }
    public void setSelect_id(int select_id) { this.select_id = select_id; }
    public String getSelect_title() { return select_title; }
    public void setSelect_title(String select_title) { this.select_title = select_title; }
    /** The text shown for the chosen option. */
    public String getSelect_show_title() { return select_title; }
}
