package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;

import java.util.ArrayList;

/**
 * A club's newest-message feed (get_club_msg_list) or its search (search_club_msg): the query,
 * paging and the rows. Paging starts at page 1 with 20 per page.
 */
public class HomeNewestBean {
    public String club_id = "";
    public String keyword = "";
    /** Publish time of the last row loaded: the cursor of the next page. */
    public String news_publish_time = "";
    public int page = 1;
    public int per_page = 20;
    public int total = 0;
    public ArrayList<AdInfo> adver = new ArrayList<AdInfo>();
    public ArrayList<HomeNewestitemBean> datas = new ArrayList<HomeNewestitemBean>();

    public ArrayList<HomeNewestitemBean> getDatas() {
        return datas;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One row of the feed, filled field by field from the JSON keys of the same names. A row
     * whose news_id is null is a placeholder.
     */
    public static class HomeNewestitemBean {
        public String news_id;
        public String news_title;
        public String news_logo;
        public String news_publish_time;
        public int news_type;
        public int sector_id;
        public String sector_name;
        public String level_logo;
        public String club_id;
        public String club_name;
        public int project_id;
        public int clicks;
        public int is_click;
        public boolean is_recommend;

        public String getNews_id() {
            return news_id;
        }

        public String getNews_title() {
            return news_title;
        }

        public String getNews_logo() {
            return news_logo;
        }

        public String getNews_publish_time() {
            return news_publish_time;
        }

        public void setNews_publish_time(String news_publish_time) {
            this.news_publish_time = news_publish_time;
        }

        public int getNews_type() {
            return news_type;
        }

        public int getSector_id() {
            return sector_id;
        }

        public void setSector_id(int sector_id) {
            this.sector_id = sector_id;
        }

        public String getClub_id() {
            return club_id;
        }

        public String getClub_name() {
            return club_name;
        }

        public int getProject_id() {
            return project_id;
        }

        public int getClicks() {
            return clicks;
        }

        public boolean is_recommend() {
            return is_recommend;
        }
    }
}
