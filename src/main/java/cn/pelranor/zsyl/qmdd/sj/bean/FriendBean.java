/*
 * Carries one friend's profile in two serialised forms. The first is a JSON string, built by
 * getFriendListInfo and read back by the String constructor with keys named like the fields. The
 * second is an Android Parcel, written by writeToParcel and read by the Parcel constructor in a
 * fixed field order. FriendListInfo appends its own fields after these seven, so the base order
 * must stay stable.
 */
package cn.pelranor.zsyl.qmdd.sj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.JsonBeanUtil;

import app.text.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendBean implements Parcelable {
	private String initial;
	private String GF_MEMO_NAME;
	private String GF_NAME;
	private String GRQM;
	private String TX;
	private int GF_ID;
	private int GF_ACCOUNT;
	public FriendBean()
	{
	}
	/**
	 * A JSONException is caught and printed, and the string is still returned with whatever keys
	 * were put before the failure.
	 */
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

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	public int getGF_ACCOUNT() {
		return GF_ACCOUNT;
	}
	public int getGF_ID() {
		return GF_ID;
	}
	public String getGF_MEMO_NAME() {
		return GF_MEMO_NAME;
	}
	public String getGF_NAME() {
		return FormatUtils.nullToEmpty(GF_NAME);
	}
	public String getGRQM() {
		return FormatUtils.nullToEmpty(GRQM);
	}
	public String getInitial() {
		return FormatUtils.nullToEmpty(initial);
	}
	/**
	 * Uses the memo name when it is non-empty after FormatUtils.nullToEmpty; otherwise it returns
	 * the raw GF_NAME field, which is not passed through nullToEmpty.
	 */
	public String getShowName()
	{
		return FormatUtils.nullToEmpty(GF_MEMO_NAME).length()>0?GF_MEMO_NAME:GF_NAME;
	}
	public String getTX() {
		return TX;
	}
	public void setGF_ACCOUNT(int gF_ACCOUNT) {
		GF_ACCOUNT = gF_ACCOUNT;
	}
	public void setGF_ID(int gF_ID) {
		GF_ID = gF_ID;
	}
	public void setGF_MEMO_NAME(String gF_MEMO_NAME) {
		GF_MEMO_NAME = gF_MEMO_NAME;
	}
	public void setGF_NAME(String gF_NAME) {
		GF_NAME = gF_NAME;
	}
	public void setGRQM(String gRQM) {
		GRQM = gRQM;
	}
	public void setInitial(String initial) {
		this.initial = initial;
	}
	public void setTX(String tX) {
		TX = tX;
	}
	public static final Parcelable.Creator<FriendBean> CREATOR = new Parcelable.Creator<FriendBean>() {
		public FriendBean createFromParcel(Parcel in) {
			return new FriendBean(in);
		}

		public FriendBean[] newArray(int size) {
			return new FriendBean[size];
		}

	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(GF_NAME);
		dest.writeString(TX);
		dest.writeInt(GF_ACCOUNT);
		dest.writeInt(GF_ID);
		dest.writeString(initial);
		dest.writeString(GF_MEMO_NAME);
		dest.writeString(GRQM);

	}
	/**
	 * If JsonBeanUtil.parseJsonObject returns null, no setter runs, and every field keeps its Java
	 * default of null or 0.
	 */
	public FriendBean(String json)
	{
		JSONObject obj= JsonBeanUtil.parseJsonObject(json);
		if(obj!=null){
			setInitial(JsonBeanUtil.getString(obj,"initial"));
			setGF_MEMO_NAME(JsonBeanUtil.getString(obj,"GF_MEMO_NAME"));
			setGF_NAME(JsonBeanUtil.getString(obj,"GF_NAME"));
			setGRQM(JsonBeanUtil.getString(obj,"GRQM"));
			setTX(JsonBeanUtil.getString(obj,"TX"));
			setGF_ID(JsonBeanUtil.getInt(obj,"GF_ID"));
			setGF_ACCOUNT(JsonBeanUtil.getInt(obj,"GF_ACCOUNT"));
		}


	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
	 * shifts every later value.
	 */
	public FriendBean(Parcel in) {
		GF_NAME = in.readString();
		TX = in.readString();
		GF_ACCOUNT = in.readInt();
		GF_ID = in.readInt();
		initial = in.readString();
		GF_MEMO_NAME=in.readString();
		GRQM=in.readString();

	}

}
