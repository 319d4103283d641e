/*
 * Holds a paged list of a course's videos, 20 per page starting at page 1, along with sign-up,
 * notice and sharing values and one separate CourseVideoBean.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

import java.util.ArrayList;

/**
 * 培训班视频
 */
public class CourseVideoInfo {
    public int page = 1, per_page = 20,total;
    public String id;
    public String course_id;
    public String course_title;
    public String sign_notify;
    public String share_type_id;
    public String share_content;
    public int is_sign;
    public ArrayList<CourseVideoBean> datas = new ArrayList<>();
    public CourseVideoBean bean;
}
