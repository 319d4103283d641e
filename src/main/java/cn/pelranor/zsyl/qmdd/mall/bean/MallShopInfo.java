/*
 * Holds a club's shop page: its identity, subscription state, paging with page 1 and 20 per page
 * by default, the product list and the filter options. setFilter rebuilds filter from the
 * option_datas array of a JSON response.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallShopInfo {
    public int total;
    public ArrayList<FilterOptionInfo> filter;
    public String club_logo;
    public String club_name;
    public String club_id;
    public String club_type;
    public int is_subscribe,page,per_page;
    public int subscribes;
    public ArrayList<MallBean> datas;
    public MallShopInfo(){
        is_subscribe=0;
        page=1;
        per_page=20;
        datas=new ArrayList<>();
        filter=new ArrayList<>();
    }

    /**
     * Rebuilds filter from the response, so options from an earlier call never remain. The param
     * argument is not read here.
     */
    public void setFilter(JSONObject js, String param) {
        //设置筛选
        if (filter.size() > 0)
            filter.clear();
        JSONArray arr_data = JsonBeanUtil.getJsonArray(js, "option_datas");
        int len = arr_data.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj_data = JsonBeanUtil.getJsonObjectAt(arr_data, i);
            FilterOptionInfo option_data;
            option_data = new FilterOptionInfo();
            option_data.id = JsonBeanUtil.getString(obj_data, "option_id");
            option_data.name = JsonBeanUtil.getString(obj_data, "option_name");
            option_data.param_key = JsonBeanUtil.getString(obj_data, "param");
            // is_order is copied as an int; the other option fields are copied as strings.
            option_data.is_order = JsonBeanUtil.getInt(obj_data, "is_order");
            JSONArray arr_type = JsonBeanUtil.getJsonArray(obj_data, "type_datas");
            int len_type = arr_type.length();
            for (int j = 0; j < len_type; j++) {
                JSONObject obj_type = JsonBeanUtil.getJsonObjectAt(arr_type, j);
                SimpleBean bean = new SimpleBean();
                bean.id = JsonBeanUtil.getString(obj_type, "type_id");
                bean.name = JsonBeanUtil.getString(obj_type, "type_name");
                bean.content = JsonBeanUtil.getString(obj_type, "show_name");
                // Falls back to type_name when show_name is empty, for example type_name "A" with
                // show_name "" gives content "A".
                bean.content = bean.content.length() == 0 ? bean.name : bean.content;
                option_data.type_array.add(bean);
            }

            // The option's label becomes its first type's content, replacing option_name; an
            // option with no types keeps option_name.
            if (option_data.type_array.size() > 0) {
                option_data.name = option_data.type_array.get(0).content;
            }
            filter.add(option_data);
        }
    }

}
