package cn.pelranor.zsyl.qmdd.bean;

/**
 * One way a product can be bought (buy_type of a product detail): its id and name.
 */
public class MallTypeInfo {
    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
