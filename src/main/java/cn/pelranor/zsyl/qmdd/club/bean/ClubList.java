/*
 * Holds the query and results of a paged club list. Paging starts at page 1 with 20 per page. The
 * keyword, type, project, area and letter filters are stored as values, with the matching display
 * names and option positions kept alongside. Every option list and the result list start empty,
 * and each ClubListItem carries one club's summary, with is_subscribe and is_join starting at 0.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class ClubList {
    public int page = 1;
    public int per_page = 20;
    public int total = 0;
    public String keyword;
    public int get_type = 0;
    public String type_id;
    public String project_id;
    public String area_id;
    public String letters;

    public String type_name;
    public String project_name;
    public String area_name;

    public int type_pos;
    public int project_pos;
    public int area_pos;

    public String area_letters;

    public ArrayList<SimpleBean> type_array = new ArrayList<>();
    public ArrayList<SimpleBean> project_array = new ArrayList<>();
    public ArrayList<SimpleBean> area_array = new ArrayList<>();
    public ArrayList<ClubListItem> array = new ArrayList<>();

    public void setPage(int p) {
        this.page = p;
    }

    public ClubList() {

    }

    public static class ClubListItem {
        public String club_id;
        public String club_logo;
        public String club_name;
        public String club_area_province;
        public String club_type;
        public int subscribes;
        public int is_subscribe = 0;
        public int is_join = 0;

        public String project_id;
        public String project_name;

        public ClubListItem() {

        }
    }
}
