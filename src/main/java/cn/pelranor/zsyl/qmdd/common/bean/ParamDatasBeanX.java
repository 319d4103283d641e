/*
 * Holds one parameter choice that can travel in an Android Parcel: the parameter key, its title,
 * the chosen value text, id and position, a hide_type_id, and the SimpleBean candidates in
 * param_datas. The Parcel constructor and writeToParcel must keep the same field order, and
 * CREATOR lets the platform rebuild instances.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParamDatasBeanX implements Parcelable {
    private String param;
    private String title;
    private String value = "";
    private String value_id = "";
    public int value_pos = -1;
    private ArrayList<SimpleBean> param_datas;
    public String hide_type_id = "";

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue_id() {
        return value_id;
    }

    public void setValue_id(String value_id) {
        this.value_id = value_id;
    }

    public ArrayList<SimpleBean> getParam_datas() {
        return param_datas;
    }

    public void setParam_datas(ArrayList<SimpleBean> param_datas) {
        this.param_datas = param_datas;
    }

    public ParamDatasBeanX() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: param, title, value, value_id,
     * value_pos, hide_type_id, then param_datas; moving one read or write shifts every later
     * field.
     */
    protected ParamDatasBeanX(Parcel in) {
        param = in.readString();
        title = in.readString();
        value = in.readString();
        value_id = in.readString();
        value_pos = in.readInt();
        hide_type_id = in.readString();
        // Items are rebuilt with SimpleBean.CREATOR, so only the fields SimpleBean writes to a
        // Parcel survive; a null list written by writeTypedList comes back as null.
        param_datas = in.createTypedArrayList(SimpleBean.CREATOR);
    }

    public static final Creator<ParamDatasBeanX> CREATOR = new Creator<ParamDatasBeanX>() {
        @Override
        public ParamDatasBeanX createFromParcel(Parcel in) {
            return new ParamDatasBeanX(in);
        }

        @Override
        public ParamDatasBeanX[] newArray(int size) {
            return new ParamDatasBeanX[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(param);
        parcel.writeString(title);
        parcel.writeString(value);
        parcel.writeString(value_id);
        parcel.writeInt(value_pos);
        parcel.writeString(hide_type_id);
        parcel.writeTypedList(param_datas);
    }
}
