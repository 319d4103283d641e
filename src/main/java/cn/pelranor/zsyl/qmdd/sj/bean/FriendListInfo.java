/*
 * Extends FriendBean with status, key, level, signature and visibility fields and carries them
 * through the same JSON and Parcel forms. Both Parcel methods handle the superclass first, so the
 * seven FriendBean fields precede the thirteen added here, and the write and read sequences must
 * stay aligned. isFriend, join_state_name, user_state and user_state_notice appear in neither
 * form, so JSON and Parcel round trips do not carry them.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.JsonBeanUtil;

import app.text.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListInfo extends FriendBean{

	/**
	 * ZT starts at 1, but the String constructor overwrites it with whatever JsonBeanUtil.getInt
	 * returns for "ZT" whenever parsing succeeds.
	 */
	private int ZT=1;
	private int version;
	private int sex=0;
	private String aes_key="";
	private String level_name="";
	private int ifadd_idpic=0;
	private String sign_sname;
	private String sign_remarks;
	public String join_state_name;
	public int user_state;
	public String user_state_notice;
	public boolean isFriend=false;
	public int look_his,show_mine,can_see;
	public String gf_memo_phone,gf_memo_info;
	public FriendListInfo()
	{
		super();
	}
	/**
	 * Passes aes_key through FormatUtils.nullToEmpty, whereas writeToParcel writes the raw field.
	 */
	public String getAes_key()
	{
		return FormatUtils.nullToEmpty(aes_key);
	}
	/**
	 * Repeats the superclass's seven keys and adds thirteen more. look_his, show_mine, can_see,
	 * gf_memo_phone and gf_memo_info have no getters, and sex is also read straight from its
	 * field, so these five plus sex skip any getter logic.
	 */
	@Override
	public String getFriendListInfo()
	{
		JSONObject obj=new JSONObject();
		try {
			obj.put("initial",getInitial());
			obj.put("GF_MEMO_NAME",getGF_MEMO_NAME());
			obj.put("GF_ID",getGF_ID());
			obj.put("GF_ACCOUNT",getGF_ACCOUNT());
			obj.put("GF_NAME",getGF_NAME());
			obj.put("GRQM",getGRQM());
			obj.put("TX",getTX());
			obj.put("ZT",getZT());
			obj.put("version",getVersion());
			obj.put("aes_key",getAes_key());
			obj.put("level_name",getLevel_name());
			obj.put("ifadd_idpic",getIfadd_idpic());
			obj.put("sign_sname",getSign_sname());
			obj.put("sign_remarks",getSign_remarks());
			obj.put("sex",sex);
			obj.put("look_his",look_his);
			obj.put("show_mine",show_mine);
			obj.put("can_see",can_see);
			obj.put("gf_memo_phone",gf_memo_phone);
			obj.put("gf_memo_info",gf_memo_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}


	public int getIfadd_idpic() {
		return ifadd_idpic;
	}

	public String getLevel_name() {
		return level_name;
	}

	public int getSex() {
		return sex;
	}

	public String getSign_remarks() {
		return sign_remarks;
	}

	public String getSign_sname() {
		return sign_sname;
	}


	public int getVersion() {
		return version;
	}


	public int getZT() {
		return ZT;
	}
	public void setAes_key(String aes_key) {
		this.aes_key = aes_key;
	}


	public void setIfadd_idpic(int ifadd_idpic) {
		this.ifadd_idpic = ifadd_idpic;
	}


	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setSign_remarks(String sign_remarks) {
		this.sign_remarks = sign_remarks;
	}
	public void setSign_sname(String sign_sname) {
		this.sign_sname = sign_sname;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	public void setZT(int zT) {
		ZT = zT;
	}

	/**
	 * A separate CREATOR makes unparcelling rebuild this subclass and read the extra fields,
	 * rather than producing a FriendBean.
	 */
	public static final Parcelable.Creator<FriendListInfo> CREATOR = new Parcelable.Creator<FriendListInfo>() {
		public FriendListInfo createFromParcel(Parcel in) {
			return new FriendListInfo(in);
		}

		public FriendListInfo[] newArray(int size) {
			return new FriendListInfo[size];
		}

	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass fields are written first because FriendListInfo(Parcel) calls super(in)
		// before reading its own fields.
		super.writeToParcel(dest,flags);
		dest.writeInt(ZT);
		dest.writeInt(version);
		dest.writeString(aes_key);
		dest.writeInt(ifadd_idpic);
		dest.writeString(level_name);
		dest.writeString(sign_sname);
		dest.writeString(sign_remarks);
		dest.writeInt(sex);
		dest.writeInt(look_his);
		dest.writeInt(show_mine);
		dest.writeInt(can_see);
		dest.writeString(gf_memo_phone);
		dest.writeString(gf_memo_info);

	}
	/**
	 * Does not delegate to FriendBean(String); it runs the implicit super() and sets every field
	 * itself. A null parse result therefore leaves ZT at 1, aes_key and level_name at "", and
	 * every other field at its Java default.
	 */
	public FriendListInfo(String json)
	{
		JSONObject obj= JsonBeanUtil.parseJsonObject(json);
		if(obj!=null){
			setInitial(JsonBeanUtil.getString(obj,"initial"));
			setGF_MEMO_NAME(JsonBeanUtil.getString(obj,"GF_MEMO_NAME"));
			setGF_NAME(JsonBeanUtil.getString(obj,"GF_NAME"));
			setGRQM(JsonBeanUtil.getString(obj,"GRQM"));
			setTX(JsonBeanUtil.getString(obj,"TX"));
			setAes_key(JsonBeanUtil.getString(obj,"aes_key"));
			setGF_ID(JsonBeanUtil.getInt(obj,"GF_ID"));
			setGF_ACCOUNT(JsonBeanUtil.getInt(obj,"GF_ACCOUNT"));
			setZT(JsonBeanUtil.getInt(obj, "ZT"));
			setVersion(JsonBeanUtil.getInt(obj,"version"));
			setLevel_name(JsonBeanUtil.getString(obj,"level_name"));
			setIfadd_idpic(JsonBeanUtil.getInt(obj,"ifadd_idpic"));
			setSign_sname(JsonBeanUtil.getString(obj,"sign_sname"));
			setSign_remarks(JsonBeanUtil.getString(obj,"sign_remarks"));
			setSex(JsonBeanUtil.getInt(obj,"sex"));
			look_his=JsonBeanUtil.getInt(obj,"look_his");
			show_mine=JsonBeanUtil.getInt(obj,"show_mine");
			can_see=JsonBeanUtil.getInt(obj,"can_see");
			gf_memo_phone=JsonBeanUtil.getString(obj,"gf_memo_phone");
			gf_memo_info=JsonBeanUtil.getString(obj,"gf_memo_info");
		}


	}
	/**
	 * After super(in) has consumed the seven base fields, reads the thirteen added fields in the
	 * same order writeToParcel writes them.
	 */
	public FriendListInfo(Parcel in) {
		super(in);
		ZT = in.readInt();
		version = in.readInt();
		aes_key=in.readString();
		ifadd_idpic=in.readInt();
		level_name=in.readString();
		sign_sname=in.readString();
		sign_remarks=in.readString();
		sex=in.readInt();
		look_his=in.readInt();
		show_mine=in.readInt();
		can_see=in.readInt();
		gf_memo_phone=in.readString();
		gf_memo_info=in.readString();

	}

}
