/*
 * Holds the state of a paged, filterable course list: paging, keyword, project, ads, entries and
 * filter options. setFilter rebuilds filter from the option_datas array of a JSON object. Option
 * id "1" becomes the project filter backed by project_array, which must already hold at least one
 * entry. Every other option takes its choices from its own type_datas. Each option's label then
 * becomes the content of its first choice.
 */
package cn.pelranor.zsyl.qmdd.club_course.bean;

import app.api.JsonBeanUtil;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 培训班列表
 */
public class CourseInfo {
	/**
	 * Paging starts at page 1 with 10 entries per page.
	 */
	public int page = 1, per_page = 10, project_id;
	public String keyword = "";
    public String project_title;
	public int total_count = 0;
	public int get_adv = 0;
	public ArrayList<AdInfo> adver = new ArrayList<AdInfo>();
	public ArrayList<CourseBean> datas = new ArrayList<CourseBean>();

	public static SimpleDateFormat Formatter_yMd = new SimpleDateFormat("yyyy.MM.dd");

	public ArrayList<SimpleBean> project_array = new ArrayList<SimpleBean>();
	public ArrayList<FilterOptionInfo> filter = new ArrayList<FilterOptionInfo>();

	public void setFilter(JSONObject mJson) {
		// Clearing first makes a repeated call replace the options instead of appending to them.
		if(filter.size() > 0)
			filter.clear();
		JSONArray optionArray = JsonBeanUtil.getJsonArray(mJson, "option_datas");
		int optnSize = optionArray.length();
		for (int i = 0; i < optnSize; i++) {
			JSONObject optionObject = JsonBeanUtil.getJsonObjectAt(optionArray, i);
			FilterOptionInfo fOptionInfo = new FilterOptionInfo();
			fOptionInfo.id = JsonBeanUtil.getString(optionObject, "option_id");
			fOptionInfo.name = JsonBeanUtil.getString(optionObject, "option_name");
			fOptionInfo.param_key = JsonBeanUtil.getString(optionObject, "param");
			// This option shares project_array by reference, so its choices are the project list
			// rather than type_datas.
			if (fOptionInfo.id.equals("1")) {
				fOptionInfo.showProject = 1;
				fOptionInfo.type_array = project_array;
				fOptionInfo.setProjectLetter();
				// This edits the first project entry in place: an id of "0" shows the option name,
				// and any other id shows its own name.
				SimpleBean bNone = project_array.get(0);
				if (bNone.id.equals("0"))
					bNone.content = fOptionInfo.name;
				else
					bNone.content = bNone.name;
			} else {
				JSONArray typeArray = JsonBeanUtil.getJsonArray(optionObject, "type_datas");
				int typeSize = typeArray.length();
				for (int j = 0; j < typeSize; j++) {
					JSONObject typeObject = JsonBeanUtil.getJsonObjectAt(typeArray, j);
					SimpleBean sb = new SimpleBean();
					sb.id = JsonBeanUtil.getString(typeObject, "type_id");
					sb.name = JsonBeanUtil.getString(typeObject, "type_name");
					sb.content = JsonBeanUtil.getString(typeObject, "show_name");
					// An empty show_name falls back to type_name.
					sb.content = sb.content.length() == 0 ? sb.name : sb.content;
					fOptionInfo.type_array.add(sb);
				}
			}
			// For example, when the project option's first entry has id "0", its content is the
			// option name, so the label stays the same.
			if (fOptionInfo.type_array.size() > 0)
				fOptionInfo.name = fOptionInfo.type_array.get(0).content;
			filter.add(fOptionInfo);
		}
	}
}
