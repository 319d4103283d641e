package cn.pelranor.zsyl.qmdd.bean;

/**
 * One row of the bean history (get_bean_history): why the beans came or went, the reason's
 * type, how many, when, and whether they were added (if_add 1) or spent.
 */
public class PersonalBean {
    private String type_title;
    private String title;
    private String size;
    private String time;
    public int if_add;

    public String getType_title() {
        return type_title;
    }

    public void setType_title(String type_title) {
        this.type_title = type_title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
