package cn.pelranor.zsyl.qmdd.bean;

/**
 * One digital product the user owns (my_digital_list): its id, title, small picture, price,
 * and whether it has been deleted.
 */
public class PersonalDigitalInfo {
    private String id = "";
    private String title = "";
    private String imageurl = "";
    private String price = "";
    private boolean delete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
