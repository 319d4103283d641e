/*
 * One servant application row with display text, lock and effective times, and state.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

/**
 * 我申请的服务者数据
 */
public class MineDalrizoServantBean {
    public String id;
    public String show_content;
    public String lock_time;
    public String effective_time;//时间
    public String show_name;
    public String show_state;
    public String show_state1;
    public int state;//状态

    public String getShow_state(){
        // A non-empty effective_time selects show_state1; effective_time must not be null.
        return effective_time.length()>0?show_state1:show_state;
    }
}
