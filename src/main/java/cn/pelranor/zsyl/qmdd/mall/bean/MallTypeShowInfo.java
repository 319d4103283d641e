/*
 * Holds a category list page: its code and name, the product list, paging with page 1 and 20 per
 * page by default, the filter options and the category option, which is kept apart in type_bean.
 * setFilter parses option_datas into FilterOptionInfo objects and fills state_map for the option
 * whose param key matches param. Option "1" uses the local project list. Option "2" is stored in
 * type_bean instead of being added to filter.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallTypeShowInfo {
    public String code, name;
    public int total;
    public ArrayList<FilterOptionInfo> filter;
    public FilterOptionInfo type_bean;
    public HashMap<String, String> state_map;
    public ArrayList<MallBean> datas;
    public int page, per_page;

    public MallTypeShowInfo() {
        page=1;
        per_page=20;
        datas = new ArrayList<>();
        filter = new ArrayList<>();
        state_map = new HashMap<>();
    }
    /**
     * filter is cleared and rebuilt on each call, but state_map keeps entries from earlier calls;
     * type_bean keeps its old value if the response has no option "2".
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
            option_data.is_order = JsonBeanUtil.getInt(obj_data, "is_order");
            if (option_data.id.equals("1")) {
                //项目筛选项使用本地项目列表
                option_data.showProject = 2;
                option_data.type_array = ProjectDb.getProjectList();
                if (option_data.type_array.size() > 0) {
                    // The first project's content becomes the option name when its id is "0",
                    // otherwise its own name; it is changed in place on the object returned by
                    // ProjectDb.
                    SimpleBean bean = option_data.type_array.get(0);
                    if (bean.id.equals("0")) {
                        bean.content = option_data.name;
                    } else {
                        bean.content = bean.name;
                    }
                }
            } else {
                    JSONArray arr_type = JsonBeanUtil.getJsonArray(obj_data, "type_datas");
                    int len_type = arr_type.length();
                    for (int j = 0; j < len_type; j++) {
                        JSONObject obj_type = JsonBeanUtil.getJsonObjectAt(arr_type, j);
                        SimpleBean bean = new SimpleBean();
                        bean.id = JsonBeanUtil.getString(obj_type, "type_id");
                        bean.name = JsonBeanUtil.getString(obj_type, "type_name");
                        bean.content = JsonBeanUtil.getString(obj_type, "show_name");
                        // An empty show_name falls back to type_name, for example type_name "A"
                        // with show_name "" gives content "A".
                        bean.content = bean.content.length() == 0 ? bean.name : bean.content;
                        option_data.type_array.add(bean);
                        // Type ids are stored unchanged; unlike MallTypeShow, no "0" id is
                        // replaced by code.
                        if (param != null && param.length() > 0 && option_data.param_key.equals(param))
                            state_map.put(bean.id, bean.name);
                }
            }

            // This runs before the split below, so type_bean also gets its first type's content as
            // its name.
            if (option_data.type_array.size() > 0) {
                option_data.name = option_data.type_array.get(0).content;
            }
            // If several options have id "2", the last one wins, and none of them is added to
            // filter.
            if (option_data.id.equals("2"))
                    type_bean = option_data;
                else
            filter.add(option_data);
        }

    }
}
