/*
 * Carries one goods line of an order, storing and returning each value as is, with no checks or
 * conversions. Three ints are public fields with no accessors, and the rest are private with
 * getters and setters. Unlike the profile and shelves beans, the string fields start as null, so
 * readers must expect null for anything not filled. InventoryCheckThread reads goods_id and num
 * from it to build the check_inventory request.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

/**
 * One goods line of an order: product, chosen attributes, price, beans, count and its return state.
 */
public class MallOrderDetailGoodsInfo {
    /**
     * These three are read and written directly, for example item.order_source, since they have no
     * getters or setters.
     */
    public int order_source;
    public int sale_show_id;
    public int project_id;
    /**
     * goods_id, goods_data_id and data_id are three separate ids kept side by side, and none is
     * derived from another here.
     */
    private String goods_id;
    private String goods_data_id;
    private String data_id;
    private String code;
    private String goods_name;
    private String pic;
    private String param;
    /**
     * price and beans are strings, so no rounding or arithmetic happens in this class.
     */
    private String price;
    /**
     * num is text and goes into goods_json unchanged, so the server gets whatever string was
     * stored, for example 2.
     */
    private String num;
    private String beans;
    private String post;
    private String unit;
    private int buy_way;
    private int lh_use;
    /**
     * is_return and if_return are separate ints with their own setters, and this class does not
     * tie one to the other.
     */
    private int is_return;
    private int if_return;
    /**
     * return_order_num and return_num stay null until they are set.
     */
    private String return_order_num;
    private String return_num;
    private String project_name;
    /**
     * supplier_id is a string, while project_id above is a public int.
     */
    private String supplier_id;
    private String supplier_name;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_data_id() {
        return goods_data_id;
    }

    public void setGoods_data_id(String goods_data_id) {
        this.goods_data_id = goods_data_id;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getBeans() {
        return beans;
    }

    public void setBeans(String beans) {
        this.beans = beans;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getBuy_way() {
        return buy_way;
    }

    public void setBuy_way(int buy_way) {
        this.buy_way = buy_way;
    }

    public int getLh_use() {
        return lh_use;
    }

    public void setLh_use(int lh_use) {
        this.lh_use = lh_use;
    }

    public int getIs_return() {
        return is_return;
    }

    public void setIs_return(int is_return) {
        this.is_return = is_return;
    }

    public int getIf_return() {
        return if_return;
    }

    public void setIf_return(int if_return) {
        this.if_return = if_return;
    }

    public String getReturn_order_num() {
        return return_order_num;
    }

    public void setReturn_order_num(String return_order_num) {
        this.return_order_num = return_order_num;
    }

    public String getReturn_num() {
        return return_num;
    }

    public void setReturn_num(String return_num) {
        this.return_num = return_num;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }
}
