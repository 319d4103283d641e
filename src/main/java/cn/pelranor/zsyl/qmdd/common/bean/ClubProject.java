/*
 * Holds one club project entry that can be passed between Android components as a Parcelable and
 * sorted by an index letter. writeToParcel and the Parcel constructor must list the same ten
 * fields in the same order. notice_str, level_id, club_status and selection are not written, so a
 * copy rebuilt from a parcel has them at their defaults. setSortLetters() derives the index letter
 * from title and needs the title to be set first.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.FormatUtils;

import app.pinyin.PinyinConverter;

public class ClubProject implements Parcelable{
	/**
	 * Starts at -1 and keeps that value until setId or a parcel supplies one.
	 */
	private int id = -1;
	String title;
    public String notice_str;
	public String logo;
	private String sortLetters;
	private int level_id = 0;
	
    private String club_id;
	private int show = 0;
	private String tn_code;
	private int level = 0;
    private int club_status;
	private boolean selection = false;  //选中
    private int if_menu_dispay;
    private String level_name;

    public ClubProject() {
        super();
    }
    //空值返回空串
    public String getClub_id() {
        return FormatUtils.nullToEmpty(club_id);
    }
    public int getId() {
		return id;
	}
	public int getIf_menu_dispay() {
		return if_menu_dispay;
	}
	public int getLevel() {
		return level;
	}
	public int getLevel_id() {
		return level_id;
	}
	public String getLevel_name() {
		return level_name;
	}

	/**
	 * Like getTitle and getSortLetters, this maps null to an empty string; getTn_code and
	 * getLevel_name can still return null.
	 */
	public String getLogo() {
		return FormatUtils.nullToEmpty(logo);
	}
	public int getShow() {
		return show;
	}
	public String getSortLetters(){
    	return FormatUtils.nullToEmpty(sortLetters);
    }
	public String getTitle() {
		return FormatUtils.nullToEmpty(title);
	}
    public String getTn_code() {
		return tn_code;
	}
	public boolean isSelection() {
		return selection;
	}
	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}
	public void setClub_status(int club_status) {
		this.club_status = club_status;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIf_menu_dispay(int if_menu_dispay) {
		this.if_menu_dispay = if_menu_dispay;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}
	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}
	public void setSelection(boolean selection) {
		this.selection = selection;
	}
	public void setShow(int show) {
		this.show = show;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTn_code(String tn_code) {
		this.tn_code = tn_code;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the parcel layout: it must match the read order in
		// ClubProject(Parcel) exactly, or values land in the wrong fields.
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.logo);
		dest.writeString(this.sortLetters);
		dest.writeInt(this.level);
		dest.writeString(this.club_id);
		dest.writeInt(this.show);
		dest.writeString(this.tn_code);
		dest.writeInt(this.if_menu_dispay);
		dest.writeString(this.level_name);
	}

	/**
	 * Takes the first character of the pinyin of title and uppercases it; an empty result gives A,
	 * and anything outside A-Z gives #. For example, a converted line starting with z yields Z,
	 * and one starting with 3 yields #.
	 */
	public void setSortLetters() {
		String line = PinyinConverter.toPinyin(title);
		String ZM = line.length() >= 1 ? line.substring(0, 1).toUpperCase() : "A";
	    this.setSortLetters(ZM.matches("[A-Z]") ? ZM.toUpperCase() : "#");
	}
	
	public static final Creator<ClubProject> CREATOR = new Creator<ClubProject>() {
		
		@Override
		public ClubProject[] newArray(int size) {
			return new ClubProject[size];
		}
		
		@Override
		public ClubProject createFromParcel(Parcel source) {
			return new ClubProject(source);
		}
	};

    /**
     * Reads in the same order that writeToParcel writes; CREATOR calls it.
     */
    public ClubProject(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.logo = in.readString();
		this.sortLetters = in.readString();
		this.level = in.readInt();
		this.club_id = in.readString();
		this.show = in.readInt();
		this.tn_code = in.readString();
		this.if_menu_dispay = in.readInt();
		this.level_name = in.readString();
	}
}
