/*
 * Extends VideoCommitBean's submission fields with a state time and a click count for a listed
 * work.
 */
package cn.pelranor.zsyl.qmdd.video.bean;

public class VideoWorkBean extends VideoCommitBean {
    public String state_time;
    public int clicks;
}
