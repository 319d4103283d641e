/*
 * Holds a mall category page: its code, home flag, menus, adverts, product list, paging with page
 * 1 and 20 per page by default, and the filter options. setFilter builds filter from a response's
 * option_datas. It uses the local project list for option "1" and the current code for option "2".
 * state_map collects the id and name of each type under the option whose param key matches the
 * given param.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallTypeShow extends SimpleBean {
/**
 * Must be set before setFilter, because option "2" uses it both as its selected id and in place of
 * a type id of "0".
 */
public String code;
    public boolean is_home = false;
public int total;

    public ArrayList<FilterOptionInfo> filter;
    public HashMap<String, String> state_map;
    public ArrayList<HomeMenuBean> menu_datas;
    public ArrayList<AdInfo> adv_datas;
    public ArrayList<MallBean> datas;
    public int page, per_page;

    public MallTypeShow() {
        page=1;
        per_page=20;
        total=0;
        menu_datas = new ArrayList<>();
        adv_datas = new ArrayList<>();
        filter = new ArrayList<>();
        state_map = new HashMap<>();
        datas = new ArrayList<>();
    }



    /**
     * filter is cleared and rebuilt, but state_map is not cleared here, so entries from earlier
     * calls stay unless overwritten by the same id.
     */
    public void setFilter(JSONObject js, String param) {
        //设置过滤条件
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
                option_data.showProject = 1;
                // The type list comes from ProjectDb instead of the response, so any type_datas on
                // this option are ignored.
                option_data.type_array = ProjectDb.getProjectList();
                option_data.setProjectLetter();
                // The first project gets its content set in place: the option's own name if its id
                // is "0", otherwise the project's name.
                if (option_data.type_array.size() > 0) {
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
                    bean.content = bean.content.length() == 0 ? bean.name : bean.content;
                    option_data.type_array.add(bean);
                    //选项2中id为0的类型改用当前code
                    if (option_data.id.equals("2") && bean.id.equals("0"))
                        bean.id = code;
                    // Adds an entry only when param is non-empty and equals this option's param
                    // key; for option "2" the key is the id after the code substitution.
                    if (param != null && param.length() > 0 && option_data.param_key.equals(param))
                        state_map.put(bean.id, bean.name);
                }
                // Option "2" starts with the current code selected.
                if (option_data.id.equals("2")) {
                    option_data.sel_id = code;
                }
            }

            // Whichever type comes first supplies the option's label, including the first project
            // for option "1".
            if (option_data.type_array.size() > 0) {
                option_data.name = option_data.type_array.get(0).content;
            }
            filter.add(option_data);
        }
    }
}
