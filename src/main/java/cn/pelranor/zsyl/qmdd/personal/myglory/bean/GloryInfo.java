/*
 * Plain data holder for glory data: project id, position and display texts, a rule link, and two
 * lists created empty so callers can add to them without null checks. Each project entry has its
 * own level list, level id, score and an attached GloryProjectView.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.glory.GloryProjectView;

import java.util.ArrayList;

public class GloryInfo {
	public int project_id;
	public int project_pos;
	public String project_name;
	public String substitution_name;
	public String notify_title;
	public String notify_content;
	
	public String rule_url;
	public String rule_name;

	public ArrayList<GloryProjectBean>projectArray=new ArrayList<GloryProjectBean>();
	public ArrayList<GloryBean>gloryArray=new ArrayList<GloryBean>();

	public static class GloryProjectBean extends SimpleBean {
		public ArrayList<GloryBean>gloryArray=new ArrayList<GloryBean>();
		public int level_id;
		public int score;
		public GloryProjectView view;
	}

	public static class GloryBean {
		public int level_id;
		public String level_name;
		public int score;
	}

}
