/*
 * Carries a visibility limit for a new post and passes it between Android components as a
 * Parcelable. It holds a group id and name, member names and gfids, a selection flag and the
 * chosen friends. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and CREATOR lets Android rebuild the bean from a parcel.
 */
package cn.pelranor.zsyl.qmdd.xq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;

import java.util.ArrayList;

public class XqfsLimitLableBean implements Parcelable {
    String group_id;
    String group_name;
    String member_name;
    String member_name_gfid;
    boolean if_xuang;
    ArrayList<FriendListInfo> select_friend = new ArrayList<>();

    public XqfsLimitLableBean() {
    }


    /**
     * The string getters return an empty string in place of null, so callers need no null checks;
     * the fields themselves stay null.
     */
    public String getGroup_id() {
        return FormatUtils.nullToEmpty(group_id);
    }

    public String getGroup_name() {
        return FormatUtils.nullToEmpty(group_name);
    }

    public String getMember_name() {
        return FormatUtils.nullToEmpty(member_name);
    }

    public String getMember_name_gfid() {
        return FormatUtils.nullToEmpty(member_name_gfid);
    }

    public ArrayList<FriendListInfo> getSelect_friend() {
        return select_friend;
    }

    public boolean isIf_xuang() {
        return if_xuang;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }


    public void setIf_xuang(boolean if_xuang) {
        this.if_xuang = if_xuang;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setMember_name_gfid(String member_name_gfid) {
        this.member_name_gfid = member_name_gfid;
    }

    public void setSelect_friend(ArrayList<FriendListInfo> select_friend) {
        this.select_friend = select_friend;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is four strings, the friend list, then the flag; the Parcel constructor reads
        // in exactly this order, so adding or moving a field means changing both.
        dest.writeString(this.group_id);
        dest.writeString(this.group_name);
        dest.writeString(this.member_name);
        dest.writeString(this.member_name_gfid);
        dest.writeTypedList(this.select_friend);
        // Written as byte 1 for true and 0 for false; the reader treats any nonzero byte as true.
        dest.writeByte(this.if_xuang ? (byte) 1 : (byte) 0);
    }

    protected XqfsLimitLableBean(Parcel in) {
        this.group_id = in.readString();
        this.group_name = in.readString();
        this.member_name = in.readString();
        this.member_name_gfid = in.readString();
        // Rebuilds the friend list with FriendListInfo.CREATOR, replacing the default empty list
        // set at declaration.
        this.select_friend = in.createTypedArrayList(FriendListInfo.CREATOR);
        this.if_xuang = in.readByte() != 0;
    }

    public static final Creator<XqfsLimitLableBean> CREATOR = new Creator<XqfsLimitLableBean>() {
        @Override
        public XqfsLimitLableBean createFromParcel(Parcel source) {
            return new XqfsLimitLableBean(source);
        }

        @Override
        public XqfsLimitLableBean[] newArray(int size) {
            return new XqfsLimitLableBean[size];
        }
    };
}
