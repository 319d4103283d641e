/*
 * Holds one home-page list entry as public fields that callers fill and read directly, with no
 * logic of its own. Numbers start at 0 and strings at null.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 首页的每个item的数据
 */
public class DatasInfo {
    public int is_live;
    public String club_name;
    public String news_id;
    public String logo;
    public String title;
    public String news_publish_time;
    public int news_child_type;
    public String tag_name;
    public String udate;
    public int t_typeid;
    public int is_member;
    public String fans_num;
    public String sign_total;
    public String project_name;
    public int if_del;
    public String club_type;
    public String level_name;
    public String level_logo;
    public int news_type;
    public String news_type_name;
    public String mall_type;
    // 关注的活动，前面显示为￥，下面显示结束截止时间
    public int subscribe;
    public String show_date;
    public int msg_num;
    public String club_area;
    public int project_id;
    /**
     * Starts as an empty list rather than null, so it can be iterated or appended to without a
     * check.
     */
    public ArrayList<SimpleBean> goods = new ArrayList<SimpleBean>();

}
