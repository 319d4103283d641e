/*
 * Holds a page of club application rows plus filter options parsed from JSON. setFilter rebuilds
 * the filter list from "option_datas" and gives each option its type entries. When an option's
 * param_sel points at an earlier option, it also groups its hyphenated type ids under their
 * leading part in type_map.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业申请页面筛选数据
 */
public class ClubSListInfo {
    public int per_page = 20;
    public int page = 1;
    public int total;
    public ArrayList<ClubSListBean> datas = new ArrayList<ClubSListBean>();
    public ArrayList<FilterOptionInfo> filter =new ArrayList<FilterOptionInfo>();

    /**
     * The list is cleared first, so a repeated call replaces the options rather than appending to
     * them.
     */
    public void setFilter(JSONObject jsonFilter) {
        FilterOptionInfo filterObject;
        if(filter.size()>0)
            filter.clear();
        JSONArray jsonOptionArray = JsonBeanUtil.getJsonArray(jsonFilter, "option_datas");// 获取选项集合
        int optionSize = jsonOptionArray.length();
        for (int i = 0; i < optionSize; i++) {
            JSONObject jsonOption = JsonBeanUtil.getJsonObjectAt(jsonOptionArray, i);
            filterObject = new FilterOptionInfo();
            filterObject.id = JsonBeanUtil.getString(jsonOption, "option_id");
            filterObject.name = JsonBeanUtil.getString(jsonOption, "option_name");
            filterObject.param_key = JsonBeanUtil.getString(jsonOption, "param");
            // With no param_sel the value falls back to -1, which keeps stepInType false.
            filterObject.param_sel = JsonBeanUtil.getIntOrDefault(jsonOption,"param_sel",-1);
            filterObject.is_order=JsonBeanUtil.getInt(jsonOption,"is_order");
            // True only when param_sel indexes an option already added during this call, e.g. 0
            // for the second option; the first option never qualifies because filter is still
            // empty then.
            boolean stepInType =filterObject.param_sel>=0 && filterObject.param_sel<filter.size();
            SimpleBean typeBean_first = null;
            JSONArray jsontTypeArray = JsonBeanUtil.getJsonArray(jsonOption, "type_datas");
            int typeSize = jsontTypeArray.length();
            for (int j = 0; j < typeSize; j++) {
                JSONObject jsonType = JsonBeanUtil.getJsonObjectAt(jsontTypeArray, j);
                SimpleBean typeBean = new SimpleBean();
                typeBean.id = JsonBeanUtil.getString(jsonType, "type_id");
                typeBean.name = JsonBeanUtil.getString(jsonType, "type_name");
                typeBean.content = JsonBeanUtil.getString(jsonType, "show_name");
                typeBean.content=typeBean.content.length()==0?typeBean.name:typeBean.content;//兼容没有show_name的情况
                filterObject.type_array.add(typeBean);
                if(stepInType){
					ArrayList<String>ansList=TextHelper.splitToList(typeBean.id,"-",true);
					int ansCount=ansList.size();
					// A single-part id such as "5" is remembered as the head for the hyphenated
					// ids that follow it.
					if(ansCount==1){
						typeBean_first=typeBean;
					}else{
						String mainKey=ansList.get(0);
						// The first id seen for a main key creates its list seeded with the
						// remembered head, so "5", "5-1", "5-2" give type_map {"5": [5, 5-1,
						// 5-2]}; if no single-part id came before, the seed is null.
						if(!filterObject.type_map.containsKey(mainKey)){
							filterObject.type_map.put(mainKey,new ArrayList<SimpleBean>());
							filterObject.type_map.get(mainKey).add(typeBean_first);
						}
						filterObject.type_map.get(mainKey).add(typeBean);
					}
				}
            }
            // The first type becomes the default selection, and its display text replaces the
            // option name; an option with no types keeps option_name and gets no sel_id here.
            if (filterObject.type_array.size() > 0) {
                filterObject.sel_id = filterObject.type_array.get(0).id;
                filterObject.name = filterObject.type_array.get(0).content;
            }
            filter.add(filterObject);
        }

    }
}
