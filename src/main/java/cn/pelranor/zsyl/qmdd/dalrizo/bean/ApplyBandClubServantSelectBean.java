/*
 * Selectable servant entry pairing a project and a servant type with its alliance name and state
 * label.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.bean;

/**
 * 企业项目服务者选择
 */
public class ApplyBandClubServantSelectBean {
	public String seravnt_id;
	public int project_id;
	public String project_name;
	public int type_id;
	public String type_name;
	public String band_club_name;//企业联盟
	public String band_club_state_name;//状态

	/**
	 * 获取完整的服务者分类名称
	 */
	public String getServantName(){
		// E.g. project "A" and type "B" give "A-B"; an empty project_name gives type_name alone.
		return project_name.length()>0?project_name+ "-"+ type_name:type_name;
	}
}
