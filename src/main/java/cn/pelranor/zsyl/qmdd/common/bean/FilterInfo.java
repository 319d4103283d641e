/*
 * Builds a screen's filter options from JSON and links options whose choices depend on an earlier
 * option's selection. setFilter clears filter and param_selmap, derives letters from
 * project_array, and then passes each option to setFilterInfo in order with its index. Because of
 * that order, an option can refer only to options already in filter. setFilterInfo takes the
 * option's choices from project_array, a grouped type_map or a flat type_datas array, and then
 * applies any preselection from in_project_id or filter_json, both of which setFilter clears at
 * its end.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.text.FormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterInfo extends GfMenuBean {
	public String map_key;
	public String letters;
	public int in_project_id = 0;
	public ArrayList<SimpleBean> project_array = new ArrayList<SimpleBean>();
	public ArrayList<FilterOptionInfo> filter = new ArrayList<FilterOptionInfo>();
	public HashMap<String, String> state_map = new HashMap<String, String>();		//当map_key存在时，记录该参数的类型数据
	public HashMap<String, String> filter_json;	//用此筛选信息的选择进行匹配显示
	public HashMap<String, Integer> param_selmap = new HashMap<String, Integer>();//筛选项参数对应的位置
	public FilterOptionInfo game_type = null;
	
	public void setFilter(JSONObject content, String map_key){
		this.setFilter(content, "option_datas", map_key);
	}

	public void setFilterInfo(FilterOptionInfo fo, JSONObject obj, int pos){
		fo.id = JsonBeanUtil.getString(obj, "option_id");
		fo.name = JsonBeanUtil.getString(obj, "option_name");
		fo.option_show = JsonBeanUtil.getString(obj, "option_show");
		fo.param_key = JsonBeanUtil.getString(obj, "param");
		fo.param_sel = JsonBeanUtil.getIntOrDefault(obj, "param_sel", -1);
		// Records this option's index under its param name so that a later option can name it in
		// param_sel.
		if(pos >= 0) param_selmap.put(fo.param_key, pos);

		String param_sel = JsonBeanUtil.getString(obj, "param_sel");//param_sel不为正值时，按参数名在param_selmap中匹配选择项
		// A numeric param_sel of 0 or less is replaced by the index of the earlier option whose
		// param equals the string param_sel. For example, param_sel "area" with area at index 1
		// becomes 1.
		if(fo.param_sel <= 0 && !param_sel.isEmpty() && param_selmap.containsKey(param_sel)){
			fo.param_sel = param_selmap.get(param_sel);
		}
		fo.is_order = JsonBeanUtil.getInt(obj, "is_order");
		// Option id 1 shares project_array itself rather than a copy, so editing the first entry's
		// content below changes project_array too. A first entry with id 0 takes the option name,
		// and any other first entry takes its own name.
		if(fo.id.equals("1")){
			fo.showProject = 1;
			fo.type_array = project_array;
			fo.project_letters = letters;
			if(fo.type_array.size() > 0){
				SimpleBean sb0 = fo.type_array.get(0);
				if(sb0.id.equals("0")){
					sb0.content = fo.name;
				}else{
					sb0.content = sb0.name;
				}
			}
			// When in_project_id is positive, the first project whose parsed id equals it becomes
			// the selection.
			if(in_project_id > 0){
				int cnt = project_array.size();
				for(int i = 0; i < cnt; i++){
					SimpleBean bean = project_array.get(i);
					if(in_project_id == FormatUtils.parseInt(bean.id)){
						fo.sel_id = bean.id;
						fo.sel_name = bean.name;
						fo.sel_pos = i;
						break;
					}
				}
			}
		}else if(param_sel.equals("game_type")){
			JSONObject types_content = JsonBeanUtil.getJsonObject(obj, "type_map");
			ArrayList<SimpleBean> alltypes = new ArrayList<SimpleBean>();
			Iterator<String> it = types_content.keys();
			while(it.hasNext()){
				String key = it.next();
				JSONArray childs_array = JsonBeanUtil.getJsonArray(types_content, key);
				ArrayList<SimpleBean> childs = new ArrayList<SimpleBean>();
				int n = childs_array.length();
				for(int j = 0; j < n; j++){
					JSONObject son_job = JsonBeanUtil.getJsonObjectAt(childs_array, j);
					SimpleBean sb = new SimpleBean();
					sb.id = JsonBeanUtil.getString(son_job, "type_id");
					sb.name = JsonBeanUtil.getString(son_job, "type_name");
					sb.content = JsonBeanUtil.getString(son_job, "show_name");
					sb.content = sb.content.length() == 0 ? sb.name : sb.content;
					childs.add(sb);
					// For groups [a0,a1] and [b0,b1] in that key order, the combined list under
					// key 0 is [a0,a1,b1].
					if(j > 0 || alltypes.isEmpty()) alltypes.add(sb);//每组的第一项只在全部集合为空时加入
				}
				fo.type_map.put(key, childs);
			}
			fo.type_map.put("0", alltypes);
			// Shows the group keyed by the earlier option's current sel_id; a missing key leaves
			// type_array null until the guard below.
			fo.type_array = fo.type_map.get(filter.get(fo.param_sel).sel_id);
		}else if(fo.param_sel >= 0 && fo.param_sel < filter.size()){
			JSONObject types_content = JsonBeanUtil.getJsonObject(obj, "type_map");
			FilterOptionInfo pre_item = filter.get(fo.param_sel);
			for(SimpleBean item:pre_item.type_array){
				// Each parent type id is looked up under its own key first and falls back to
				// "type" plus the id; for id 5, that is key 5, and otherwise type5.
				JSONArray types_array = JsonBeanUtil.getJsonArray(types_content, "type" + item.id);
				if(!types_content.isNull(item.id)){
					types_array = JsonBeanUtil.getJsonArray(types_content, item.id);
				}
	 			ArrayList<SimpleBean> types = new ArrayList<SimpleBean>();
	 			int n = types_array.length();
	 			for(int i = 0; i < n; i++){
		 			JSONObject type_obj = JsonBeanUtil.getJsonObjectAt(types_array, i);
		 			SimpleBean bean = new SimpleBean();
		 			bean.id = JsonBeanUtil.getString(type_obj, "type_id");
		 			bean.name = JsonBeanUtil.getString(type_obj, "type_name");
		 			bean.content = JsonBeanUtil.getString(type_obj, "show_name");
		 			bean.content = bean.content.length() == 0 ? bean.name : bean.content;
		 			types.add(bean);
		 			// Only the option whose param equals map_key records its types, id to name, in
		 			// state_map; entries are added here but never removed.
		 			if(map_key != null && map_key.length() > 0){
		 				if(fo.param_key.equals(map_key)){
		 					state_map.put(bean.id, bean.name);
		 				}
		 			}
	 			}
	 			fo.type_map.put(item.id, types);
			}
			fo.type_array = fo.type_map.get(filter.get(fo.param_sel).sel_id);
		}else{//没有子集别的项
			JSONArray types_array = JsonBeanUtil.getJsonArray(obj, "type_datas");
			int n = types_array.length();
			for(int i = 0; i < n; i++){
		 		JSONObject type_obj = JsonBeanUtil.getJsonObjectAt(types_array, i);
		 		SimpleBean bean = new SimpleBean();
		 		bean.id = JsonBeanUtil.getString(type_obj, "type_id");
		 		bean.name = JsonBeanUtil.getString(type_obj, "type_name");
		 		bean.content = JsonBeanUtil.getString(type_obj, "show_name");
		 		bean.content = bean.content.length() == 0 ? bean.name : bean.content;
		 		fo.type_array.add(bean);
		 		if(map_key != null && map_key.length() > 0){
		 			if(fo.param_key.equals(map_key)){
		 				state_map.put(bean.id, bean.name);
		 			}
		 		}
			}
		}
		
		//按filter_json中该参数的值匹配选择项
		if(filter_json != null && filter_json.get(fo.param_key) != null && fo.type_array != null){
			int cnt = fo.type_array.size();
			for(int i = 0; i < cnt; i++){
				SimpleBean bean = fo.type_array.get(i);
				if(filter_json.get(fo.param_key).equals(bean.id)){
					fo.sel_pos = i;
					fo.sel_id = bean.id;
					fo.sel_name = bean.name;
					break;
				}
			}
		}
		// type_map.get yields null when no group matches, hence the empty list.
		if(fo.type_array == null) fo.type_array = new ArrayList<SimpleBean>();
		if(fo.type_array.size() > 0){
			// If the selection is still at position 0, the first type is selected, and the
			// option's label becomes the first type's display content.
			if(fo.sel_pos == 0) fo.sel_id = fo.type_array.get(0).id;
			fo.name = fo.type_array.get(0).content;
		}
	}
	
	//param_sel指向前面的筛选项时，按其类型生成子类型集合；map_key不为空时，记录该参数的类型数据到state_map
	public void setFilter(JSONObject content, String option_field, String map_key){
		this.map_key = map_key;
		if(filter.size() > 0) filter.clear();
		
		StringBuffer sb = new StringBuffer();
		String y0 = null;
		int cnt = project_array.size();
		// Starts at 1, so project_array's first entry adds no letter. Consecutive equal time
		// values collapse, so [x, A, A, B, A] gives "A,B,A".
		for(int i = 1; i < cnt; i++){
			SimpleBean bean = project_array.get(i);
			if(y0 == null || !y0.equals(bean.time)){
				if(sb.length() > 0) sb.append(",");
				sb.append(bean.time);
			}
			y0 = bean.time;
		}
		letters = sb.toString();
		
		JSONArray option_array = JsonBeanUtil.getJsonArray(content, option_field);
		// Cleared before the loop so that param_sel names resolve only to options from this call.
		param_selmap.clear();
		int tcnt = option_array.length();
		for(int i = 0; i < tcnt; i++){
			JSONObject obj = JsonBeanUtil.getJsonObjectAt(option_array , i);
			FilterOptionInfo fo = new FilterOptionInfo();
			setFilterInfo(fo, obj, i);
			filter.add(fo);
		}
		in_project_id = 0;
		filter_json = null;
	}
}
