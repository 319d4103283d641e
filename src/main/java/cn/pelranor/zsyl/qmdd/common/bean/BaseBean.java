package cn.pelranor.zsyl.qmdd.common.bean;

/**
 * An id and a name: menu code and label, logistics company id and name, url and key.
 */
public class BaseBean {
    public String f_id = "";
    public String f_name = "";

    public BaseBean() {
    }

    public BaseBean(String f_id, String f_name) {
        this.f_id = f_id;
        this.f_name = f_name;
    }
}
