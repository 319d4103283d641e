/*
 * Team sign-up selection state: project choices, lists of activities keyed by string, chosen team
 * members, and the selected project and activity ids and names. PlayerBean is one member row.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

public class EventProjectPlayer {

    public ArrayList<SimpleBean> project=new ArrayList<>();
    /**
     * 项目活动
     */
    public HashMap<String, ArrayList<SimpleBean>> activity_project=new HashMap<>();
    /**
     * 已选队伍成员
     */
    public ArrayList<PlayerBean> team=new ArrayList<>();
    /**
     * 已选项目id
     */
    public String project_id;
    /**
     * 已选项目名称
     */
    public String project_name;
    /**
     * 已选活动id
     */
    public String activity_id;
    /**
     * 已选活动data_id
     */
    public String activity_data_id;
    public String activity_data_name;

    public static class PlayerBean {

        public String id;
        public String sign_gftx;
        public String sign_gfid;
        public String sign_name;
    }
}
