package cn.pelranor.zsyl.qmdd.fwpt.bean;

/**
 * A product or news item pushed in a notice or listed under a mall product: id, title, picture,
 * banner source and description.
 */
public class ClubNews {
    private String id;
    private String title;
    private String imageurl;
    private String source;
    private String content;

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

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
