/*
 * Carries seven string fields and can pass between screens as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR is how the platform rebuilds an instance from a Parcel.
 */
package cn.pelranor.zsyl.qmdd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An invitation notice (club, qualification, project, password help) parsed from an IM notify;
 * handed to the screen that answers it.
 */
public class InviteInfo implements Parcelable {
    /**
     * Every field starts empty, so an unfilled notice yields "" rather than null. Parcel's
     * writeString and readString carry null through as null, so a null passed to a setter comes
     * back null after a round trip.
     */
    private String club_id = "";
    private String club_name = "";
    private String club_logo = "";
    private String member_type = "";
    private String append_buf = "";
    private String project_name = "";
    private String project_id = "";

    public InviteInfo() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field must change both methods together, or values land in the wrong fields.
     */
    protected InviteInfo(Parcel in) {
        club_id = in.readString();
        club_name = in.readString();
        club_logo = in.readString();
        member_type = in.readString();
        append_buf = in.readString();
        project_name = in.readString();
        project_id = in.readString();
    }

    /**
     * The platform looks up this field by its exact name to rebuild instances. newArray only
     * allocates an array whose slots are all null.
     */
    public static final Creator<InviteInfo> CREATOR = new Creator<InviteInfo>() {
        @Override
        public InviteInfo createFromParcel(Parcel in) {
            return new InviteInfo(in);
        }

        @Override
        public InviteInfo[] newArray(int size) {
            return new InviteInfo[size];
        }
    };

    /**
     * Returns 0 because only strings are written and no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored. Every field, project_id included, is written as a string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(club_id);
        dest.writeString(club_name);
        dest.writeString(club_logo);
        dest.writeString(member_type);
        dest.writeString(append_buf);
        dest.writeString(project_name);
        dest.writeString(project_id);
    }

    public String getClub_id() {
        return club_id;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public String getClub_logo() {
        return club_logo;
    }

    public void setClub_logo(String club_logo) {
        this.club_logo = club_logo;
    }

    public String getMember_type() {
        return member_type;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }

    public String getAppend_buf() {
        return append_buf;
    }

    public void setAppend_buf(String append_buf) {
        this.append_buf = append_buf;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }
}
