package cn.pelranor.zsyl.qmdd.personal.bean;

/**
 * One reason offered for removing a qualification from a club.
 */
public class RemovequalifacationReasonBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
