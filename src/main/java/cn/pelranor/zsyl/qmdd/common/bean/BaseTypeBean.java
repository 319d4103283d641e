/*
 * Describes one form row: a type code from the Type_ constants, plus id, title, image list and
 * address parts. EditToShowState maps an input code to the display code for the same row, and
 * BaseTypeInforBean builds on that mapping. Images are kept as a list but can be set from, and
 * read as, one joined string. The separators come from string resources looked up through
 * DateTimeUtils.getCurrentContext(). Instances pass between Android components as a Parcelable
 * that carries only the fields written in writeToParcel.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.FormatUtils;
import app.text.TextHelper;

public class BaseTypeBean implements Parcelable {
    //显示状态
    public final static int Type_show_simple = 0;//简单
    /**
     * Codes 0 to 4 are display codes. Codes 5 to 33 and 36 mix input codes with a few display and
     * action codes, and 34 and 35 are not assigned.
     */
    public final static int Type_show_img = 1;//单式 左书右图
    public final static int Type_show_hide_word = 2; //隐藏文字
    public final static int Type_show_only_title = 3; //省略文字-只有标题
    public final static int Type_show_more_img = 4; // 多图
    //输入状态
    public final static int Type_input_simple = 5; //输入-简单
    public final static int Type_input_selector = 6; //输入-选择
    public final static int Type_input_single_img = 7; //输入-头像
    public final static int Type_input_more_img = 8; //输入-多图
    public final static int Type_input_more_line = 9; //输入-多行
    public final static int Type_input_address = 10; //输入-地址
    public final static int Type_input_address_select = 11; //输入-地址-选择
    public final static int Type_input_phone = 12; //输入-电话
    public final static int Type_input_email = 13; //输入-邮箱
    public final static int Type_input_IDCard = 14; //输入-身份证
    public final static int Type_input_type_title = 15; //输入-类型标题
    public final static int Type_prompting = 16; //提示
    public final static int Type_show_picture = 17; //显示-头像
    public final static int Type_input_min_max_age = 18; //输入-年龄区
    public final static int Type_input_date_ymdhis = 19; //输入-日期 年月日时分秒
    public final static int Type_input_date_ymd = 20; //输入-日期 年月日
    public final static int Type_show_little_title = 21; //显示-小标题
    public final static int Type_input_hide = 22; //输入-无输入框(跳转获取结果)
    public final static int Type_input_more_img2 = 23; //输入-头像 多张
    public final static int Type_input_min_max_price = 24; //输入-总价区
    public final static int Type_input_selector_drop_down_option = 25; //输入-下拉选项
    public final static int Type_input_selector_region = 26; //输入-地区选择
    public final static int Type_input_selector_drop_down_option_list = 27; //输入-下拉选项列表
    public final static int Type_input_min_max_date = 28; //输入-选择时间区间
    public final static int Type_input_address_area = 29; //输入-地址-区域详细格式
    public final static int Type_oc = 30; //输入-输出
    public final static int Type_show_pics_right = 31; //图多-右边
    public final static int Type_commit = 32; //提交
    public final static int Type_check_1from2 = 33; //二选一
    public final static int Type_input_selector_more = 36; //输入-多选

    /**
     * EditToShowState returns 50 and 51 unchanged.
     */
    public final static int Type_show_simple_ml = 50; //表单-简单
    public final static int Type_show_pics_right_ml = 51; //表单-图多
    public final static int TYPE_TOTAL=100;

    /**
     * Of the codes 101 to 114 (106 unassigned), only 104, 109 and 111 get their own mapping in
     * EditToShowState; the rest fall to Type_show_simple.
     */
    public static final int Type_input_club_project =101;
    public static final int Type_input_servant=102;
    public static final int Type_input_certificate=103;
    public static final int Type_input_club_img=104;
    public static final int Type_input_gf_info=105;
    public static final int Type_input_select_info=107;

    /*协议*/
    public static final int Type_show_agreement =108; //模板选择-协议
    public static final int Type_select_agreement =109; //模板选择-协议
    public static final int Type_input_clubcode=110;
    public static final int Type_input_idcard_img=111;
    public static final int Type_input_psw=112;
    public static final int Type_show_state=113;
    public static final int Type_show_notify=114;


//********************************************************************************


    public int state=0;
    /**
     * type_no, hide_set, max_len_or_Rid and editText_bg_res are not written to the Parcel, so a
     * rebuilt copy has 0 or false for them.
     */
    public int id=0;
    public int type_no=0;

    public String title;
    public String img;
    /**
     * Starts empty rather than null; getImgs(int) and getImgsStr read it directly.
     */
    public ArrayList<String> imgs=new ArrayList<>();
    public String string_id="";
    public int hide=0;
    public boolean hide_set=false;
    public int max_len_or_Rid =0; // 最大长度，或者资源id
    public int editText_bg_res = 0;


    public String getTitle() {
        return FormatUtils.nullToEmpty(title);
    }

    public String getImg() {
        return FormatUtils.nullToEmpty(img);
    }

    public void setImg(String img) {
        this.img = img;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    /**
     * Returns a new list of the first max entries only when 0 < max < size; otherwise it returns
     * the stored list itself, so changes to the result change this bean. Example: with 5 images,
     * max 3 gives a new list of 3, while max 0 or 8 gives the stored list.
     */
    public ArrayList<String> getImgs(int max) {
        if(max>0&&max<imgs.size()) {
            ArrayList<String> imgs_temp=new ArrayList<>();
            for(int i=0;i<max;i++) {
                imgs_temp.add(imgs.get(i));
            }
            return imgs_temp;
        }
        return imgs;
    }

    /**
     * Splits one string into the image list. A comma after position 0 makes "," the separator;
     * with no comma or only a leading one (indexOf gives -1 or 0), R.string.split_separate is used
     * instead. Example: "a,b" splits on ",", while ",a" uses the resource separator. The argument
     * must not be null, since indexOf is called on it.
     */
    public void setImgs(String imgs) {
        String imgs_str = imgs;
        String separate=",";
        if(imgs.indexOf(",")<=0) {
            separate= DateTimeUtils.getCurrentContext().getString(R.string.split_separate);
        }
        this.imgs = TextHelper.splitToList(imgs_str,separate,true);
    }

    public String getImgsStr() {
        // Joins with R.string.separate, a resource looked up apart from the split_separate one
        // used by setImgs.
        return TextHelper.joinList(imgs, DateTimeUtils.getCurrentContext().getString(R.string.separate));
    }
    /**
     * Stores the given list itself, so the caller and this bean share one list.
     */
    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public int getState() {
        return state;
    }

    public String getString_id() {
        return string_id;
    }

    public int getHide() {
        return hide;
    }

    public boolean isHide_set() {
        return hide_set;
    }

    public String getAddr_lat_lng() {
        return FormatUtils.nullToEmpty(addr_lat_lng);
    }

    public String getAddr_area() {
        return FormatUtils.nullToEmpty(addr_area);
    }

    public String getAddr_detail() {
        return FormatUtils.nullToEmpty(addr_detail);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHide_set(boolean hide_set) {
        this.hide_set = hide_set;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setString_id(String string_id) {
        this.string_id = string_id;
    }

    /**
     * Maps a type code to the display code for the same row. Codes 0 to 4, 17, 21, 22, 31, 50 and
     * 51 map to themselves. Image inputs collapse to Type_show_img or Type_show_picture, 109
     * becomes 108, and 32 becomes 21. Any other code, including 108 itself and plain inputs such
     * as Type_input_phone (12), falls to the default Type_show_simple (0).
     */
    public static int EditToShowState(int type_state) {
        int state=Type_show_simple;
        switch (type_state) {
            case Type_show_simple:
            case Type_show_img:
            case Type_show_hide_word:
            case Type_show_only_title:
            case Type_show_more_img:
            case Type_show_simple_ml:
                state=type_state;
                break;
            // A single image input (7) becomes Type_show_img (1), while the multi-image inputs 8,
            // 23, 104 and 111 become Type_show_picture (17).
            case Type_input_single_img:
                state=Type_show_img;
                break;
            case Type_input_more_img:
            case Type_show_picture:
            case Type_input_more_img2:
            case Type_input_club_img:
            case Type_input_idcard_img:
                state=Type_show_picture;
                break;
            case Type_show_pics_right_ml:
            case Type_show_pics_right:
                state=type_state;
                break;
            case Type_show_little_title:
            case Type_input_hide:
                state=type_state;
                break;
            case Type_select_agreement:
                state=Type_show_agreement;
                break;
            case Type_commit:
                state=Type_show_little_title;
                break;
        }
        return state;
    }

    // 地址
    private String addr_lat_lng;// 经纬度
    /**
     * The address parts are private, read through getters that pass them through
     * FormatUtils.nullToEmpty, and parcelled after hide.
     */
    private String addr_area;// 区域 地区‘－’分割
    private String addr_detail;// 详细地址

    public void setAddr_area(String addr_area) {
        this.addr_area = addr_area;
    }

    public void setAddr_detail(String addr_detail) {
        this.addr_detail = addr_detail;
    }

    public void setAddr_lat_lng(String addr_lat_lng) {
        this.addr_lat_lng = addr_lat_lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BaseTypeBean() {
    }

    /**
     * Sets only id and title; state stays 0, which is Type_show_simple.
     */
    public BaseTypeBean(int id,String title){
        this.id = id;
        this.title = title;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel is read in
     * sequence; adding or moving a field means changing both methods together.
     */
    public BaseTypeBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        img = in.readString();
        state = in.readInt();
        imgs=in.createStringArrayList();
        string_id = in.readString();
        hide = in.readInt();
        addr_lat_lng = in.readString();
        addr_area = in.readString();
        addr_detail = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(state);
        // writeStringList accepts null and createStringArrayList then returns null, so a null imgs
        // comes back as null.
        dest.writeStringList(imgs);
        dest.writeString(string_id);
        dest.writeInt(hide);
        dest.writeString(addr_lat_lng);
        dest.writeString(addr_area);
        dest.writeString(addr_detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<BaseTypeBean> CREATOR = new Creator<BaseTypeBean>() {
        @Override
        public BaseTypeBean createFromParcel(Parcel in) {
            return new BaseTypeBean(in);
        }

        @Override
        public BaseTypeBean[] newArray(int size) {
            return new BaseTypeBean[size];
        }
    };
}
