/*
 * Carries one course's detail data on top of the inherited DetailBottomBean fields. This covers
 * the title, logo, display period, sign-up count, explanation, display rows and videos, along with
 * order and purchase-prompt values.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 培训班详情
 */
public class CourseDetailInfo extends DetailBottomBean{
	public String id;
	public String course_title;
	public String course_logo;
	public String dispay_star_time;
	public String dispay_end_time;
	public int sign_total;
	public String explain_url;
	public String explain;
    public String show_video;
	/**
	 * Both lists start empty instead of null, so callers can iterate them before any data is
	 * assigned.
	 */
	public ArrayList<SimpleBean> show_datas = new ArrayList<SimpleBean>();
	public ArrayList<CourseVideoBean> video_datas = new ArrayList<CourseVideoBean>();


	public int exp;
    public int duration;
	public String course_money;
	public int is_sign;
    public int order_type;
    public String order_num;
    public String sign_id;
	public String project_name;
	public String course_grade_name;

	public String publish_time;

	public String sign_notify; // 立即报名按钮的提示

	public String buy_notify_content; // 购买提示
	public String buy_notify; // 提示右边选项
	public String buy_notify_ok; //是否跳转 1是跳转 0不跳
	public String course_big_pic;
}
