/*
 * Holds the state that StudentJoinClubActivity shares with its request threads: club ids from the
 * launching intent, project options for the picker, the form rows, the rule link and the chosen
 * project. All collections start empty.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentJoinClubInfo {
    public String club_id;
    public String invite_id;
    public String club_name;
    public String club_project;
    public String project_none_notify;
    public String rule_name;
    public String rule_url;
    public BaseTypeBean project;
    /**
     * Index of the form row that receives the chosen project's img as its title; it starts at -1.
     */
    public int lh_pos = -1;
    public StudentItem sel;
    public ArrayList<BaseTypeBean> project_array = new ArrayList<>();
    public ArrayList<BaseTypeInforBean> array = new ArrayList<>();
    public HashMap<String,StudentItem> student_map = new HashMap<>();

    public static class StudentItem{
        public String club_id;
        public String project_id;
        public String ask_club_id;
        public String project_level;
        public String student_notify;
    }
}
