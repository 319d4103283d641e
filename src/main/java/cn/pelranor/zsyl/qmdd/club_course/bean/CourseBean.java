/*
 * Holds one course list entry as public string fields, with no logic.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

public class CourseBean{
	public String id;
	public String name;
	public String logo;
	public String level_name;
	public String project;
	public String fee;
	public String sign_total_;
	public String sign_state;
}
