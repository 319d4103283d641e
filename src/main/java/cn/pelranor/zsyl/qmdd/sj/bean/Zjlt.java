/*
 * Holds one message entry in a mix of public fields and package-private fields with getter and
 * setter pairs. group and crowd_id start at 0 and msg_id starts at "".
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import android.graphics.Bitmap;

public class Zjlt {
	public int msg_type,is_mall;
	public String msg_id="";
	String message;
	/* html消息*/
	public String message_html;
	 /**
	  * These fields are package-private and are reached through the methods below. num and zt have
	  * no initializer, so they start at 0.
	  */
	 int gfid,weltetec,group = 0,crowd_id=0,num,zt;
	String gxqm,tx,nc,time,crowd_name;
	Bitmap bt;

	public Bitmap getBt() {
		return bt;
	}

	public int getCrowd_id() {
		return crowd_id;
	}

	public String getCrowd_name() {
		return crowd_name;
	}

	public int getWeltetec() {
		return weltetec;
	}

	public int getGfid() {
		return gfid;
	}

	public int getGroup() {
		return group;
	}

	public String getGxqm() {
		return gxqm;
	}

	public String getMessage() {
		return message;
	}

	public String getNc() {
		return nc;
	}

	public int getNum() {
		return num;
	}

	public String getTime() {
		return time;
	}

	public String getTx() {
		return tx;
	}

	public int getZt() {
		return zt;
	}

	public void setBt(Bitmap bt) {
		this.bt = bt;
	}

	public void setCrowd_id(int crowd_id) {
		this.crowd_id = crowd_id;
	}

	public void setCrowd_name(String crowd_name) {
		this.crowd_name = crowd_name;
	}

	public void setWeltetec(int weltetec) {
		this.weltetec = weltetec;
	}

	public void setGfid(int gfid) {
		this.gfid = gfid;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setGxqm(String gxqm) {
		this.gxqm = gxqm;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNc(String nc) {
		this.nc = nc;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Keeps at most the first 19 characters, so a 23-character string loses its last 4. time must
	 * not be null, because length() is called on it.
	 */
	public void setTime(String time) {
		this.time = time.length()>19?time.substring(0,19):time;
	}

	public void setTx(String tx) {
		this.tx = tx;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

}
