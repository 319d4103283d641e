/*
 * Paged list of score records that starts at page 1 with 20 per page and an empty str_month. datas
 * is created empty so entries can be appended directly.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.bean;

import java.util.ArrayList;

public class GloryScore {
	public int page=1;
	public int per_page=20;
	public String str_month="";
	public int total;
	public int project_id;

	public ArrayList<GloryScoreBean>datas=new ArrayList<GloryScore.GloryScoreBean>();
	
	public static class GloryScoreBean{
		public String time;
		public String score;
		public String name;
	}
}
