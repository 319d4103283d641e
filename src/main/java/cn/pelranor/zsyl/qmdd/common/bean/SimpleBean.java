/*
 * Carries a generic id, name, logo, time and content record used by many beans and lists, and
 * implements Parcelable so it can cross Android Parcels through CREATOR.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleBean implements Parcelable {
    public String id;
    public String name;
    public String logo;
    public String time;
    public String content;
    public int hide;
    public int width;
    public String option_show;

    public SimpleBean() {
    }

    /**
     * Reads in the order writeToParcel writes: id, name, logo, content, time, hide; content comes
     * before time here, unlike the field order.
     */
    public SimpleBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        content = in.readString();
        time = in.readString();
        hide = in.readInt();
    }

    public SimpleBean(String id, String name, String logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    public static final Creator<SimpleBean> CREATOR = new Creator<SimpleBean>() {
        @Override
        public SimpleBean createFromParcel(Parcel in) {
            return new SimpleBean(in);
        }

        @Override
        public SimpleBean[] newArray(int size) {
            return new SimpleBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * width and option_show are not written, so a parcelled copy has them as 0 and null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(logo);
        parcel.writeString(content);
        parcel.writeString(time);
        parcel.writeInt(hide);
    }
}
