/*
 * Extends the form row with a selectable type (key, title, notice and id), a second key and id,
 * date and number ranges, a selection, a parent, and a child list of BaseTypeBean rows.
 * getOptional ties the optional flag to the inherited EditToShowState mapping. getType_list
 * creates the child list on first use. The class has its own Parcel layout and CREATOR, separate
 * from the parent's.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;

import java.util.ArrayList;

import app.text.FormatUtils;

public class BaseTypeInforBean extends BaseTypeBean  {
    /**
     * type_id and parent_id start at -100, and type_sel, min and max start at -1, not 0.
     */
    public  int type_id=-100;
    public  String type_key;
    public  String type_notify;
    public String type_title;
    public String type_key2;
    public String type_id2;
    public String min_date="";
    public String max_date="";
    public int date_end_none=0;

    public String sel_title="";
    public int sel_id;
    public int sel_min;
    public int sel_max;
    public int parent_id=-100;
    public String parent_title;
    private  int optional=0;


    /**
     * These fields have package access; outside the package they are reached through the getters
     * and setters below.
     */
    int type_sel=-1;
    int open_sel=0;

    int min=-1,max=-1;

    ArrayList<BaseTypeBean> type_list;

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getOpen_sel() {
        return open_sel;
    }

    /**
     * Returns 1 whenever state maps to itself in EditToShowState, and the stored optional value
     * otherwise. Example: state 0 or 17 gives 1, while state 12 maps to 0, so the stored value (0
     * by default) is returned.
     */
    public int getOptional() {
        if(state==EditToShowState(state)) {
            return 1;
        }
        return optional;
    }

    public int getType_id() {
        return type_id;
    }

    public String getType_key() {
        return FormatUtils.nullToEmpty(type_key);
    }

    /**
     * Never returns null: a missing list is replaced by a new empty one that is stored, so later
     * calls return that same list.
     */
    public ArrayList<BaseTypeBean> getType_list() {
        if(type_list==null) {
            type_list=new ArrayList<>();
        }
        return type_list;
    }

    public String getType_notify() {
        return FormatUtils.nullToEmpty(type_notify);
    }

    public int getType_sel() {
        return type_sel;
    }

    public String getType_title() {
        return FormatUtils.nullToEmpty(type_title);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOpen_sel(int open_sel) {
        this.open_sel = open_sel;
    }

    public void setOptional(int optional) {
        this.optional = optional;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setType_key(String type_key) {
        this.type_key = type_key;
    }

    public void setType_list(ArrayList<BaseTypeBean> type_list) {
        this.type_list = type_list;
    }

    public void setType_notify(String type_notify) {
        this.type_notify = type_notify;
    }

    public void setType_sel(int type_sel) {
        this.type_sel = type_sel;
    }

    public void setType_title(String type_title) {
        this.type_title = type_title;
    }

    public BaseTypeInforBean(){}
    public BaseTypeInforBean(int state,int id,String type_title) {
        this.state = state;
        this.id = id;
        this.type_title=type_title;
    }

    public BaseTypeInforBean(int state,int id,String type_title,String id2,String type_title2) {
        this.state = state;
        this.id = id;
        this.type_title = type_title;
        this.type_id2 = id2;
    }

    /**
     * Reads in the same order as writeToParcel below. The image string is applied through setImgs
     * first, then the string list that follows replaces imgs, so the list form is what remains.
     */
    public BaseTypeInforBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        img = in.readString();
        state = in.readInt();
        setImgs(in.readString());
        imgs=in.createStringArrayList();
        string_id = in.readString();
        hide = in.readInt();
        type_key = in.readString();
        type_notify = in.readString();
        type_title = in.readString();
        type_id = in.readInt();
        optional = in.readInt();
        type_sel = in.readInt();
        // Child rows are rebuilt with BaseTypeBean.CREATOR, so each comes back as a BaseTypeBean;
        // a null list comes back null.
        type_list=in.createTypedArrayList(BaseTypeBean.CREATOR);
        open_sel=in.readInt();
        min=in.readInt();
        max=in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(state);
        // getImgsStr calls getString on DateTimeUtils.getCurrentContext(), so that call must
        // return a context while writing.
        dest.writeString(getImgsStr());
        dest.writeStringList(imgs);
        dest.writeString(string_id);
        dest.writeInt(hide);
        dest.writeString(type_key);
        dest.writeString(type_notify);
        dest.writeString(type_title);
        dest.writeInt(type_id);
        dest.writeInt(optional);
        dest.writeInt(type_sel);
        dest.writeTypedList(type_list);
        dest.writeInt(open_sel);
        dest.writeInt(min);
        dest.writeInt(max);
    }

    /**
     * A separate CREATOR here means that unparceling as BaseTypeInforBean uses this class's
     * layout, not the parent's.
     */
    public static final Creator<BaseTypeInforBean> CREATOR = new Creator<BaseTypeInforBean>() {
        @Override
        public BaseTypeInforBean createFromParcel(Parcel in) {
            return new BaseTypeInforBean(in);
        }

        @Override
        public BaseTypeInforBean[] newArray(int size) {
            return new BaseTypeInforBean[size];
        }
    };

}
