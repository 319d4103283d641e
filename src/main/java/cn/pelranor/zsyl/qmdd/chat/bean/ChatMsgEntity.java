/*
 * Holds one chat message as the message list uses it: sender name, text, date, link, speaker id,
 * direction flag and a status code, plus per-row UI state such as selection, translation and the
 * running upload thread. getMsgState merges the status code with the gif field into one state, and
 * sendding combines that state with a DateUtil interval check on the trimmed date. The getZt/setZt
 * and getBf/setBf pairs read and write status and burnFlag.
 */
package cn.pelranor.zsyl.qmdd.chat.bean;

import app.message.FileSendThread;

import app.ui2.ItemClickListener;

import app.dateutil.DateUtil;

public class ChatMsgEntity {
    public ItemClickListener listener;

    private int isComMeg = 0;// 是否为收到的消息
    private String date; // 收到信息的日期
    private String name; // 用户名称
    private String text; // 收到的信息
    private int send_rec;
    private String msg_url; //消息中包含的链接
    private int s_gfid; //说话人的id
    public int gif;
    private int status; //0转发 1已读 2发出去 3已发出，未发通道确认 4未发出
    private String rowid;
    //上传的进程
    public FileSendThread uploadThread;
    private String id; //消息id
    private boolean burnFlag; //是否是阅后即焚消息
    private boolean recall = false;
    public boolean is_sel = false; //选中
    private int time; //阅后即焚秒数
    public int translating = 0;
    public String translation; //消息翻译
    public boolean transMenu = false; //文本翻译菜单控制

    public ChatMsgEntity() {
    }

    /**
     * MsgType is stored as isComMeg and read back by getMsgType, and s_g is stored as s_gfid; id,
     * rowid, recall and time keep their defaults until their setters run.
     */
    public ChatMsgEntity(String name, String date, String text, int MsgType, int send_rec, int gif, int status, boolean burnFlag, String msg_url, int s_g) {
        this.name = name;
        this.date = date;
        this.text = text;
        this.isComMeg = MsgType;
        this.send_rec = send_rec;
        this.gif = gif;
        this.status = status;
        this.burnFlag = burnFlag;
        this.msg_url = msg_url;
        this.s_gfid = s_g;
    }

    public String getDate() {
        // Keeps at most the first 19 characters, so a 23-character timestamp loses its last 4; a
        // null date throws here, and sendding calls this.
        if (date.length() > 19) {
            return date.substring(0, 19);
        }
        return date;
    }

    public int getGif() {
        return gif;
    }

    public String getId() {
        return id;
    }

    //0转发 1已读 2发出去 3已发出，未发通道确认 4未发出
    public int getMsgState() {
        // Status 4 wins over everything, then 3 over 2, and gif 1 or 2 can raise the state: status
        // 1 with gif 1 gives 3, status 4 with gif 1 stays 4, and status 0 with gif 0 gives 0.
        if (status == 4) {
            return 4;
        } else if (status == 3 || gif == 1) {
            return 3;
        } else if (status == 2 || gif == 2) {
            return 2;
        }
        return status;
    }

    public int getMsgType() {
        return isComMeg;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public String getName() {
        return name;
    }

    public boolean getRecall() {
        return recall;
    }

    public String getRowid() {
        return rowid;
    }

    public int getS_gfid() {
        return s_gfid;
    }

    public int getSend_rec() {
        return send_rec;
    }

    public String getText() {
        return text;
    }

    public int getTime() {
        return time;
    }

    public int getZt() {
        return status;
    }

    public boolean getBf() {
        return burnFlag;
    }

    public void setBf(boolean bf) {
        burnFlag = bf;
    }

    public boolean sendding() {
        // True only when the merged state is 3 and DateUtil.isIntervalAtLeast passes for the
        // trimmed date with a null second argument and 5; the state is tested first, so other
        // states never touch the date.
        return getMsgState() == 3 && DateUtil.isIntervalAtLeast(getDate(), null, 5);
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setGif(int gif) {
        this.gif = gif;
    }

    public void setId(String meg_id) {
        id = meg_id;
    }

    public void setMsgType(int isComMeg) {
        this.isComMeg = isComMeg;
    }

    public void setMsg_url(String msg_url) {
        this.msg_url = msg_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public void setS_gfid(int s_gfid) {
        this.s_gfid = s_gfid;
    }

    public void setSend_rec(int send_rec) {
        this.send_rec = send_rec;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setZt(int zt) {
        this.status = zt;
    }

}
