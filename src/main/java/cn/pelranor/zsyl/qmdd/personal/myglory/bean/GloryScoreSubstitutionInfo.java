/*
 * Paged result of substitution records that starts at page 1 with 20 per page, with filter titles
 * for project, type and state. Each record in datas, which is created empty, keeps its ids and its
 * names as strings.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.bean;

import java.util.ArrayList;

public class GloryScoreSubstitutionInfo {
	public int page=1;
	public int per_page=20;
	public int total;
	public ArrayList<GloryScoreSubstitutionBean>datas=new ArrayList<GloryScoreSubstitutionInfo.GloryScoreSubstitutionBean>();
	public String project_title;
	public String type_title;
	public String state_title;
	public String apply_data;//申领类型  DataDlistitle 资质项目,DataDlistitle 资质类型
	public String type_datas;//type_datas 资质项目ID，资质类型

	public static class GloryScoreSubstitutionBean{
		public String id;
		public String identity_type_name;
		public String project_name;
		public String state_name;
		public String project_id;
		public String qua_id;
	}

}
