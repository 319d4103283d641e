/*
 * Holds state for a servant's join-club form: the chosen type and project with their option lists,
 * the rule link, a band notice, and a map of ServantItem values by string key. Both option lists
 * and the map start empty, while type, project and sel stay null until assigned.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ServantJoinClubInfo {
    public String club_id;
    public BaseTypeBean type;
    public BaseTypeBean project;
    public String rule_name;
    public String rule_url;
    public String band_notify;
    public ServantItem sel;
    public String project_none_notify;
    public ArrayList<BaseTypeBean> type_array = new ArrayList<>();
    public ArrayList<BaseTypeBean> project_array = new ArrayList<>();

    public HashMap<String,ServantItem> servant_map = new HashMap<>();

    public ServantJoinClubInfo(){

    }

    public static class ServantItem {
        public String club_id;
        public String type_id;
        public String servant_id;
        public String band_notify;
        public String project_id;
    }
}
