/*
 * Carries one evaluation entry as strings through getters and setters. Every field starts as "N/A"
 * except the star value, which starts as "5". An object made with the no-argument constructor
 * shows those placeholders until a setter runs.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

public class EvaluateInfoBean{
	/**
	 * The fields are package-private, so code outside this package goes through the accessors,
	 * whose names keep the evluate and mixed-case spellings.
	 */
	String gfid = "N/A";
	String evaluate_name = "N/A";
	String evaluate_star = "5";
	String evluate_time = "N/A";
	String evaluate_info = "N/A";
	String evaluate_img1_url = "N/A";
	String evaluate_img2_url = "N/A";

	/**
	 * Leaves every field at its default.
	 */
	public EvaluateInfoBean() {
	}

	public String getEvaluate_Img1_Url() {
		return evaluate_img1_url;
	}

	public String getEvaluate_Img2_Url() {
		return evaluate_img2_url;
	}

	public String getEvaluate_Info() {
		return evaluate_info;
	}

	public String getEvaluate_Name() {
		return evaluate_name;
	}

	public String getEvaluate_star() {
		return evaluate_star;
	}

	public String getEvluate_Time() {
		return evluate_time;
	}

	public String getGfid() {
		return gfid;
	}


	public void setEvaluate_Img1_Url(String evaluate_img1_url) {
		this.evaluate_img1_url = evaluate_img1_url;
	}

	public void setEvaluate_Img2_Url(String evaluate_img2_url) {
		this.evaluate_img2_url = evaluate_img2_url;
	}

	public void setEvaluate_Info(String evaluate_info) {
		this.evaluate_info = evaluate_info;
	}


	public void setEvaluate_Name(String evaluate_name) {
		this.evaluate_name = evaluate_name;
	}

	public void setEvaluate_star(String evaluate_star) {
		this.evaluate_star = evaluate_star;
	}

	public void setEvluate_Time(String evluate_time) {
		this.evluate_time = evluate_time;
	}

	public void setGfid(String gfid) {
		this.gfid = gfid;
	}

	/**
	 * Overwrites all seven fields, so any null argument replaces its placeholder default with
	 * null.
	 */
	public EvaluateInfoBean(String gfid, String evaluate_name, String evaluate_star, String evluate_time, String evaluate_info,String evaluate_img1_url,String evaluate_img2_url) {
		this.gfid = gfid;
		this.evaluate_name = evaluate_name;
		this.evaluate_star = evaluate_star;
		this.evluate_time = evluate_time;
		this.evaluate_info = evaluate_info;
		this.evaluate_img1_url=evaluate_img1_url;
		this.evaluate_img2_url=evaluate_img2_url;
	}
}
