/*
 * Most members are plain getters and setters over private and package-private fields. Setters
 * replace list references outright, so a caller holding the old list no longer sees this bean's
 * data. buy_array, post_array, attr_array and json_attr start as empty lists, while product_scroll
 * stays null until setProduct_scroll is called. getVipTableData is the only method with logic, and
 * it guards its index into json_attr.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import cn.pelranor.zsyl.qmdd.bean.MallTypeInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;
import cn.pelranor.zsyl.qmdd.mall.bean.MallGoodsTypePostInfo;

import java.util.ArrayList;

/**
 * Member mall product detail. It holds product fields, buy and post options, parameter rows, and
 * one SydeNexParamBean per spec in json_attr, whose price rows feed getVipTableData.
 */
public class SydeNexBean {
    private String code; // 商品编号
    private String club_id; // 商品所在圈子id
    private String name; // 商品名称
    private String club_name; // 商品所在圈子名称
    private String id; // 商品id
    private String sale_beans;
    private int beans;
    private int collect_num; // 收藏人数
    private int level; // 会员级别
    private String level_name; // 会员级别名称
    private String min_profit; // 最低分润
    private String max_profit; // 最高分润
    private String min_sale_price; // 最低售价
    private String max_sale_price; // 最高售价
    private String unit; // 单元
    private String supplier; // 供应商
    private int is_favorites; // 是否收藏 0 为未收藏 1 为收藏
    private String description; // 商品简介
    private String product_ICO; // 商品图片缩略图 无图为""
    /**
     * Has no initialiser, so getProduct_scroll returns null until a list is set.
     */
    private ArrayList<String> product_scroll; // 轮播图片
    private String chat_id; // 商品所属圈子环信id
    private String project_id; // 专业id
    private String project_name; // 专业
    /**
     * buy_array, post_array and attr_array have no access modifier, so classes in this package can
     * reach them without the getters.
     */
    ArrayList<MallTypeInfo> buy_array = new ArrayList<MallTypeInfo>();
    // 服务详情---数据值是宝贝id和宝贝名称
    ArrayList<MallGoodsTypePostInfo> post_array = new ArrayList<MallGoodsTypePostInfo>();
    // 商品参数解析
    ArrayList<SimpleParam> attr_array = new ArrayList<SimpleParam>();
    // 商品信息解析
    private ArrayList<SydeNexParamBean> json_attr = new ArrayList<SydeNexParamBean>();
    /**
     * Returns the field itself, so changes made through the result change this bean's list; the
     * other list getters behave the same way.
     */
    public ArrayList<SimpleParam> getAttr_array() {
        return attr_array;
    }

    public int getBeans() {
        return beans;
    }

    public ArrayList<MallTypeInfo> getBuy_array() {
        return buy_array;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getClub_id() {
        return club_id;
    }

    public String getClub_name() {
        return club_name;
    }

    public String getCode() {
        return code;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getIs_favorites() {
        return is_favorites;
    }

    /**
     * Returns the live list that getVipTableData indexes into, so adding or removing specs here
     * changes which positions are valid.
     */
    public ArrayList<SydeNexParamBean> getJson_attr() {
        return json_attr;
    }

    public int getLevel() {
        return level;
    }

    public String getLevel_name() {
        return level_name;
    }

    public String getMax_profit() {
        return max_profit;
    }

    public String getMax_sale_price() {
        return max_sale_price;
    }

    public String getMin_profit() {
        return min_profit;
    }

    public String getMin_sale_price() {
        return min_sale_price;
    }


    public String getName() {
        return name;
    }

    public ArrayList<MallGoodsTypePostInfo> getPost_array() {
        return post_array;
    }
    public String getProduct_ICO() {
        return product_ICO;
    }

    public ArrayList<String> getProduct_scroll() {
        return product_scroll;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getSale_beans() {
        return sale_beans;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getUnit() {
        return unit;
    }
    /**
     * For pos in [0, size) this returns that spec's price_data reference, so edits to it change
     * the spec; any other pos, including every pos when json_attr is empty, gets a fresh empty
     * list that is not stored. With three specs, pos 2 returns the third spec's table, while pos 3
     * or -1 returns a new empty list.
     */
    public ArrayList<SydeNexPriceBean> getVipTableData(int pos){
        if(pos>=0&&pos<json_attr.size()){
            return json_attr.get(pos).getPrice_data();
        }
        // A new list on every miss, so adding to it has no effect on this bean.
        return new ArrayList<SydeNexPriceBean>();
    }

    public void setAttr_array(ArrayList<SimpleParam> attr_array) {
        this.attr_array = attr_array;
    }

    public void setBeans(int beans) {
        this.beans = beans;
    }

    /**
     * Replaces the reference; the same holds for setPost_array and setAttr_array.
     */
    public void setBuy_array(ArrayList<MallTypeInfo> buy_array) {
        this.buy_array = buy_array;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setIs_favorites(int is_favorites) {
        this.is_favorites = is_favorites;
    }

    /**
     * After this call getVipTableData indexes into the list passed in, and its size sets the valid
     * range of pos.
     */
    public void setJson_attr(ArrayList<SydeNexParamBean> json_attr) {
        this.json_attr = json_attr;
    }
    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public void setMax_profit(String max_profit) {
        this.max_profit = max_profit;
    }

    public void setMax_sale_price(String max_sale_price) {
        this.max_sale_price = max_sale_price;
    }

    public void setMin_profit(String min_profit) {
        this.min_profit = min_profit;
    }

    public void setMin_sale_price(String min_sale_price) {
        this.min_sale_price = min_sale_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPost_array(ArrayList<MallGoodsTypePostInfo> post_array) {
        this.post_array = post_array;
    }

    public void setProduct_ICO(String product_ICO) {
        this.product_ICO = product_ICO;
    }

    public void setProduct_scroll(ArrayList<String> product_scroll) {
        this.product_scroll = product_scroll;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setSale_beans(String sale_beans) {
        this.sale_beans = sale_beans;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
}
