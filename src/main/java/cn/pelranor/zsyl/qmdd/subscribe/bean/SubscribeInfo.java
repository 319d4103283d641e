/*
 * Holds the state of a subscription screen: its text settings, several lists of SubscribeBean
 * columns (default, menu, personal settings, shown, preset), the selected type position, paging
 * state, content and recommended data lists, and a map from string keys to SubscribeListPage
 * views.
 */
package cn.pelranor.zsyl.qmdd.subscribe.bean;

import cn.pelranor.zsyl.qmdd.bean.DatasInfo;

import java.util.ArrayList;
import java.util.HashMap;

import subscribe.ui.SubscribeListPage;

public class SubscribeInfo {
    public String recommen_name;
    public String setting_content;
    public String setting_name;
    public String setting_noitfy;
    public String sector_id;
    public int total;

    public  int min_show_num = 3;
    public ArrayList<SubscribeBean> def_array = new ArrayList();
    public ArrayList<SubscribeBean> menu_array = new ArrayList();  // app菜单列表
    public ArrayList<SubscribeBean> set_array = new ArrayList();  //app 个人设置
    public ArrayList<SubscribeBean> show_array = new ArrayList(); // 显示栏目
    public ArrayList<SubscribeBean> preset_array = new ArrayList(); //预设栏目

    public int type_pos = 0;
    public int old_type_pos;
    public int page = 1;
    /**
     * An instance field here, unlike the static per_page in SubscribeBean; both are 20.
     */
    public final int per_page = 20;
    public ArrayList<DatasInfo> infor_array = new ArrayList();
    public ArrayList<DatasInfo> recommend_datas = new ArrayList();
    public HashMap<String,SubscribeListPage> view_map = new HashMap();
}
