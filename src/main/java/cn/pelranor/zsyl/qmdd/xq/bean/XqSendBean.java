package cn.pelranor.zsyl.qmdd.xq.bean;

import java.util.ArrayList;

/**
 * The fields a new post is built from. location_str and pics start empty; the label beans and text
 * fields start null.
 */
public class XqSendBean {
    public String location_str = "";
    public String str_xq;//内容
    public int share_type = 0;
    public ArrayList<String> pics = new ArrayList<>();// 图片
    public XqfsLimitLableBean show_lable;//朋友可见 隐藏
    public XqfsLimitLableBean show_friends;//限制好友浏览
    public String remind_friends;//提醒好友
    public int if_remind; // 是否可以分享
    public String share_str ; // 分享文字
    public String web_link;//链接
    public String web_title;//链接地址标题文字
    public String web_content;//链接地址内容文字
    public String web_pic; //图片
    public String linkurl;  ///网络链接
    public int is_show = 0; //显示脚印
    public int pubType = 0;
}
