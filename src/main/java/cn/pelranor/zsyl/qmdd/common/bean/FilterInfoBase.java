/*
 * Holds paging state and a flat list of filter options read from JSON. Each option has its own
 * type list, and no option refers to another.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterInfoBase {
	/**
	 * page starts at 1 with 20 per page, and total stays -1 until it is set.
	 */
	public int page = 1;
	public int per_page = 20;
	public int total = -1;
	public ArrayList<FilterOptionInfo> filter = new ArrayList<FilterOptionInfo>();
	
	//按option_datas生成筛选项，每项的类型来自type_datas
	public void setFilter(JSONObject content){
		// Clears earlier options so that each call rebuilds the list from content.
		if(filter.size() > 0) filter.clear();
		
		JSONArray option_array = JsonBeanUtil.getJsonArray(content, "option_datas");
		int cnt = option_array.length();
		for(int i = 0; i < cnt; i++){
			JSONObject obj = JsonBeanUtil.getJsonObjectAt(option_array , i);
			FilterOptionInfo fo = new FilterOptionInfo();
			fo.id = JsonBeanUtil.getString(obj, "option_id");
			fo.name = JsonBeanUtil.getString(obj, "option_name");
			fo.param_key = JsonBeanUtil.getString(obj, "param");
			fo.param_sel = JsonBeanUtil.getIntOrDefault(obj, "param_sel", -1);
			fo.is_order = JsonBeanUtil.getInt(obj, "is_order");
			
			JSONArray types_array = JsonBeanUtil.getJsonArray(obj, "type_datas");
			int tcnt = types_array.length();
			StringBuffer sb = new StringBuffer();
			String y0 = null;
			for(int j = 0; j < tcnt; j++){
				JSONObject obj2 = JsonBeanUtil.getJsonObjectAt(types_array, j);
				SimpleBean bean = new SimpleBean();
				bean.id = JsonBeanUtil.getString(obj2, "type_id");
				bean.name = JsonBeanUtil.getString(obj2, "type_name");
				bean.content = JsonBeanUtil.getString(obj2, "show_name");
				bean.content = bean.content.length() == 0 ? bean.name : bean.content;
				fo.type_array.add(bean);
				
				if(fo.id.equals("1")){		//项目时，读取首字母并记录不重复的首字母
					bean.time = JsonBeanUtil.getString(obj2, "initial");
					// Consecutive equal initials are written once, so initials A, A, B give
					// project_letters "A,B".
					if(y0 == null || !y0.equals(bean.time)){
						if(sb.length() > 0) sb.append(",");
						sb.append(bean.time);
					}
					y0 = bean.time;
				}
			}
			if(fo.id.equals("1")){
				fo.project_letters = sb.toString();
			}
			// The first type is selected, and its display content becomes the option label.
			if(fo.type_array.size() > 0){
				fo.sel_id = fo.type_array.get(0).id;
				fo.name = fo.type_array.get(0).content;
			}
			filter.add(fo);
		}
	}
}
