/*
 * Flat record of one glory level entry: level, project, order number and type, state code and
 * name, fee and score, all held as public fields.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.bean;

public class GloryLevelInfo {
	public String grade_achieve_time;
	public String level_name;
	public int level_id;
	public String order_num; // 订单编号
	public int order_type; // 订单类型
	public int project_id; // 荣誉项目ID
	public String project_name;
	public String effective_time;// 生效时间
	public int state; // 荣誉状态
	public String state_name;
	public String fee;
	public int score;
}
