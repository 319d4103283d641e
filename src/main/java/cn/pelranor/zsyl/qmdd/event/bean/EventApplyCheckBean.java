/*
 * Public-field holder for one activity application check: ids and names, two JSON strings, integer
 * born, sex and real fields, a money string and a join notice.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

public class EventApplyCheckBean {

    public String activity_data_id;
    public String activity_id;
    public String activity_name;
    public String activity_content;
    public String project_id;
    public String project_name;
    public String apply_data_json;

    public String real_info_json;
    public int born;
    public int sex;
    public int real;
    public String activity_money;
    public String join_notify_title;
    public String join_notify_content;
}
