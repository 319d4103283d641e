/*
 * Holds subscription-category state that other views share: lists of SubscribeBean for default,
 * selectable, configured, browsing and preset categories, the current and previous category
 * position, paging values, the loaded DatasInfo lists, and a map of SubscribeView keyed by page
 * id. All fields are public and mutable, and the class has no methods, so callers read and write
 * them directly.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.activity.SubscribeView;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeInfo {
    // 默认显示信息分类
    public ArrayList<SubscribeBean> def_array = new ArrayList<>();
    // 可选的资讯分类
    public ArrayList<SubscribeBean> menu_array = new ArrayList<>();
    // 已经设置的信息分类
    public ArrayList<SubscribeBean> set_array = new ArrayList<>();
    // 浏览中的信息分类
    public ArrayList<SubscribeBean> show_array = new ArrayList<>();
    // 预设的信息分类
    public ArrayList<SubscribeBean> preset_array = new ArrayList<>();
    // 原来的信息分类位置
    public int old_type_pos;
    // 当前的资讯类型位置
    public int type_pos = 0;
    // 设置名称
    public String setting_name;
    // 推荐新闻的分类名
    public String recommen_name;
    // 设置默认推送
    public String setting_noitfy;
    public String sector_id;
    // 显示的信息总数
    public int total;
    // 最低显示3条信息
    public int min_show_num = 3;
    // 每页显示条数
    public final int per_page = 20;
    /**
     * Starts at 1, so page counting is one-based.
     */
    public int page = 1;
    public ArrayList<DatasInfo> infor_array = new ArrayList<>();
    public ArrayList<DatasInfo> recommend_datas = new ArrayList<>();
    //<页面id,页面>
    public HashMap<String, SubscribeView> view_map = new HashMap<>();
}
