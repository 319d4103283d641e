/*
 * Holds one product entry: an int id and eleven string fields covering prices, stock, counts,
 * name, picture, class key, project link and beizhu. Each field has a plain getter and setter and
 * no validation.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

public class Mall_Product_Favorites {
    int id;
    /**
     * Prices are kept as text, so ordering them as strings misleads: "9" compares after "10". A
     * caller must parse them before comparing or computing.
     */
    String min_price;
    String max_price;
    /**
     * Counts such as stock, clicked and saled are also strings and are null until set, so a caller
     * parsing them must handle null and non-numeric text.
     */
    String inventory_total_num;
    String name;
    String clicked;
    String small_pic;
    String relation_project_name;
    String product_class_key;
    String beizhu;
    /**
     * The project id is a string even though the record id is an int, and nothing keeps it in step
     * with relation_project_name.
     */
    String relation_project_id;
    String saled;

    public String getBeizhu() {
        return beizhu;
    }

    public String getClicked() {
        return clicked;
    }

    public int getId() {
        return id;
    }

    public String getInventory_total_num() {
        return inventory_total_num;
    }

    public String getMax_price() {
        return max_price;
    }

    public String getMin_price() {
        return min_price;
    }

    public String getName() {
        return name;
    }

    public String getProduct_class_key() {
        return product_class_key;
    }

    public String getRelation_project_id() {
        return relation_project_id;
    }

    public String getRelation_project_name() {
        return relation_project_name;
    }

    public String getSaled() {
        return saled;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public void setClicked(String clicked) {
        this.clicked = clicked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInventory_total_num(String inventory_total_num) {
        this.inventory_total_num = inventory_total_num;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduct_class_key(String product_class_key) {
        this.product_class_key = product_class_key;
    }

    public void setRelation_project_id(String relation_project_id) {
        this.relation_project_id = relation_project_id;
    }

    public void setRelation_project_name(String relation_project_name) {
        this.relation_project_name = relation_project_name;
    }

    public void setSaled(String saled) {
        this.saled = saled;
    }

    public void setSmall_pic(String small_pic) {
        this.small_pic = small_pic;
    }
}
