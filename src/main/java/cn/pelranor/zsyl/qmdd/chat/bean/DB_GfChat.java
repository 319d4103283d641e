package cn.pelranor.zsyl.qmdd.chat.bean;

/**
 * One stored gfchat row as read back by ChatDao and ChatDb: data1 is the decrypted text or file
 * path, data2 the size or seconds, data3 the remote or local file.
 */
public class DB_GfChat {
    private String id;
    private int type;
    private int cgfid;
    private int ff;
    private String idrow;
    private String data1;
    private String data2;
    private String data3;
    private String date;
    private int zt;
    private boolean recall;

    /** The row id as text, as screens pass it on. */
    public String getId() {
        return id;
    }
    public void setId(int id) {
        this.id = String.valueOf(id);
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setCgfid(int cgfid) {
        this.cgfid = cgfid;
    }
    public void setFf(int ff) {
        this.ff = ff;
    }
    public void setIdrow(String idrow) {
        this.idrow = idrow;
    }
    public String getData1() {
        return data1;
    }
    public void setData1(String data1) {
        this.data1 = data1;
    }
    public void setData2(String data2) {
        this.data2 = data2;
    }
    public String getData3() {
        return data3;
    }
    public void setData3(String data3) {
        this.data3 = data3;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public int getZt() {
        return zt;
    }
    public void setZt(int zt) {
        this.zt = zt;
    }
    public void setRecall(boolean recall) {
        this.recall = recall;
    }
}
