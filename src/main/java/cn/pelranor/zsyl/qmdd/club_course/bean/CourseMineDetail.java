/*
 * Holds one enrollment order's details plus a ServerStateBean of action flags. getStateName
 * returns order_state_name after expiry rules that also change state_bean. When
 * DateUtil.diffMillis(null, effective_time) is zero or less during pending payment, pay becomes 0,
 * the label becomes cancel_state and cancel becomes 2. When the diff to servic_time_end is zero or
 * less while signed up, del becomes 1, the label becomes over_state and sign_show becomes 0.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;

import app.dateutil.DateUtil;

public class CourseMineDetail {
    public ServerStateBean state_bean = new ServerStateBean();
    public String sign_id;
    public String order_num;
    public String course_title;
    public String course_mone;
    public String course_id;
    public String show_exp;
    public String show_fee;
    public String servic_time_star;
    public String servic_time_end;
    public String course_logo;

    public int pay_show;
    public String effective_time;
    public int order_type;
    public int order_state, cancel;
    public String order_state_name;
    public String info_order_num;
    public String cancel_state;

    public int sign_show;
    public String control;
    public String over_state;

    public String getStateName() {
        if (pay_show == 1) {
            if (DateUtil.diffMillis(null, effective_time) <= 0) {
                state_bean.pay = 0;
                order_state_name = cancel_state;
                cancel = 2;
            }
        }
        if (sign_show == 1) {
            if (DateUtil.diffMillis(null, servic_time_end) <= 0) {
                state_bean.del = 1;
                order_state_name = over_state;
                sign_show = 0;
            }
        }
        return order_state_name;
    }
}
