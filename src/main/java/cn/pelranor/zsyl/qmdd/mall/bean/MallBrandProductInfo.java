/*
 * Holds a page of brand products and a filter bar built from server JSON. setFilter rebuilds
 * filter from option_datas, using project_array as the choices of option "1", and records in
 * state_map the choices of the option whose param equals the last selection.
 */
package cn.pelranor.zsyl.qmdd.mall.bean;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallBrandProductInfo
{
	public int								page		= 1;
	public int								per_page	= 20;
	public int								total;
	public ArrayList<MallBean>				datas		= new ArrayList<MallBean>();
	public ArrayList<FilterOptionInfo>		filter		= new ArrayList<FilterOptionInfo>();
	public HashMap<String, String>			state_map	= new HashMap<String, String>();	//{ID，名称}
	public String 							id;
	public String							name;
	public ArrayList<SimpleBean>	project_array = new ArrayList<SimpleBean>();

	public void setFilter(JSONObject jo, String last_sel) {
		// Clearing first lets repeated calls replace the old filters; state_map is never cleared,
		// so its entries build up across calls.
		if (filter.size() > 0)
			filter.clear();
		JSONArray ja = JsonBeanUtil.getJsonArray(jo, "option_datas");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo_array = JsonBeanUtil.getJsonObjectAt(ja, i);
			FilterOptionInfo info = new FilterOptionInfo();
			info.id = JsonBeanUtil.getString(jo_array, "option_id");
			info.name = JsonBeanUtil.getString(jo_array, "option_name");
			info.param_key = JsonBeanUtil.getString(jo_array, "param");
			info.is_order = JsonBeanUtil.getInt(jo_array, "is_order");
			if (info.id.equals("1")) {
				// The option holds the same list object as project_array, so later changes through
				// either reference are seen by both.
				info.type_array = project_array;
				if (project_array.size() > 0) {
					SimpleBean sb = project_array.get(0);
					// A first project whose id is "0" takes the option's own name as its label;
					// any other first project shows its own name.
					if (sb.id.equals("0"))
						sb.content = info.name;
					else
						sb.content = sb.name;
				}
			} else {
				JSONArray ja_str = JsonBeanUtil.getJsonArray(jo_array, "type_datas");
				for (int j = 0; j < ja_str.length(); j++) {
					jo_array = JsonBeanUtil.getJsonObjectAt(ja_str, j);

					SimpleBean sb = new SimpleBean();
					sb.id = JsonBeanUtil.getString(jo_array, "type_id");
					sb.name = JsonBeanUtil.getString(jo_array, "type_name");
					sb.content = JsonBeanUtil.getString(jo_array, "show_name");
					// An empty show_name falls back to type_name, e.g. type_name "Red" with
					// show_name "" gives content "Red".
					sb.content = sb.content.length() == 0 ? sb.name : sb.content;
					info.type_array.add(sb);

					if (last_sel != null && last_sel.length() > 0) {
						if (info.param_key.equals(last_sel))
							state_map.put(sb.id, sb.name);
					}
				}
			}
			// The option's label becomes its first choice's content, replacing the option_name
			// read above.
			if (info.type_array.size() > 0)
				info.name = info.type_array.get(0).content;
			filter.add(info);
		}
	}
}
