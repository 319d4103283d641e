/*
 * Mutable holder for one chat record's values: each private field is read and written only through
 * its own getter and setter pair, with no checks or conversion. Object fields stay null and int
 * fields stay 0 until a setter runs, because nothing in the class fills them in.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class Resend_Chat {
	private String cid;
	private int caccount;
	private int zgfid;
	private int cgfid;
	private int s_g;
	private int type;
	private String content;
	private String fileType;
	/**
	 * num is kept as a String rather than a number, so callers get back exactly the text they
	 * stored.
	 */
	private String num;
	private int sound_secs;
	public int getCaccount() {
		return caccount;
	}
	public int getCgfid() {
		return cgfid;
	}
	public String getCid() {
		return cid;
	}
	public String getContent() {
		return content;
	}
	public String getFileType() {
		return fileType;
	}
	public String getNum() {
		return num;
	}
	public int getS_g() {
		return s_g;
	}
	public int getSound_secs() {
		return sound_secs;
	}
	public int getType() {
		return type;
	}
	public int getZgfid() {
		return zgfid;
	}
	public void setCaccount(int caccount) {
		this.caccount = caccount;
	}
	public void setCgfid(int cgfid) {
		this.cgfid = cgfid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setS_g(int s_g) {
		this.s_g = s_g;
	}
	public void setSound_secs(int sound_secs) {
		this.sound_secs = sound_secs;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setZgfid(int zgfid) {
		this.zgfid = zgfid;
	}
	public void clear() {
	}
}
