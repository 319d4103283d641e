/*
 * Holds the detail of one realtime info item: news text, media, club, report and comment fields,
 * plus a picture list and a nested per-picture holder. Accessors read and write the public fields
 * directly, and getNews_type shifts large type values the same way the list row does.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.bean;

import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;

import java.util.ArrayList;

/**
 * 快讯详情信息
 */
public class RealtimeInfoDetailBean  extends DetailBottomBean{

    public String news_id;
    public String news_title;
    public String news_logo;
    /**
     * Stored raw; read it through getNews_type to get the shifted value.
     */
    public int news_type;
    public String news_publish_time;
    public String news_url;
    public String news_author;
    public String news_source;
    public String news_video;

    public String club_name;
    public String club_logo;
    public String club_id;

    public String report_id; //举报ID
    public int report_type; //举报类型
    public String comment_id;
    public String show_source; //看点来源
    public int comment_type; // 收到评论消息类型

    /**
     * An int here, unlike the String share_type on the tab holder.
     */
    public int share_type;


    /**
     * Raw list with no element type; the setter replaces the reference without copying, so callers
     * share whatever list they pass in or read out.
     */
    public ArrayList news_pics = new ArrayList();
    public final ArrayList getNews_pics() {
        return news_pics;
    }

    public final void setNews_pics(ArrayList news_pics) {
        this.news_pics = news_pics;
    }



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
    public final void setNews_logo(String news_logo) {

        this.news_logo = news_logo;
    }
    /**
     * Returns news_type minus 883 when it is 883 or more, e.g. 900 gives 17; smaller values pass
     * through, and setNews_type stores the raw value.
     */
    public final int getNews_type() {
        return news_type >= 883 ? news_type - 883 : news_type;
    }
    public final void setNews_type(int news_type) {
        this.news_type = news_type;
    }

    public final String getNews_url() {
        return news_url;
    }

    public final void setNews_url(String news_url) {
        this.news_url = news_url;
    }

    public final String getNews_author() {
        return news_author;
    }

    public final void setNews_author(String news_author) {
        this.news_author = news_author;
    }

    public final String getNews_source() {
        return news_source;
    }

    public final void setNews_source(String news_source) {
        this.news_source = news_source;
    }

    public final String getNews_video() {
        return news_video;
    }

    public final void setNews_video(String news_video) {
        this.news_video = news_video;
    }

    public final String getClub_name() {
        return club_name;
    }

    public final void setClub_name(String club_name) {
        this.club_name = club_name;
    }



    public final String getClub_id() {
        return club_id;
    }

    public final void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public final String getNews_publish_time() {
        return news_publish_time;
    }
    public final void setNews_publish_time(String news_publish_time) {
        this.news_publish_time = news_publish_time;
    }

    /**
     * Describes one picture by URL, caption and height; it is static so it can be built without an
     * outer detail object, and height has no accessors.
     */
    public static final class RealtimeInfoPicBean {
        public int height;
        public String pic_url;
        public String pic_describe;

        public final String getPic_url() {
            return this.pic_url;
        }

        public final void setPic_url(String pic_url) {
            this.pic_url =pic_url;
        }

        public final String getPic_describe() {
            return this.pic_describe;
        }

        public final void setPic_describe(String pic_describe) {
            this.pic_describe = pic_describe;
        }
    }

}
