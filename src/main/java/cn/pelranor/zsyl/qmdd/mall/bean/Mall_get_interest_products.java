/*
 * Holds one product record with an int id and thirty-six string fields. These cover class, root
 * and previous ids, name and three picture fields, discount, reshelve sell and inventory counts,
 * comments, sales, bean and profit ranges, display, state and recommended values, clicks,
 * supplier, postage, three JSON-named strings, price range, fixd_class_code, add time, project
 * link, beizhu, description and hot. Each has a plain getter and setter. Nothing is parsed,
 * converted or cross-checked, so every rule about the values rests with the code that fills and
 * reads them.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_get_interest_products {
    int id;
    String products_class_id;
    String name;
    /**
     * pictures, small_pic and hot_pic are three separate strings, and setting one leaves the
     * others untouched. A caller wanting a fallback picture must pick among them itself.
     */
    String pictures;
    String small_pic;
    String product_discount;
    /**
     * These three counts are separate strings that stay null until set, and a caller that needs
     * numbers must parse them; no relation among them is enforced.
     */
    String reshelves_sell_num;
    String reshelves_sell_none_num;
    String reshelves_inventory;
    String comment_num;
    String saled;
    /**
     * Bean and profit ranges come as max/min string pairs, declared max first; no setter checks
     * that the min stays at or below the max.
     */
    String max_reshelves_bean;
    String min_reshelves_bean;
    String max_profit;
    String min_profit;
    String hot_pic;
    String root_id;
    /**
     * display, state and recommended are strings rather than booleans or ints, so a caller
     * compares their text; null means the setter was never called.
     */
    String display;
    String state;
    String recommended;
    String clicked;
    String supplier_id;
    String supplier_name;
    String postage;
    /**
     * json_codes, json_class and json_attr hold raw text only. This class never parses them, so
     * malformed content passes through its setters unchanged.
     */
    String json_codes;
    String json_class;
    /**
     * Price bounds are strings; compared as text, "9" sorts after "10", so parse them before
     * ordering.
     */
    String min_price;
    String max_price;
    String fixd_class_code;
    String add_time;
    /**
     * previous_id and root_id are strings while id is an int, so linking records by id means
     * converting one side.
     */
    String previous_id;
    String json_attr;
    /**
     * The project id and the project name are set separately, and nothing keeps them matching.
     */
    String relation_project_id;
    String relation_project_name;
    String beizhu;
    String description;
    /**
     * hot is a string distinct from hot_pic; setting one does not touch the other.
     */
    String hot;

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
     * The only primitive getter; it returns 0 before setId rather than null.
     */
    public int getId() {
        return id;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setJson_attr(String json_attr) {
        this.json_attr = json_attr;
    }

    public void setJson_class(String json_class) {
        this.json_class = json_class;
    }

    /**
     * Stores the JSON text as given; an invalid string is only noticed by whatever code parses it
     * later.
     */
    public void setJson_codes(String json_codes) {
        this.json_codes = json_codes;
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

    /**
     * The supplier name is set apart from supplier_id, so the two can disagree.
     */
    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }
}
