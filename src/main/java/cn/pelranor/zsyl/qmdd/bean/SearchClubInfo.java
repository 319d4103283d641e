/*
 * Holds one club entry's text fields plus an int abc, with plain getters and setters. Every String
 * field starts as an empty string, so a getter returns a non-null value unless a setter has stored
 * null.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class SearchClubInfo {
    String id = "";
    String k_name = "";
    String log_url = "";
    String s_name = "";
    String updatetime = "";
    String xms = "";

    public int getAbc() {
        return abc;
    }

    public String getId() {
        return id;
    }

    public String getK_name() {
        return k_name;
    }

    public String getLog_url() {
        return log_url;
    }

    public String getS_name() {
        return s_name;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getXms() {
        return xms;
    }

    public void setAbc(int abc) {
        this.abc = abc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setK_name(String k_name) {
        this.k_name = k_name;
    }

    public void setLog_url(String log_url) {
        this.log_url = log_url;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setXms(String xms) {
        this.xms = xms;
    }

    /**
     * This field is declared after its accessors; field order inside a Java class does not affect
     * getAbc or setAbc. It starts at 0.
     */
    private int abc = 0;
}
