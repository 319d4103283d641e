/*
 * Selection state for signing up to an activity project: the project list, the current pick by
 * position, id and name, join parameters, eligibility and JSON data, the sign-up window and a join
 * notice.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

public class EventProjectInfo {

    /**
     * 俱乐部ID
     */
    public String club_id="";
    /**
     * 赛事id
     */
    public String event_id;
    /**
     * 赛事标题
     */
    public String event_title;

    public HashMap<String,String> join_param=new HashMap<>();
    /**
     * 已选项目位置
     */
    public int sel_project_pos=0;
    /**
     * sel_project_pos starts at 0 while this field and sel_project_name start null, so position 0
     * alone does not show that a project was picked.
     */
    public String sel_project=null;
    /**
     * 已选项目名称
     */
    public String sel_project_name=null;
    /**
     * 活动项目列表
     */
    public ArrayList<EventEnterItem> event_project=new ArrayList<>();
    /**
     *  参与赛事选项
     */
    public ArrayList<SimpleBean> project_array=new ArrayList<>();

    /**
     * 年龄
     */
    public String born;
    public String real_sex;
    public String real_info_json;
    public String apply_data_json;
    /**
     * 报名开始时间
     */
    public String sign_up_date;
    /**
     * 报名结束时间
     */
    public String sign_up_date_end;

    public String join_notify_title;
    public String join_notify_content;
    public EventEnterItem to_see;

}
