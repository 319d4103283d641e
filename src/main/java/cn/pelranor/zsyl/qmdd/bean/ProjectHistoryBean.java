package cn.pelranor.zsyl.qmdd.bean;

/**
 * A project the user has looked at (table project_history), as ChatDao.loadProjectHistory lists
 * them. Id 0 with the "no limit" title stands for all projects.
 */
public class ProjectHistoryBean {
	private int project_id;
	private String project_title = "";

	public int getProject_id() {
		return project_id;
	}
	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}
	public String getProject_title() {
		return project_title;
	}
	public void setProject_title(String project_title) {
		this.project_title = project_title;
	}
}
