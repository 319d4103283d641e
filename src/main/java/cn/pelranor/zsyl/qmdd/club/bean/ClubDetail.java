/*
 * Holds the fields of one club's detail page as public values with no behaviour. The constructor
 * starts type_array, show_array and project_array as empty lists, while map stays null until
 * something assigns it. Defaults mark unset values: club_type_id starts at -1, and is_subscribe,
 * show_concat and show_phone start at 0.
 */
package cn.pelranor.zsyl.qmdd.club.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ClubDetail {
    public String club_logo;
    public String club_name;
    public String club_id;
    public String area;
    public String club_project_none;
    public String club_type;
    public String qualification_pics;
    public String phone;
    public String concat;
    public String address;
    public String member_join;
    public String project_json;
    public int is_subscribe = 0;
    public int subscribes;
    public String intro_url;
    public int share_type;
    public int report_type;
    public String share_content;
    public int service_pos;
    public String join_time;
    public String latitude;
    public String Longitude;
    public String show_type;
    public int from_gfid;

    public String club_show_type;
    public int old_type_pos;
    public int in_pos;
    public int in_project_id;
    public String in_service_id;
    public String show_project_id;
    public String show_project;
    public String service_id;
    public String setting_name;
    public String intro_none;
    public String intro_fragment;
    public String chat_id;
    public String filter_json;

    public int club_type_id = -1;
    public String club_area_show;
    public int show_concat = 0;
    public int show_phone = 0;

    public ArrayList<ClubDetailShow> type_array;
    public ArrayList<ClubDetailShow> show_array;
    public ArrayList<SimpleBean> project_array;
    public HashMap<String, String> map;

    public ClubDetail() {
        this.type_array = new ArrayList<>();
        this.show_array = new ArrayList<>();
        this.project_array = new ArrayList<>();
    }
}
