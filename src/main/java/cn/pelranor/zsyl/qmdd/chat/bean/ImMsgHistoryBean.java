/*
 * Parses a chat-history JSON string into a title, a sender map, an ordered message list and one
 * preview string. The constructor first reads gf_datas into a map keyed by s_gfid. It then fills
 * each entry of datas and copies that entry's sender name and icon from the map, so the sender
 * array has to be read before the messages.
 */
package cn.pelranor.zsyl.qmdd.chat.bean;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImMsgHistoryBean {
    public class GfItem {
        public String s_gfid;
        public String s_name;
        public String s_icon;
    }

    public class ImMsgHistoryItem extends GfItem {
        public String content;
        public String time;
        public int msg_type;

        //自定义分享类型
        public int share_type() {
            if (msg_type == 4) {
                //富文本
                return 17;
            } else {
                if (msg_type == 19) {
                    //会议
                    return 20;
                } else {
                    return msg_type;
                }
            }
        }

    }

    public ImMsgHistoryBean() {
        super();
    }

    public ImMsgHistoryBean(String data) {
        JSONObject json = JsonBeanUtil.parseJsonObject(data);
        this.name = JsonBeanUtil.getString(json, "name");
        JSONArray array = JsonBeanUtil.getJsonArray(json, "gf_datas");
        int s_g = array.length();
        JSONObject object;
        GfItem item;
        for (int i = 0; i < s_g; i++) {
            object = JsonBeanUtil.getJsonObjectAt(array, i);
            item = new GfItem();
            JsonBeanUtil.populateFromJsonObject(object, item);
            // A repeated s_gfid replaces the earlier sender entry, so the last one in the array
            // wins.
            this.gf_datas.put(item.s_gfid, item);
        }
        array = JsonBeanUtil.getJsonArray(json, "datas");
        StringBuffer content = new StringBuffer();
        ImMsgHistoryItem msgItem;
        for (int i = 0, len = array.length(); i < len; i++) {
            object = JsonBeanUtil.getJsonObjectAt(array, i);
            msgItem = new ImMsgHistoryItem();
            JsonBeanUtil.populateFromJsonObject(object, msgItem);

            msgItem.s_name = this.gf_datas.get(msgItem.s_gfid).s_name;
            msgItem.s_icon = this.gf_datas.get(msgItem.s_gfid).s_icon;
            this.datas.add(msgItem);

            // Entries are joined by a newline only between them, so messages from A and B give the
            // A:preview line, a newline, then the B:preview line, with no trailing newline.
            if (i > 0) {
                content.append("\n");
            }
            content.append(msgItem.s_name);
            content.append(":");

            content.append(ChatDao.getMessagePreview(msgItem.msg_type, msgItem.content, 0));
        }
        this.show_content = content.toString();
    }

    public String name;
    public String show_content;
    public String date;
    public ArrayList<ImMsgHistoryItem> datas = new ArrayList<ImMsgHistoryItem>();
    public HashMap<String, GfItem> gf_datas = new HashMap<String, GfItem>();
}
