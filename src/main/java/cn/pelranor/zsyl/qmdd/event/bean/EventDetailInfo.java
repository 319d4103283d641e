/*
 * Detail-page data for one activity, extending DetailBottomBean, with getters that give display
 * text for the sign-up and activity dates. The list fields start empty rather than null, so
 * callers can iterate at once.
 */
package cn.pelranor.zsyl.qmdd.event.bean;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

import app.dateutil.DateUtil;

public class EventDetailInfo extends DetailBottomBean {

    public int game_state;
    public int is_book_club;
    public String activity_address;
    public String navigatio_address;
    public String join_notify_title;
    public int issignonline;
    public String effective_time;
    public String activity_point;
    public String activity_state_name;
    public String local_men;
    public String local_and_phone;
    /**
     * Coordinates are kept as strings and read "0" until they are assigned.
     */
    public String lat="0";
    public String lng="0";
    public String join_notify_html_base64;
    public ArrayList<SimpleBean> organizational=new ArrayList<>();
    public ArrayList<SimpleBean> rule=new ArrayList<>();
    public String activity_small_pic;
    public String activity_club_id;
    public int project_id;
    public String project_name;
    /**
     * 报名开始时间
     */
    public String sign_up_date;
    /**
     * 报名结束时间
     */
    public String sign_up_date_end;
    /**
     * 活动时间
     */
    public String activity_date;
    /**
     * 活动开始时间
     */
    public String activity_time;
    /**
     * 活动结束时间
     */
    public String activity_time_end;

    public String id;
    public String activity_big_pic;
    public String activity_title;
    /**
     * 活动俱乐部名称
     */
    public String activity_club_name;
    public int tab_pos=0;
    public String introduce_html_base64;
    public int club_type;
    public ArrayList<SimpleBean> menu_datas=new ArrayList<>();

    /**
     * Formats both sign-up dates with DateUtil.formatWithZone using the R.string.date_ymd_point
     * pattern, then fills the R.string.date_range template with start and end.
     * QmddApplication.context must be set before this is called.
     */
    public String getShowEnterTime() {
        String date_format=QmddApplication.context.getString(R.string.date_ymd_point);
        String start = DateUtil.formatWithZone(sign_up_date,date_format);
        String end = DateUtil.formatWithZone(sign_up_date_end,date_format);
        return QmddApplication.context.getString(R.string.date_range, start, end);
    }

    /**
     * Returns activity_date as stored, with no formatting.
     */
    public String getShowTime(){
        return activity_date;
    }

}
