/*
 * Holds three menu lists for a home screen and the labels for its sections. It also holds an
 * unread count that starts at -1 until it is set.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

import java.util.ArrayList;

public class SjHomeInfo {
    public ArrayList<HomeMenuBean> main_menu = new ArrayList<>();
    public ArrayList<HomeMenuBean> top_menu = new ArrayList<>();
    public ArrayList<HomeMenuBean> service_menu = new ArrayList<>();
    public String recent_chat_name;
    public String recent_chat_none;
    public String service_menu_name;
    public int ddq_noread_num = -1;
}
