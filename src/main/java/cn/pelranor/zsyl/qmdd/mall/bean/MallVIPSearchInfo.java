/*
 * Bundles search fields (a keyword, page, type, brand, project, price area and bounds, label,
 * stock flag and JSON text) with a total and lists of results, labels, attributes and type
 * strings. The accessors do no cross-checks. getType_id alone routes its field through
 * FormatUtils.nullToEmpty, and sel_array is read and written one index at a time.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.personal.bean.VipDragonDetailBean;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;

public class MallVIPSearchInfo {
    /**
     * Starts at 0 and changes only through setTotal; nothing here ties it to the size of list.
     */
    int total=0;
    String key;//搜索关键字
    int page=0;
    /**
     * Left null until setType_id runs; getType_id passes it through FormatUtils.nullToEmpty and is
     * the only getter here that does not return its field as is.
     */
    String type_id;
    int brand_id=0;
    int project_id=0;
    int price_area=0;
    String type_key="";
    /**
     * Both bounds default to 0 and are stored independently; no setter checks that min_price stays
     * at or below max_price.
     */
    int max_price;
    int min_price;
    String mall_attr_json ="";
    /**
     * Defaults to 1, while the other int fields start at 0.
     */
    int in_stock = 1;
    /**
     * Left null, unlike mall_attr_json, type_key and lable_id, which start as empty strings.
     */
    String search_json;
    String lable_id = "";
    /**
     * These lists start empty rather than null, but their setters accept any reference, null
     * included. The getters hand back the same list, so changes a caller makes through a getter
     * show up here.
     */
    ArrayList<String>type_datas = new ArrayList<>();
    ArrayList<ClubProject>lable_list = new ArrayList<>();
    ArrayList<BaseTypeInforBean>mall_attr = new ArrayList<>();
    /**
     * Sparse map from an index to a string; indices need not be contiguous, and a repeated index
     * overwrites the earlier value.
     */
    HashMap<Integer,String> sel_array = new HashMap<>();
    ArrayList<VipDragonDetailBean> list = new ArrayList<>();

    public int getBrand_id() {
        return brand_id;
    }

    public int getIn_stock() {
        return in_stock;
    }

    public String getKey() {
        return key;
    }

    public String getLable_id() {
        return lable_id;
    }

    public ArrayList<ClubProject> getLable_list() {
        return lable_list;
    }

    public ArrayList<VipDragonDetailBean> getList() {
        return list;
    }

    public ArrayList<BaseTypeInforBean> getMall_attr() {
        return mall_attr;
    }

    public String getMall_attr_json() {
        return mall_attr_json;
    }

    public int getMax_price() {
        return max_price;
    }

    public int getMin_price() {
        return min_price;
    }

    public int getPage() {
        return page;
    }

    public int getPrice_area() {
        return price_area;
    }

    public int getProject_id() {
        return project_id;
    }

    public String getSearch_json() {
        return search_json;
    }

    /**
     * Returns null for an index never passed to setSel_array; for example, after setting 0 and 2,
     * index 1 gives null.
     */
    public String getSel_array(int index) {
        return sel_array.get(index);
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<String> getType_datas() {
        return type_datas;
    }

    public String getType_id() {
        return FormatUtils.nullToEmpty(type_id);
    }

    public String getType_key() {
        return type_key;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setIn_stock(int in_stock) {
        this.in_stock = in_stock;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLable_id(String lable_id) {
        this.lable_id = lable_id;
    }

    public void setLable_list(ArrayList<ClubProject> lable_list) {
        this.lable_list = lable_list;
    }

    public void setList(ArrayList<VipDragonDetailBean> list) {
        this.list = list;
    }

    public void setMall_attr(ArrayList<BaseTypeInforBean> mall_attr) {
        this.mall_attr = mall_attr;
    }

    public void setMall_attr_json(String mall_attr_json) {
        this.mall_attr_json = mall_attr_json;
    }

    public void setMax_price(int max_price) {
        this.max_price = max_price;
    }

    public void setMin_price(int min_price) {
        this.min_price = min_price;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPrice_area(int price_area) {
        this.price_area = price_area;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setSearch_json(String search_json) {
        this.search_json = search_json;
    }

    public void setSel_array(int index ,String value) {
        this.sel_array.put(index,value);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType_datas(ArrayList<String> type_datas) {
        this.type_datas = type_datas;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;

    }

    public void setType_key(String type_key) {
        this.type_key = type_key;
    }
}
