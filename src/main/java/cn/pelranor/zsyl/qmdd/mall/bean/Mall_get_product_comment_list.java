/*
 * Holds one comment record for a product: an int id plus nine string fields (product id, gfid,
 * weltetec, gfnick, cut picture, praise, star, content and uDate). Each sits behind a plain getter
 * and setter with no parsing or validation.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_get_product_comment_list {
    int id;
    /**
     * The product id is stored as text, unlike this record's own int id.
     */
    String communication_product_id;
    String communication_gfid;
    String communication_weltetec;
    String communication_gfnick;
    String communication_cut_pic;
    /**
     * praise and star are strings, so a caller averaging stars must parse each one and handle
     * null, which is what an unset field holds.
     */
    String communication_praise;
    String communication_star;
    String communication_content;
    /**
     * uDate is kept as raw text, and its accessors getuDate and setuDate keep the lowercase u.
     */
    String uDate;

    public String getCommunication_content() {
        return communication_content;
    }

    public String getCommunication_cut_pic() {
        return communication_cut_pic;
    }

    public String getCommunication_weltetec() {
        return communication_weltetec;
    }

    public String getCommunication_gfid() {
        return communication_gfid;
    }

    public String getCommunication_gfnick() {
        return communication_gfnick;
    }

    public String getCommunication_praise() {
        return communication_praise;
    }

    public String getCommunication_product_id() {
        return communication_product_id;
    }

    public String getCommunication_star() {
        return communication_star;
    }

    public int getId() {
        return id;
    }

    public String getuDate() {
        return uDate;
    }

    public void setCommunication_content(String communication_content) {
        this.communication_content = communication_content;
    }

    public void setCommunication_cut_pic(String communication_cut_pic) {
        this.communication_cut_pic = communication_cut_pic;
    }

    public void setCommunication_weltetec(String communication_weltetec) {
        this.communication_weltetec = communication_weltetec;
    }

    public void setCommunication_gfid(String communication_gfid) {
        this.communication_gfid = communication_gfid;
    }

    public void setCommunication_gfnick(String communication_gfnick) {
        this.communication_gfnick = communication_gfnick;
    }

    public void setCommunication_praise(String communication_praise) {
        this.communication_praise = communication_praise;
    }

    public void setCommunication_product_id(String communication_product_id) {
        this.communication_product_id = communication_product_id;
    }

    public void setCommunication_star(String communication_star) {
        this.communication_star = communication_star;
    }

    /**
     * Only id is primitive, so it reads 0 until set, while every string field reads null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setuDate(String uDate) {
        this.uDate = uDate;
    }
}
