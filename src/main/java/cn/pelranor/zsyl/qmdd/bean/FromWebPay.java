package cn.pelranor.zsyl.qmdd.bean;

/**
 * What a scanned web code asks to open: its type, id, picture, club and mall kind.
 */
public class FromWebPay {
    private int type;
    private String id = "";
    private String pic = "";
    private String club_id = "";
    private int gfmall;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public int getGfmall() {
        return gfmall;
    }

    public void setGfmall(int gfmall) {
        this.gfmall = gfmall;
    }
}
