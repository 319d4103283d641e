/*
 * Holds the data checked before applying to a training: notice title and content, the real, born
 * and sex flags, and the project and training ids.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

public class TrainApplyCheckBean {
    public String join_notify_title;
    public String join_notify_content;
    public int real;
    public int born;
    public int sex;
    public String project_id;
    public String project_name;
    public String train_id;
    public String train_data_id;
    public String train_name;
    public String train_content;
    public String train_money;
}
