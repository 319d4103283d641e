/*
 * A holder for one evaluation's fields, filled through setters. goods_id, gfnum and
 * communication_praise have setters but no getters, so this class offers no way to read them back.
 */
package cn.pelranor.zsyl.qmdd.bean;

import java.util.ArrayList;

/**
 * One evaluation of a goods or service: who wrote it, when, its text, stars and pictures.
 */
public class MallDiscussInfo {
    /** Attributes of the bought item, as the server sends them. */
    public String json_attr = "";
    private String id = "";
    private String goods_id = "";
    private int gfid;
    private int gfnum;
    private String name = "";
    private String content = "";
    private String image = "";
    private String time = "";
    /**
     * Praise and star are kept as strings that default to "0". A caller turning them into numbers
     * therefore gets 0 for an unset value.
     */
    private String communication_praise = "0";
    private String communication_star = "0";
    /**
     * The list starts empty, and getImgs returns this same list object, so adding to it changes
     * this evaluation. setImgs replaces the reference, and if it is given null, getImgs then
     * returns null.
     */
    private ArrayList<String> imgs = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public int getGfid() {
        return gfid;
    }

    public void setGfid(int gfid) {
        this.gfid = gfid;
    }

    public void setGfnum(int gfnum) {
        this.gfnum = gfnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCommunication_praise(String communication_praise) {
        this.communication_praise = communication_praise;
    }

    public String getCommunication_star() {
        return communication_star;
    }

    public void setCommunication_star(String communication_star) {
        this.communication_star = communication_star;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }
}
