/*
 * Plain data holder for one mall product's details: one int id and thirty-eight String fields,
 * each with a getter and a setter that read or replace it with no checks or conversion. Prices,
 * postage, profits, counts and times are all kept as text, so any arithmetic or comparison is left
 * to the caller, who must parse them and allow for null. Nothing sets defaults, so every String
 * field is null and id is 0 until its setter assigns it.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

/**
 * The fields are package-private, so classes in the same package can read and write them directly
 * without going through the setters.
 */
public class Mall_get_product_detail {
        /**
         * The only primitive field: it reads 0 before setId is called, so a product id of 0 looks
         * the same as an id that was never set.
         */
        int id;//商品ID
        String name;//商品名称
        String products_class_id;//商品分类ID
        String root_id;//根分类ID
        /**
         * Both price bounds are text and are never compared here, so nothing in this class keeps
         * min_price at or below max_price.
         */
        String max_price;//最高价格
        String min_price;//最低价格
        String postage;//邮费
        /**
         * Flags such as display, recommended and hot are Strings rather than booleans, so the
         * values they hold depend entirely on whoever fills the bean.
         */
        String display;//是否显示
        String pictures;//图片
        String recommended;//推荐
        String hot;//热销
        String small_pic;//缩略图片
        String hot_pic;//热销图片
        String description;//商品介绍
        /**
         * The three json_ fields hold raw text only; nothing in this class parses them, so
         * malformed content only shows up in code that decodes it.
         */
        String json_attr;//商品属性
        String json_class;//规格分类
        String json_codes;//规格分类编号
        /**
         * The profit bounds are stored like the price bounds, as unchecked text, and need parsing
         * before any use as numbers.
         */
        String min_profit;//最小赚
        String max_profit;//最大赚
        String saled;//销售量
        String product_discount;//商品折扣
        String supplier_id;//供应商ID
        String supplier_name;//供应商名
        String max_reshelves_bean;//重新上架奖励最大值
        String min_reshelves_bean;//重新上架奖励最小值
        /**
         * Stored as text with no date parsing, so its format is whatever the source supplied.
         */
        String add_time;//上架时间
        String is_favorites;//是否收藏
        String comment_num;//评论数
        String clicked;//点击量
        String relation_project_id;//关联项目ID
        String relation_project_name;//关联项目名
        String state;//商品状态
        /**
         * These three reshelves values are carried as unparsed Strings, read and written only
         * through their getters and setters or package access.
         */
        String reshelves_sell_num;
        String reshelves_sell_none_num;
        String reshelves_inventory;
        String fixd_class_code;//固定规格编号
        /**
         * previous_id is a String while id is an int, so comparing the two needs a conversion by
         * the caller, and a null previous_id must be handled first.
         */
        String previous_id;
        /**
         * Although it holds a percentage, it is stored as text and has to be parsed before any
         * calculation.
         */
        String market_price_percent;
        String beizhu;//备注

    /**
     * Each getter returns the stored value as is, with no copy and no default, so an unset field
     * comes back as null.
     */
    public String getAdd_time() {
        return add_time;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public String getClicked() {
        return clicked;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay() {
        return display;
    }

    public String getFixd_class_code() {
        return fixd_class_code;
    }

    public String getHot() {
        return hot;
    }

    public String getHot_pic() {
        return hot_pic;
    }

    /**
     * Returns the primitive id, so it never yields null; an unset id comes back as 0.
     */
    public int getId() {
        return id;
    }

    public String getIs_favorites() {
        return is_favorites;
    }

    public String getJson_attr() {
        return json_attr;
    }

    public String getJson_class() {
        return json_class;
    }

    public String getJson_codes() {
        return json_codes;
    }

    public String getMarket_price_percent() {
        return market_price_percent;
    }

    public String getMax_price() {
        return max_price;
    }

    public String getMax_profit() {
        return max_profit;
    }

    public String getMax_reshelves_bean() {
        return max_reshelves_bean;
    }

    public String getMin_price() {
        return min_price;
    }

    public String getMin_profit() {
        return min_profit;
    }

    public String getMin_reshelves_bean() {
        return min_reshelves_bean;
    }

    public String getName() {
        return name;
    }

    public String getPictures() {
        return pictures;
    }

    public String getPostage() {
        return postage;
    }

    public String getPrevious_id() {
        return previous_id;
    }

    public String getProduct_discount() {
        return product_discount;
    }

    public String getProducts_class_id() {
        return products_class_id;
    }

    public String getRecommended() {
        return recommended;
    }

    public String getRelation_project_id() {
        return relation_project_id;
    }

    public String getRelation_project_name() {
        return relation_project_name;
    }

    public String getReshelves_inventory() {
        return reshelves_inventory;
    }

    public String getReshelves_sell_none_num() {
        return reshelves_sell_none_num;
    }

    public String getReshelves_sell_num() {
        return reshelves_sell_num;
    }

    public String getRoot_id() {
        return root_id;
    }

    public String getSaled() {
        return saled;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getState() {
        return state;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    /**
     * Each setter stores exactly what it is given, null or empty included, with no trimming or
     * validation.
     */
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public void setClicked(String clicked) {
        this.clicked = clicked;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setFixd_class_code(String fixd_class_code) {
        this.fixd_class_code = fixd_class_code;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setHot_pic(String hot_pic) {
        this.hot_pic = hot_pic;
    }

    /**
     * Accepts any int, including 0 and negatives, without checks.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIs_favorites(String is_favorites) {
        this.is_favorites = is_favorites;
    }

    public void setJson_attr(String json_attr) {
        this.json_attr = json_attr;
    }

    public void setJson_class(String json_class) {
        this.json_class = json_class;
    }

    public void setJson_codes(String json_codes) {
        this.json_codes = json_codes;
    }

    public void setMarket_price_percent(String market_price_percent) {
        this.market_price_percent = market_price_percent;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public void setMax_profit(String max_profit) {
        this.max_profit = max_profit;
    }

    public void setMax_reshelves_bean(String max_reshelves_bean) {
        this.max_reshelves_bean = max_reshelves_bean;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public void setMin_profit(String min_profit) {
        this.min_profit = min_profit;
    }

    public void setMin_reshelves_bean(String min_reshelves_bean) {
        this.min_reshelves_bean = min_reshelves_bean;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public void setPrevious_id(String previous_id) {
        this.previous_id = previous_id;
    }

    public void setProduct_discount(String product_discount) {
        this.product_discount = product_discount;
    }

    public void setProducts_class_id(String products_class_id) {
        this.products_class_id = products_class_id;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }

    public void setRelation_project_id(String relation_project_id) {
        this.relation_project_id = relation_project_id;
    }

    public void setRelation_project_name(String relation_project_name) {
        this.relation_project_name = relation_project_name;
    }

    public void setReshelves_inventory(String reshelves_inventory) {
        this.reshelves_inventory = reshelves_inventory;
    }

    public void setReshelves_sell_none_num(String reshelves_sell_none_num) {
        this.reshelves_sell_none_num = reshelves_sell_none_num;
    }

    public void setReshelves_sell_num(String reshelves_sell_num) {
        this.reshelves_sell_num = reshelves_sell_num;
    }

    public void setRoot_id(String root_id) {
        this.root_id = root_id;
    }

    public void setSaled(String saled) {
        this.saled = saled;
    }

    public void setSmall_pic(String small_pic) {
        this.small_pic = small_pic;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }
}
