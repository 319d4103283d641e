/*
 * Holds one page of the user's course enrollment orders, with state tabs, paging and search text;
 * DatasBean is one order row.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

import app.dateutil.DateUtil;

/**
 * 报名列表
 */
public class CourseMine {
	public int order_type;

	public static class DatasBean {
		public String sign_id;
		public String order_num;
		public String course_title;
		public String course_id;
		public String course_logo;
		public String show_exp;
		public String show_fee;
		public String course_money;
		public String servic_time_star;
		public String servic_time_end;
		public int sign_show;
		public String order_state_name;
		public int order_state;

		public int pay_show;
		public String effective_time;
		public int order_type;
		public int cancel;
		public String cancel_state;
		public String over_state;
		public String info_order_num;

		/**
		 * Applies expiry before returning the label. If payment is pending and
		 * DateUtil.diffMillis(null, effective_time) is zero or less, the label becomes
		 * cancel_state and cancel becomes 2. If the user is signed up, servic_time_end is
		 * non-empty and its diff is zero or less, the label becomes over_state and sign_show drops
		 * to 0, so later sign_show checks see the change.
		 */
		public String getStateName() {
			if (pay_show == 1) {
				if (DateUtil.diffMillis(null, effective_time) <= 0) {
					order_state_name = cancel_state;
					cancel = 2;
				}
			}

			if (sign_show == 1) {
				if (servic_time_end.length() > 0 && DateUtil.diffMillis(null, servic_time_end) <= 0) {
					order_state_name = over_state;
					sign_show = 0;
				}
			}

			return order_state_name;
		}
	}

	public ArrayList<SimpleBean> state_datas = new ArrayList<SimpleBean>();
	public String state = "0";
	public int page;
	/**
	 * Pages hold 15 rows, and page has no starting value.
	 */
	public int per_page = 15;
	public int total;
	public String search_str;
	public ArrayList<DatasBean> datas = new ArrayList<DatasBean>();
}
