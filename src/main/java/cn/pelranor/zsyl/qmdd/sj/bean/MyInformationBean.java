/*
 * Holds profile data in public fields; setInterest derives the project_id entries and
 * interest_show from interest.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class MyInformationBean {
	public String area;
	public int gf_account;
	public String interest, interest_show, gf_name, grqm, gf_icon, mood_pic,
			sex, passed_name;
	public int gf_id, passed;
	public ArrayList<String> project_id = new ArrayList<String>();
	public HashMap<String, String> change=new HashMap<String, String>();
	public int age;
	public String country,province,city;
	public String video_pic;

	/**
	 * Splits interest on '|' and each piece on ':'. The text before ':' is appended to project_id,
	 * and the text after it is joined with '、'. For "3:run|5:swim|7", project_id gains 3, 5 and 7
	 * and interest_show becomes "run、swim". An empty interest leaves interest_show unchanged, and
	 * calling the method again appends the ids again.
	 */
	public void setInterest() {

		interest = interest == null ? "" : interest;
		if (!interest.equals("")) {
			String[] in = interest.split("\\|");
			StringBuffer sb_interest = new StringBuffer();

			for (int i = 0; in != null && i < in.length; i++) {
				String[] inin = in[i].split(":", -1);
				project_id.add(inin[0]);
				if (in[i].indexOf(":") != -1) {
					if (sb_interest.length() > 0) {
						sb_interest.append("、");
					}
					sb_interest.append(inin[1]);
				}
			}
			interest_show = sb_interest.toString();
		}

	}

}
