/*
 * Holds one search result's display fields, such as name, logo, area, distance, price and level,
 * plus view_pos, which starts at 0, and several type ids.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

public class SearchAllItemBean {
    public String time;
    public String fans_num;
    public String name;
    public String level_name;
    public String area;
    public String distance;
    public String id;
    public int view_pos = 0; //视图位置
    public int total_count; //圈子板块

    public String logo;

    public int video_type;//跳转类型
    public String item_type_name; //项目名称
    public String type_name;
    public int type_id;
    public String service_code;//服务码，需要"美妆"跳转,"教程","品牌",9-11 直接返回标题跳转H5 -->
    public String item_type_id;
    public String price;
    public String level;
    public int state_id;
}
