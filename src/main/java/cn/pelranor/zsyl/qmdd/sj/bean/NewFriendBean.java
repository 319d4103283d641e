/*
 * Holds one friend application in public fields.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

public class NewFriendBean {

	/**
	 * Sets eight fields; reply_date, out_of_date, state and read_state keep their defaults of null
	 * or 0 until assigned directly.
	 */
	public NewFriendBean(String apply_id, int apply_type, String gfid,
						 String gf_account, String gf_name, String gf_icon, String ask_msg,
						 String apply_date) {
		super();
		this.apply_id = apply_id;
		this.apply_type = apply_type;
		this.gfid = gfid;
		this.gf_account = gf_account;
		this.gf_name = gf_name;
		this.gf_icon = gf_icon;
		this.ask_msg = ask_msg;
		this.apply_date = apply_date;
	}

	public NewFriendBean() {
		super();
	}

	public String apply_id, gfid, gf_account, gf_name, gf_icon, ask_msg,
			reply_date,out_of_date;
	public int apply_type, state;
	public String apply_date;
	public int read_state;

}
