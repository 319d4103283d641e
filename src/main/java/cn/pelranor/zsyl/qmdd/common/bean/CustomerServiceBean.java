/*
 * Describes one customer service contact and carries its club, agent and project data through
 * Android parcels. writeToParcel and the private Parcel constructor, reached through CREATOR, must
 * keep the same fifteen fields in the same order. is_mall and is_solve are not written, so they
 * read back as 0.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客服列表bean
 */
public class CustomerServiceBean implements Parcelable{

    public int is_mall;
    public int is_solve;
    public int num = 0;
    public int online;//是否在线
    public String club_id;
    public String club_name;
    public String club_logo;
    public String admin_gfnick;
    public String admin_gftx;
    public String admin_weltetec;
    public String r_adminid;
    public String cs_id;
    public String aes_key;
    public int problem_type;
    public int chat_num;
    public String project_name;
    public int project_id;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel layout; a field added or moved here needs the same change in
        // CustomerServiceBean(Parcel).
        dest.writeString(this.cs_id);
        dest.writeString(this.aes_key);
        dest.writeString(this.club_id);
        dest.writeString(this.club_name);
        dest.writeString(this.club_logo);
        dest.writeString(this.r_adminid);
        dest.writeString(this.admin_weltetec);
        dest.writeString(this.admin_gfnick);
        dest.writeString(this.admin_gftx);
        dest.writeInt(this.project_id);
        dest.writeString(this.project_name);
        dest.writeInt(this.problem_type);
        dest.writeInt(this.num);
        dest.writeInt(this.chat_num);
        dest.writeInt(this.online);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CustomerServiceBean() {
    }

    /**
     * Private, so parcels are read only through CREATOR; it reads strings and ints in exactly the
     * order writeToParcel wrote them.
     */
    private CustomerServiceBean(Parcel in) {
        this.cs_id = in.readString();
        this.aes_key = in.readString();
        this.club_id = in.readString();
        this.club_name = in.readString();
        this.club_logo = in.readString();
        this.r_adminid = in.readString();
        this.admin_weltetec = in.readString();
        this.admin_gfnick = in.readString();
        this.admin_gftx = in.readString();
        this.project_id = in.readInt();
        this.project_name = in.readString();
        this.problem_type = in.readInt();
        this.num = in.readInt();
        this.chat_num = in.readInt();
        this.online = in.readInt();
    }

    public static final Creator<CustomerServiceBean> CREATOR = new Creator<CustomerServiceBean>() {
        @Override
        public CustomerServiceBean createFromParcel(Parcel source) {
            return new CustomerServiceBean(source);
        }

        @Override
        public CustomerServiceBean[] newArray(int size) {
            return new CustomerServiceBean[size];
        }
    };
}
