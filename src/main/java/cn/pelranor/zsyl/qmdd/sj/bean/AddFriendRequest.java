/*
 * Holds six string fields, each with a plain getter and setter. Nothing here validates, converts
 * or defaults them, so each field stays null until its setter is called.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

public class AddFriendRequest {

    private String s_gfid;
    private String s_nick;
    private String s_sex;
    private String s_head;
    private String s_msg;

    /**
     * Like the five fields above, s_requestBuf is only stored and returned as given, and no method
     * reads it together with them.
     */
    private String s_requestBuf;


    public String getS_gfid() {
        return s_gfid;
    }

    public String getS_head() {
        return s_head;
    }

    public String getS_msg() {
        return s_msg;
    }

    public String getS_nick() {
        return s_nick;
    }

    public String getS_requestBuf() {
        return s_requestBuf;
    }

    public String getS_sex() {
        return s_sex;
    }

    public void setS_gfid(String s_gfid) {
        this.s_gfid = s_gfid;
    }

    public void setS_head(String s_head) {
        this.s_head = s_head;
    }

    public void setS_msg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setS_nick(String s_nick) {
        this.s_nick = s_nick;
    }

    public void setS_requestBuf(String s_requestBuf) {
        this.s_requestBuf = s_requestBuf;
    }

    public void setS_sex(String s_sex) {
        this.s_sex = s_sex;
    }
}
