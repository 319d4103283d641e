/*
 * Holds one fan entry: id, name, icon, sex code and a vote count kept as a string, plus two UI
 * flags for delete and checked state. The no-argument constructor leaves non-null defaults in
 * every field, so getters never return null unless a setter stores one. The five-argument
 * constructor sets only the data fields, leaving both flags false.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class Fans {
    public Fans() {
        super();
    }

    public Fans(int gfid, String name, String icon, int sex, String voite_num) {
        super();
        this.gfid = gfid;
        this.name = name;
        this.icon = icon;
        this.sex = sex;
        this.voite_num = voite_num;
    }

    private int gfid = 0;
    private String name = "";
    private String icon = "";
    private int sex = 0;
    /**
     * Kept as a string, so callers that need arithmetic must parse it.
     */
    private String voite_num = "0";
    private boolean isdelete;
    private boolean check_state = false;


    public boolean isdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public int getGfid() {
        return gfid;
    }

    public void setGfid(int gfid) {
        this.gfid = gfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getVoite_num() {
        return voite_num;
    }

    public void setVoite_num(String voite_num) {
        this.voite_num = voite_num;
    }

    @Override
    public String toString() {
        return "Fans [gfid=" + gfid + ", name=" + name + ", icon=" + icon
                + ", sex=" + sex + ", voite_num=" + voite_num +  "]";
    }

    public boolean getCheck_state() {
        return check_state;
    }

    public void setCheck_state(boolean check_state) {
        this.check_state = check_state;
    }
}
