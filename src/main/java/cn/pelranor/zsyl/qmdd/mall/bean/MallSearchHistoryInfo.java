/*
 * Holds one mall search history context: the category, brand and club ids, the keyword, which
 * starts empty, and the saved entries in datas.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import java.util.ArrayList;

public class MallSearchHistoryInfo {
    public String type_code;
    public String brand_id;
    public String club_id;
    public String keyword;
    public ArrayList<String> datas;

    public MallSearchHistoryInfo() {
        keyword = "";
        datas = new ArrayList<>();
    }

    /**
     * Joins type_code and brand_id with a dash, for example "3" and "7" give "3-7"; a null
     * type_code throws, and a null brand_id appends "null".
     */
    public String getNtype() {
        StringBuilder showBuilder = new StringBuilder(type_code).append("-");
        showBuilder.append(brand_id);
        return showBuilder.toString();
    }

}
