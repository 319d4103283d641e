/*
 * Carries the state of one mall product search: the keyword, category, brand and project ids, the
 * price range, the stock filter, label and attribute filters, the paging counters and the result
 * list. The fields are package-private and are read and written through getters and setters. The
 * list setters replace the stored reference, and the list getters return the live list, so a
 * caller that changes a returned list changes this object. Numeric filters start at 0 and in_stock
 * at 1; type_key, mall_attr_json, lable_id, region and region_str start empty; key and search_json
 * stay null until set.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;

import java.util.ArrayList;
import java.util.HashMap;

public class MallSearchInfo {
    int total = 0, page = 0, type_id = 0, brand_id = 0,
            project_id = 0, price_area = 0, min_price = 0, max_price = 0;
    public String region = "", region_str = "";
    String key, type_key = "", search_json;
    String mall_attr_json = "";
    /**
     * The only numeric filter that starts at 1; the others start at 0.
     */
    int in_stock = 1;
    String lable_id = "";
    ArrayList<String> type_datas;
    ArrayList<ClubProject> lable_list;
    ArrayList<BaseTypeInforBean> mall_attr;
    /**
     * Maps a position to the value chosen there; setSel_array writes it and getSel_array reads it.
     */
    HashMap<Integer, String> sel_array;
    ArrayList<ItemNews> list;


    /**
     * Returns the live result list; after setList it is whatever list was passed in.
     */
    public ArrayList<ItemNews> getList() {
        return list;
    }

    public MallSearchInfo() {
        type_datas = new ArrayList<>();
        lable_list = new ArrayList<>();
        mall_attr = new ArrayList<>();
        sel_array = new HashMap<>();
        list = new ArrayList<>();
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getType_id() {
        return type_id;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getMin_price() {
        return min_price;
    }

    public int getMax_price() {
        return max_price;
    }

    public int getPrice_area() {
        return price_area;
    }

    public String getKey() {
        return key;
    }

    public int getIn_stock() {
        return in_stock;
    }

    public String getType_key() {
        return type_key;
    }

    public String getSearch_json() {
        return search_json;
    }

    public String getMall_attr_json() {
        return mall_attr_json;
    }

    public ArrayList<BaseTypeInforBean> getMall_attr() {
        return mall_attr;
    }

    public ArrayList<String> getType_datas() {
        return type_datas;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Stores the given current page in page, which getPage returns; total is kept separately
     * through setTotal.
     */
    public void setPage(int current_page) {
        this.page = current_page;
    }

    public ArrayList<ClubProject> getLable_list() {
        return lable_list;
    }

    public String getLable_id() {
        return lable_id;
    }

    public void setLable_id(String lable_id) {
        this.lable_id = lable_id;
    }

    /**
     * Replaces the label list reference only; lable_id keeps its value, so a selection stays even
     * if the new list does not contain it.
     */
    public void setLable_list(ArrayList<ClubProject> lable_list) {
        this.lable_list = lable_list;
    }

    public void setList(ArrayList<ItemNews> list) {
        this.list = list;
    }

    public void setType_datas(ArrayList<String> type_datas) {
        this.type_datas = type_datas;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setMin_price(int min_price) {
        this.min_price = min_price;
    }

    public void setMax_price(int max_price) {
        this.max_price = max_price;
    }

    public void setPrice_area(int price_area) {
        this.price_area = price_area;
    }

    public void setMall_attr(ArrayList<BaseTypeInforBean> mall_attr) {
        this.mall_attr = mall_attr;
    }

    public void setMall_attr_json(String mall_attr_json) {
        this.mall_attr_json = mall_attr_json;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIn_stock(int in_stock) {
        this.in_stock = in_stock;
    }

    public void setType_key(String type_key) {
        this.type_key = type_key;
    }

    public void setSearch_json(String search_json) {
        this.search_json = search_json;
    }

    /**
     * A later call with the same pos overwrites the earlier value; an int key is boxed to Integer
     * for the HashMap.
     */
    public void setSel_array(int pos, String value) {
        this.sel_array.put(pos, value);
    }

    /**
     * Returns null for a position that was never set.
     */
    public String getSel_array(int pos) {
        return this.sel_array.get(pos);
    }

}
