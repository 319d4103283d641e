/*
 * Extends FilterInfo with the paging, project, vote window and subscription state of one rank
 * list, and rebuilds its filter options from a JSON array. setFilter clears the inherited filter
 * list, turns each JSON entry into a FilterOptionInfo and appends it. Its selection is taken from
 * filter_json when that holds a value under the option's param key. The project option, id "1",
 * reuses the inherited project_array and letters, while other options build their entries from
 * param_datas.
 */
package cn.pelranor.zsyl.qmdd.rank.bean;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import filter.RankListPage;

public class RankTypeInfo extends FilterInfo{
	public int       my_rank;
	public String       project_name;
	public int       project_id;
	public String       vote_end;
	public String       vote_start;
    public int      seek_id=-1;
    public int      page=1;
    public int      per_page=20;
    public int      subscribe=0;
    public boolean  set_subscribe=false;
    public int      share_type;
    public String   share_type_name;
	public int      total;
    public int      project_pos;
    public int      type;
	public ArrayList<RankBean> array = new ArrayList<RankBean>();
	public RankListPage view;
	public String vote_notify;

	/**
	 * Returns vote_notify when at least one vote date is non-empty and the notice has text, and an
	 * empty string otherwise. vote_start, vote_end and vote_notify must be non-null, since
	 * length() is called on them.
	 */
	public String getDowntime(Context context)
	{
		if( vote_start.length() == 0 && vote_end.length() == 0 )
			return "";
		if( vote_notify.length() > 0 )
			return vote_notify;
		else
			return "";
	}

    public int report_type;

	public void setFilter(JSONArray array, String sel_param)
	{
		// Clearing first lets the method be called again without duplicating options.
		if(filter.size() > 0)
			filter.clear();

		int count = array.length();
		for (int j=0; j<count; j++){
			JSONObject json = JsonBeanUtil.getJsonObjectAt(array, j);
			FilterOptionInfo option = new FilterOptionInfo();
			option.id = JsonBeanUtil.getString(json, "option_id");    //筛选id
			option.name = JsonBeanUtil.getString(json,"title");
			option.param_key = JsonBeanUtil.getString(json, "param");
			option.param_sel = JsonBeanUtil.getIntOrDefault(json, "param_sel", -1);

			// Option id "1" is the project filter: it shares the inherited project_array instead
			// of reading param_datas, and needs at least one entry there because get(0) is called.
			if(option.id.equals("1")) {
				//项目
				option.showProject = 1;
				option.type_array = project_array;
				option.project_letters = letters;
                SimpleBean bean = option.type_array.get(0);
                // A leading entry with id "0" takes the option title as both its name and its
                // shown content; any other leading entry shows its own name.
                if(bean.id.equals("0")) {
                    bean.name = option.name;
                    bean.content = option.name;
                }
                else
                    bean.content = bean.name;

				option.sel_id = project_id + "";
				option.sel_name = project_name;
				option.sel_pos = project_pos;
				option.noLimit = false;
			}
			else {
                // 已有对应筛选项时跳过该选项
                if (option.param_sel >= 0 && option.param_sel < filter.size())
                    continue;

                // Reached only when param_sel is negative or not below the current option count;
                // e.g. param_sel 1 with two options already added hits the continue above, so that
                // entry is never added.
                JSONArray type_array = JsonBeanUtil.getJsonArray(json, "param_datas");
                int type_count = type_array.length();
                for (int i = 0; i < type_count; i++) {
                    JSONObject type_json = JsonBeanUtil.getJsonObjectAt(type_array, i);
                    SimpleBean bean = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(type_json, bean);

                    // The entry with id "-1" takes the option title as its name.
                    if (bean.id.equals("-1"))
                        bean.name = option.name;

                    bean.content = JsonBeanUtil.getString(type_json, "show_name");
                    // show_name is the display text, and an empty one falls back to the entry's
                    // name.
                    bean.content = bean.content.length() == 0 ? bean.name : bean.content;

                    option.type_array.add(bean);
                    // When sel_param equals this option's param key, each entry's id and name are
                    // recorded in state_map.
                    if (sel_param != null && sel_param.length() > 0 && option.param_key.equals(sel_param))
                        state_map.put(bean.id, bean.name);
                }
            }

			//排行榜筛选json中对应的筛选选择
            if( this.filter_json != null && this.filter_json.get(option.param_key) != null){
            	// The first entry whose id equals filter_json's value for this param key becomes
            	// the selection; with no match the option keeps its existing selection.
            	int size = option.type_array.size();
                for(int m=0;m<size;m++){
                    SimpleBean bean = option.type_array.get(m);
                    if(this.filter_json.get(option.param_key).equals(bean.id))
					{
                        option.sel_pos = m;
                        option.sel_id = bean.id;
                        option.sel_name = bean.content;
                        break;
                    }
                }
            }
			if( option.type_array.size() > 0 ) {
				// When sel_pos is 0 the first entry's id becomes sel_id; in every non-empty case
				// the option title is then replaced by the first entry's display text.
				if (option.sel_pos == 0)
					option.sel_id = option.type_array.get(0).id;

				option.name = option.type_array.get(0).content;
			}

			filter.add(option);
		}
        // Clearing filter_json makes the stored selection apply to this call only, and later calls
        // fall back to the defaults.
        this.filter_json = null;
	}

}
