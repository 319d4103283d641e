/*
 * Data holder for a club video entry, keeping its id, video type, title, image path and update
 * time as strings. The defaults are id "0", vtype "1" and empty strings for the rest, so a getter
 * returns null only after its setter is given null.
 */
package cn.pelranor.zsyl.qmdd.fwpt.bean;

public class ClubTVideo {
    private String id = "0";
    private String vtype = "1";
    private String infoTitle = "";
    private String phone_img = "";
    private String updatetime = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getPhone_img() {
        return phone_img;
    }

    public void setPhone_img(String phone_img) {
        this.phone_img = phone_img;
    }
}
