/*
 * Holds the detail of one bookable service as filled from outside, plus the booking screen's
 * working selection: the chosen date, site, time slots and conflict maps. SiteBean groups a site's
 * DateBean slots with the slots the user picked. DateBean.state() classifies each slot for display
 * and selection. Most collections start empty rather than null, so callers can iterate them at
 * once; map and DateBean.sel_conflict start null.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;

public class DdyDetailInfo {
    public String id;
    public String name;
    public String levelid;
    public String levelname;
    public String level_logo;
    public int collect_type = 1522;//收藏类型
    public String Longitude;
    public String latitude;
    public String phone;
    public String address;
    public String price;
    public String slide;
    public String describe_html;
    public String loge;
    public String nid;
    public String club_id;
    public String club_name;
    public int t_typeid = 0;//类别(定)
    public String t_typename;//类别名(定)
    public String t_stypename;//类别名(定)
    public int t_stypeid;//类别ID
    public String identity_num;//Id
    public String intro_url;//地址
    public String introduct_temp;//简章
    public String identity_type;//id
    public String identity_type_name;//type
    public String identity_title;//市
    public String project_id;//id
    public String project_name;//项目
    public String site_type_name;//场地
    public String site_envir_name;//环境类型
    public String site_name;//默认场地
    public String site_type_id;//场地类型Id
    public String site_envir;//场地环境
    public String start_date;//开始时间
    public String end_date;//结束时间
    public int order_type;//预约方式：1商家审核接单，2按时间自动接单，3日期开通预约确认，4多次预约
    public String order_type_name;
    public int report_type;//是否可以反馈1，不能0
    public int is_book_club = 0;
    public int is_subscribe = 0;
    public int share_type;//是否可以分享1(新时代：商家分享) 2(新时代)，不能0
    public String share_type_name;
    public String sel_max_notify;//字符
    public int sel_max = 4;
    public HashMap<String, String> map;//地址
    public HashMap<String, Integer> show_date_list = new HashMap<String, Integer>();
    public ArrayList<SDateBean> date_list = new ArrayList<SDateBean>();
    public ArrayList<SimpleBean> project_list = new ArrayList<SimpleBean>();
    public ArrayList<SimpleBean> stime_datas = new ArrayList<SimpleBean>();//时间段选择
    //--------------------------定------------------------------------------
    public ArrayList<SiteBean> site_list = new ArrayList<SiteBean>();
    public HashMap<String, SiteBean> site_map = new HashMap<String, SiteBean>();
    public boolean site_conflict = false;//有冲突
    public HashMap<String, SiteBean> site_co_map = new HashMap<String, SiteBean>();//有冲突的时间段
    public HashMap<String, Integer> stime_map = new HashMap<String, Integer>();//时间段选择
    public String sel_date = "";
    //-------------------------定-end------------------------------------------
    //-------------------------定---------------------------------------------
    public HashMap<String, ArrayList<SimpleBean>> site_type_array = new HashMap<String, ArrayList<SimpleBean>>();
    public ArrayList<SimpleBean> facility = new ArrayList<SimpleBean>();//设施
    public int sel_site_id = 0;//选择的场地
    public String sel_site_name = "";
    public ArrayList<SiteBean> site_datas = new ArrayList<SiteBean>();
    public ArrayList<SiteBean> datas = new ArrayList<DdyDetailInfo.SiteBean>();
    public int custom_gfid = 0;
    public int custom_weltetec = 0;
    public String custom_nick = "";

    /**
     * True only for category 1 with at least one site: t_typeid 1 with two sites gives true, while
     * t_typeid 1 with an empty site_list gives false.
     */
    public boolean showSiteName() {
        return t_typeid == 1 && site_list.size() > 0;
    }


    /**
     * A date entry that adds a show_data flag, false by default, to SimpleBean.
     */
    public static class SDateBean extends SimpleBean {
        public boolean show_data = false;
    }

    /**
     * A site with its full slot list in datas and the user's picks in sel_datas, both starting
     * empty; site_conflict_map holds conflicting sites under string keys.
     */
    public static class SiteBean extends SimpleBean {
        public String s_name_id;
        public String site_parent;
        public ArrayList<DateBean> datas = new ArrayList<DateBean>();
        public ArrayList<DateBean> sel_datas = new ArrayList<DateBean>();//选择的
        public HashMap<String, SiteBean> site_conflict_map = new HashMap<String, SiteBean>();//有冲突的时间段
    }


    /**
     * One time slot whose public fields are filled from outside; state() reads only s_timestar,
     * order_gfid, is_conflict, sel_conflict and id.
     */
    public static class DateBean {
        //id=在定时表得id,site_id=场地id, s_date=时间段,s_timestar=开始时间,s_timeend=结束时间, s_code=报名编号
        public String id, site_id, s_date, s_timename, s_timestar, s_timeend, s_code;
        public String s_name;
        public int order_gfid;
        public String order_name;
        public String order_account;
        public String order_date;
        public int is_conflict; //有冲突的时间段,
        public String info_id;//business_info id
        public String t_typeid;//business_info np_table
        public String list_id;//list_id,
        public String server_sourcer_id;//server_sourcer_id ,
        public String order_project_id;//order_project_id ,
        public HashMap<String, DateBean> sel_conflict; //冲突的
        public String order_project_name;//order_project_name ,
        public String sel_show_str;//sel_show_str
        public String sale_price;

        public int pos = -1; //自己的位置
        //order_gfid > 0 自己订的

        public int state() {

            // The checks run in a fixed order and the first hit wins, so an expired slot reports 2
            // even when the user booked it or it conflicts. A slot with an empty or null start
            // time skips the expiry test.
            if (FormatUtils.nullToEmpty(s_timestar).length() > 0) {
                // A timeDifference result of exactly 0 already counts as expired.
                if (DateTimeUtils.timeDifference(null, s_timestar) <= 0) {
                    return 2;//过期不能购买
                }
            }
            if (order_gfid > 0) {
                return 3;//自己订的
            }
            if (is_conflict > 0) {
                return 4;//有冲突的时间段
            }
            // A non-null but empty sel_conflict map does not count as a conflict.
            if (sel_conflict != null && sel_conflict.size() > 0) {
                return 6;//冲突
            }
            // Only a slot with a non-empty id can reach 1; a slot without an id falls through to
            // 5.
            if (FormatUtils.nullToEmpty(id).length() > 0) {
                return 1;//可以变成选择
            }
            return 5;//空时间

        }

    }
}
