/*
 * Carries one instant message as a flat set of public fields. The constructor copies its arguments
 * into those fields and sets delivery defaults, and getNotify_str turns type and data into preview
 * text through ChatDao.
 */
package cn.pelranor.zsyl.qmdd.chat.bean;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

public class DB_IMMsg {
    /**
     * Several arguments land in fields with other names: send_rec goes to sound_sec, content to
     * data, time to lParam, url to date, p to message_id, group to arg9, device to device_type and
     * spare to service_id.
     */
    public DB_IMMsg(int login_gfid, int type, int cgfid, int cgfaccount, int rgfid, int rgfaccount,
                    int send_rec, String content, String time, String url,
                    int s_g, String p, int group, int device, int is_self_send, String spare) {
        this.login_gfid = login_gfid;
        this.cgfid = cgfid;
        this.cgfaccount = cgfaccount;

        this.rgfid = rgfid;
        this.rgfaccount = rgfaccount;

        this.type = type;
        this.sound_sec = send_rec;
        this.data = content;
        this.lParam = time;
        this.date = url;

        this.s_g = s_g;
        this.message_id = p;

        this.arg9 = group;
        this.device_type = device;

        this.isSelfSend = is_self_send;
        this.service_id = spare;
        // count and zt start equal: 0 when is_self_send is 1, otherwise 1, so is_self_send 0 gives
        // both 1.
        this.count = this.zt = isSelfSend == 1 ? 0 : 1;
        // idrow is the creation time in milliseconds as text, so two messages built in the same
        // millisecond share it.
        this.idrow = String.valueOf(System.currentTimeMillis());
        data2 = "";
        data3 = "";
    }

    public String getNotify_str() {
        // Uses the same ChatDao.getMessagePreview call as ImMsgHistoryBean, with 0 as the last
        // argument.
        return ChatDao.getMessagePreview(type, data, 0);
    }

    public String data;
    public String date;
    // gfchat row id once stored, "-100" when the message was already there
    public String db_data_id;
    /*
     加这些属性方便为方便查询
    */
    public int arg9;
    public boolean getbefore = false;
    /*
       0 发送成功
       1-3   重发
       4 无法发送
     */
    public int zt;
    public String idrow;
    public int is_read;
    public int login_gfid;
    public int cgfid;
    public int cgfaccount;
    public int rgfid;
    public int rgfaccount;
    public String message_id;
    public int sound_sec;
    public int isSelfSend;
    public int s_g;
    public int offline = 0;
    public int count;
    public String service_id;
    public String lParam;
    public int recall; //1 撤回
    public int type;
    public int device_type;
    public boolean pushClick = false;
    //加在数据数量 其他id
    public String data2;
    //群组转发独有字段 存储转发记录 结构{"record_info":[{数据结构根据转发消息类型决定}...]}
    public String data3;
}
