/*
 * Holds state for a member's join-club form: club and invite ids, rule link, project options and
 * the chosen project, the form rows, and a map of MemberItem values by string key. All collections
 * start empty, and project and sel stay null until assigned.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberJoinClubInfo {
    public String club_id;
    public String invite_id;
    public String club_name;
    public String club_project;
    public String project_none_notify;
    public String rule_name;
    public String rule_url;
    public BaseTypeBean project;
    public MemberItem sel;

    public ArrayList<BaseTypeBean> project_array = new ArrayList<>();
    public ArrayList<BaseTypeInforBean> array = new ArrayList<>();
    public HashMap<String, MemberItem> member_map = new HashMap<>();

    public MemberJoinClubInfo(){

    }

    public static class MemberItem {
        public String project_id;
        public int state;
    }
}
