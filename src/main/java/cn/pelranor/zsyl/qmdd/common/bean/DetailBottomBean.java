/*
 * Holds the statistics shown on a detail page's bottom bar and turns them into menu items.
 * setStatisticBean fills the counts from JSON. setBottomMenu, or else the shared
 * StatisticsUtil.bottom_menu entry for show_sector_id, supplies which items appear. getBottom_menu
 * then copies the current counts into those items. Counts are copied at the moment getBottom_menu
 * runs, so it must be called again after they change.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;
import app.text.TextHelper;

import org.json.JSONObject;

/**
 * 详情底部状态数据bean
 */
public class DetailBottomBean {

    public int show_sector_id;
    public ArrayList<StatisticsBean> bottom_menu = null;

    public int clicks_num;		//浏览量
    public int likes;			//点赞数
    public int liked;			//是否点赞
    public int subscribes;	//订阅数
    public int subscribed;	//是否订阅
    public int comment_num;	//评论数
    public int comment_type = 7;
    public int download_num;	//下载次数
    public int gfid;
    public int share_num;		//分享次数
    public String club_logo;
    public String gf_name;
    public String gf_icon;
    public String share_type;
    public String news_time;

    public HashMap<String, String> map = new HashMap<String, String>();
    public String comment_close_notice;	//评论关闭提示
    public String share_content;
    public String club_name;
    public String report_type;			//举报类型
    public String club_id;
    public int open_comments;			//是否可以评论

    private void setStatisticsBean(StatisticsBean bean){
        // Matches the item id to the count it shows. Ids 183 and 188 both show clicks_num, only
        // the like and subscribe items also set sel, and any other id is left unchanged.
        switch (bean.id){
            case 184://点赞
                bean.clicks_num = likes;
                bean.sel = liked;
                break;
            case 185://分享
                bean.clicks_num = share_num;
                break;
            case 186://评论
                bean.clicks_num = comment_num;
                break;
            case 183://浏览
                bean.clicks_num = clicks_num;
                break;
            case 187://订阅
                bean.clicks_num = subscribes;
                bean.sel = subscribed;
                break;
            case 189://下载
                bean.clicks_num = download_num;
                break;
            case 188://浏览量
                bean.clicks_num = clicks_num;
                break;
        }
    }

    //获取底部配置参数的数据，将点赞等统计数填入底部菜单项
    public ArrayList<StatisticsBean> getBottom_menu(){
        // Returns null only when this bean has no list of its own and the shared configuration has
        // none for show_sector_id.
        if(StatisticsUtil.bottom_menu.get(show_sector_id) == null && bottom_menu == null) return null;

        if(bottom_menu != null){
            // An existing list, whether from setBottomMenu or an earlier call, is refreshed in
            // place rather than rebuilt.
            for(StatisticsBean bean:bottom_menu){
                setStatisticsBean(bean);
            }
        }else{
            // Builds new beans that carry only the id from the shared configuration, so the shared
            // items are never written to. The list is kept, and later calls take the branch above.
            bottom_menu = new ArrayList<>();
            for(StatisticsBean bean:StatisticsUtil.bottom_menu.get(show_sector_id)){
                StatisticsBean sbean = new StatisticsBean();
                sbean.id = bean.id;
                setStatisticsBean(sbean);
                bottom_menu.add(sbean);
            }
        }
        return bottom_menu;
    }

    //按逗号分隔的id设置底部菜单
    public void setBottomMenu(String bottoms) {
        // For example, "183,186" gives two beans with ids 183 and 186, which have no counts until
        // getBottom_menu fills them.
        ArrayList<String> menus = TextHelper.splitToList(bottoms, ",", true);
        bottom_menu = new ArrayList<>();
        for(String menu:menus){
            StatisticsBean sbean = new StatisticsBean();
            sbean.id = FormatUtils.parseInt(menu);
            bottom_menu.add(sbean);
        }
    }

    //设置统计数
    public void setStatisticBean(JSONObject object){
        this.clicks_num = JsonBeanUtil.getInt(object, "clicked_num");//浏览量;
        this.share_num = JsonBeanUtil.getInt(object, "shared_num");//分享次数
        this.likes = JsonBeanUtil.getInt(object, "liked_num");//点赞次数
        this.subscribes = JsonBeanUtil.getInt(object, "subscribe_num");//订阅数
        this.comment_num = JsonBeanUtil.getInt(object, "comment_num");//评论数
        this.subscribed = JsonBeanUtil.getInt(object, "is_subscribe");//是否订阅
        this.liked = JsonBeanUtil.getInt(object, "is_liked");//是否点赞
    }
}
