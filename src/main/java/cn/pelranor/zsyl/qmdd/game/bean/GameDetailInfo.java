/*
 * Holds the full detail of one game for its detail screen, on top of the shared bottom-bar data
 * from DetailBottomBean. getShowEnterTime turns the sign-up start and end into one range string
 * using string resources read through QmddApplication.context, so that context must be set before
 * it is called.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

import app.dateutil.DateUtil;

public class GameDetailInfo extends DetailBottomBean {

    public String local_men;
    public String id;
    public String game_club_id;
    public String game_club_name;
    public String game_level_name;
    public String game_point;
    public String local_and_phone;
    public String game_big_pic;
    public String game_time;//比赛开始
    public String game_time_end;//比赛结束
    public String signup_date;//报名开始
    public String signup_date_end;//报名结束
    public String game_date;//比赛日期
    public String effective_time;//报名有效时间
    public String game_address;
    /**
     * Coordinates default to the text "0" rather than null.
     */
    public String lat = "0";//纬度
    public String lng = "0";//经度
    public String game_small_pic;
    public String game_title;
    public String live_state_name;
    public String game_area_name;
    public ArrayList<SimpleBean> organizational = new ArrayList<>();
    public ArrayList<SimpleBean> rule = new ArrayList<>();
    public int tab_pos = 0;//与android tab数组不匹配的中间状态
    public ArrayList<SimpleBean> menu_datas = new ArrayList<>();

    public String getShowEnterTime(){
        // Both ends use the same date_ymdhm_point pattern and pass through DateUtil.formatWithZone
        // before being placed into the date_range template, start first.
        String format = QmddApplication.context.getString(R.string.date_ymdhm_point);
        return QmddApplication.context.getString(R.string.date_range,
                DateUtil.formatWithZone(signup_date, format),
                DateUtil.formatWithZone(signup_date_end, format));
    }

    public String getShowTime(){
        return game_date;
    }
}
