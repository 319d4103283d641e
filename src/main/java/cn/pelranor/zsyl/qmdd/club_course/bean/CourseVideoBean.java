/*
 * Holds one course video: its id, title, duration text, video URL and thumbnail URL.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

/**
 * 培训班视频
 */
public class CourseVideoBean {
	public String id;
	public String video_title;
	public String video_duration;
	public String video_url;
	public String video_pic;
}
