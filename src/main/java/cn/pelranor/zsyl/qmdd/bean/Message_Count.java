package cn.pelranor.zsyl.qmdd.bean;

/**
 * Holds one message-count row: plain getters and setters over package-private fields.
 */
public class Message_Count {
	/**
	 * All int fields default to 0 and the String fields to null until set.
	 */
	int COUNT,M_TYPE,R_GFID,S_GFID,S_LEN;
	String F_TYPE,M_MESSAGE,S_TIME;
	/**
	 * Uses long, unlike the int fields above, so ids beyond the int range still fit.
	 */
	long MAX_MESSAGE_ID;

	public int getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(int cOUNT) {
		COUNT = cOUNT;
	}

	public String getF_TYPE() {
		return F_TYPE;
	}

	public void setF_TYPE(String f_TYPE) {
		F_TYPE = f_TYPE;
	}

	public long getMAX_MESSAGE_ID() {
		return MAX_MESSAGE_ID;
	}

	public void setMAX_MESSAGE_ID(long mAX_MESSAGE_ID) {
		MAX_MESSAGE_ID = mAX_MESSAGE_ID;
	}

	public String getM_MESSAGE() {
		return M_MESSAGE;
	}

	public void setM_MESSAGE(String m_MESSAGE) {
		M_MESSAGE = m_MESSAGE;
	}

	public int getM_TYPE() {
		return M_TYPE;
	}

	public void setM_TYPE(int m_TYPE) {
		M_TYPE = m_TYPE;
	}

	public int getR_GFID() {
		return R_GFID;
	}

	public void setR_GFID(int r_GFID) {
		R_GFID = r_GFID;
	}

	public int getS_GFID() {
		return S_GFID;
	}

	public void setS_GFID(int s_GFID) {
		S_GFID = s_GFID;
	}

	public int getS_LEN() {
		return S_LEN;
	}

	public void setS_LEN(int s_LEN) {
		S_LEN = s_LEN;
	}

	public String getS_TIME() {
		return S_TIME;
	}

	public void setS_TIME(String s_TIME) {
		S_TIME = s_TIME;
	}

	

}
