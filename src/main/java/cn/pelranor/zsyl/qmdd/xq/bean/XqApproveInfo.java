package cn.pelranor.zsyl.qmdd.xq.bean;

/**
 * One approval (like) of a mood: who gave it.
 */
public class XqApproveInfo {
	private int gfid;
	private String nich;

	public int getGfid() {
		return gfid;
	}
	public void setGfid(int gfid) {
		this.gfid = gfid;
	}
	public String getNich() {
		return nich;
	}
	public void setNich(String nich) {
		this.nich = nich;
	}
}
