/*
 * Holds one comment or reply: author, time, text, image links joined by "|", like and reply
 * counts, nested replies and their paging. Most getters return fields as stored, while getType,
 * getImgs, getId and getName derive their values.
 */
package cn.pelranor.zsyl.qmdd.comment.bean;

import java.util.ArrayList;

import app.text.FormatUtils;
import app.text.TextHelper;

public class CommentItem {
    public String name = "";// 姓名
    public int gfid = 0;// 用户id
    public int gfnum = 0;// 用户编号
    public String image = "";// 头像
    public String time = "";// 时间
    public String id;// 评论id
    public String content = "";// 内容
    public String imgs = "";// 图片链接，以 | 分隔
    public int agree_num = 0;// 点赞数量
    public int message_num = 0;// 评论数量
    public int type = 0;
    public int is_praise = 0;// 是否赞过
    public String zan_array;// 点赞数据
    /**
     * Stays null until filled in; nothing here creates the list.
     */
    public ArrayList<CommentItem> reply_array = null;// 回复评论数组
    public int show_reply = 0;// 是否显示回复信息
    public String reply_gfid;// 被回复者id
    public String reply_gfnick;// 被回复者昵称
    public int page = 1;// 当前页码
    public int per_page = 10;// 每页记录数

    public String getTime() {
        return time;
    }

    public int getMessage_num() {
        return message_num;
    }

    public int getType() {
        // Type 2 with more than one image link reports 3, so imgs "a|b" gives two entries and 3,
        // while "a" keeps 2. Every other type is returned unchanged, and the field itself is never
        // modified.
        if (type == 2) {
            ArrayList<String> imgList = getImgs();
            if (imgList.size() > 1) {
                return 3;
            } else {
                return type;
            }
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAgree_num() {
        return agree_num;
    }

    public ArrayList<String> getImgs() {
        // The "|" is escaped because the separator is passed as a regular expression.
        return TextHelper.splitToList(imgs, "\\|", true);
    }

    public String getContent() {
        return content;
    }

    public int getGfid() {
        return gfid;
    }

    public String getId() {
        // Unlike the other getters, this routes the field through FormatUtils.nullToEmpty, because
        // id has no default value.
        return FormatUtils.nullToEmpty(id);
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        // Falls back to the user number when the name is blank or only whitespace; for example,
        // name "  " with gfnum 1024 gives "1024".
        if (name.trim().length() > 0) {
            return name;
        } else {
            return String.valueOf(gfnum);
        }
    }

    public void setMessage_num(int message_num) {
        this.message_num = message_num;
    }

    public void setAgree_num(int agree_num) {
        this.agree_num = agree_num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGfid(int gfid) {
        this.gfid = gfid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGfnum() {
        return gfnum;
    }

    public void setGfnum(int gfnum) {
        this.gfnum = gfnum;
    }

    public void addAgree_num() {
        // Adds one in place; there is no matching decrement here.
        agree_num++;
    }
}
