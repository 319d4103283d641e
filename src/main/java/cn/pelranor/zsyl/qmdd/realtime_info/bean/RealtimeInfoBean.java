/*
 * Holds one realtime info list row: news fields, club, sector, like state and picture link. It
 * adds plain accessors, a type getter that shifts large values and a two-line time label.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;

import app.dateutil.DateUtil;

/**
 * @Description: 快讯列表项数据对象
 */
public class RealtimeInfoBean  extends DetailBottomBean {
    public String news_id;
    public String news_title;
    public String news_logo;
    public int news_type;
    public String news_publish_time;

    public String club_name;
    public String club_id;


    public String institution;//机构
    public String address;//地址
    public int sector_id;//领域id
    public String sector_name;//领域
    public String news_type_name;//快讯类型名
    public String news_set_name;//快讯集锦名
    public int is_click;//是否已点赞
    public int clicks;//点赞数
    public String pics;//快讯图片链接

    public final String getNews_id() {
        return news_id;
    }

    public final void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public final String getNews_title() {
        return news_title;
    }

    public final void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public final String getNews_logo() {
        return news_logo;
    }

    /**
     * Values of 883 or more come back with 883 subtracted, so 885 gives 2 while 10 stays 10; the
     * field itself keeps the stored value.
     */
    public int getNews_type() {
        return news_type >= 883 ? news_type - 883 : news_type;
    }

    public final String getNews_publish_time() {
        return news_publish_time;
    }

    // 快讯是否显示划线
    public int show_line = 0;

    // 显示时间方规则
    public String showTime(){
        // Builds the club name, a newline, then the publish time formatted by DateUtil with the
        // application context; a null club_name is appended as the text null.
        StringBuffer sb = new StringBuffer();
        sb.append(club_name+"\n");
        sb.append(DateUtil.formatSmartTimeString(QmddApplication.context, getNews_publish_time()));
        return sb.toString();
    }

}
