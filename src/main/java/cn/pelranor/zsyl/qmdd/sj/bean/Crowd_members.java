/*
 * Holds one crowd member row. Every int field starts at 0 and every String field at "", so no
 * getter returns null unless a setter was given null. Each getter and setter stores or returns its
 * value unchanged, and no method ties one field to another.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

public class Crowd_members {
	int ID = 0;
	int GF_ID = 0;
	int GF_ACCOUNT = 0;
	int MEMBER_ADMIN = 0;
	String MEMBER_MARK = "";
	String MEMBER_SEX = "";
	String MEMBER_MEMO = "";
	String MEMBER_ICON = "";
	int CROWD_ID = 0;
	/**
	 * operate_gfid and operate_name are set separately from GF_ID and MEMBER_MARK, and nothing
	 * here keeps the two pairs in step.
	 */
	int operate_gfid = 0;
	String operate_name = "";

	public int getCROWD_ID() {
		return CROWD_ID;
	}

	public int getGF_ACCOUNT() {
		return GF_ACCOUNT;
	}

	public int getGF_ID() {
		return GF_ID;
	}

	public int getID() {
		return ID;
	}

	public int getMEMBER_ADMIN() {
		return MEMBER_ADMIN;
	}

	public String getMEMBER_ICON() {
		return MEMBER_ICON;
	}

	public String getMEMBER_MARK() {
		return MEMBER_MARK;
	}

	public String getMEMBER_MEMO() {
		return MEMBER_MEMO;
	}

	public String getMEMBER_SEX() {
		return MEMBER_SEX;
	}

	public int getOperate_gfid() {
		return operate_gfid;
	}

	public String getOperate_name() {
		return operate_name;
	}

	public void setCROWD_ID(int cROWDID) {
		CROWD_ID = cROWDID;
	}

	/**
	 * The parameter name does not match the field, but the value is stored in GF_ACCOUNT
	 * unchanged.
	 */
	public void setGF_ACCOUNT(int welteTec) {
		GF_ACCOUNT = welteTec;
	}

	public void setGF_ID(int gFID) {
		GF_ID = gFID;
	}

	public void setID(int id) {
		ID = id;
	}

	public void setMEMBER_ADMIN(int mEMBERADMIN) {
		MEMBER_ADMIN = mEMBERADMIN;
	}

	public void setMEMBER_ICON(String mEMBERICON) {
		MEMBER_ICON = mEMBERICON;
	}

	public void setMEMBER_MARK(String mEMBERMARK) {
		MEMBER_MARK = mEMBERMARK;
	}

	public void setMEMBER_MEMO(String mEMBERMEMO) {
		MEMBER_MEMO = mEMBERMEMO;
	}

	public void setMEMBER_SEX(String mEMBERSEX) {
		MEMBER_SEX = mEMBERSEX;
	}

	public void setOperate_gfid(int operate_gfid) {
		this.operate_gfid = operate_gfid;
	}

	public void setOperate_name(String operate_name) {
		this.operate_name = operate_name;
	}

}
