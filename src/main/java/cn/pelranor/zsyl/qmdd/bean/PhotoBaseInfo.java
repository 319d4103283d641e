/*
 * Holds a user's gfid, grqm, nich, icon and pic values through plain getters and setters.
 */
package cn.pelranor.zsyl.qmdd.bean;

public class PhotoBaseInfo {
	/**
	 * Starts at 0; the strings start null.
	 */
	private int gfid = 0;
	private String grqm, nich, icon, pic;

	public int getGfid() {
		return gfid;
	}

	public String getGrqm() {
		return grqm;
	}

	public String getIcon() {
		return icon;
	}

	public String getNich() {
		return nich;
	}

	public String getPic() {
		return pic;
	}

	public void setGfid(int gfid) {
		this.gfid = gfid;
	}

	public void setGrqm(String grqm) {
		this.grqm = grqm;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNich(String nich) {
		this.nich = nich;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
