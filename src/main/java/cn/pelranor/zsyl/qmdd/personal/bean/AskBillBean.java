/*
 * Holds one order that a bill can be requested for, with its number, type, type name, total money,
 * time and a chosen flag, and passes it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor use the same order of five strings: number, type, money, time, type
 * name. if_choose is not written, so an object read back from a parcel starts with it false.
 */
package cn.pelranor.zsyl.qmdd.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AskBillBean implements Parcelable {
    private String order_num; // 发票所属的订单编号
    private String order_type; // 订单的类型
    private String total_money; // 该单的总费用
    private String time; // 订单成交时间
    private String order_type_name;
    private boolean if_choose; // 是否选择了

    public AskBillBean(){

    }

    public String getOrder_num() {
        return order_num;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_type_name() {
        return order_type_name;
    }

    public String getTime() {
        return time;
    }

    public String getTotal_money() {
        return total_money;
    }

    public boolean isIf_choose() {
        return if_choose;
    }

    public void setIf_choose(boolean if_choose) {
        this.if_choose = if_choose;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOrder_type_name(String order_type_name) {
        this.order_type_name = order_type_name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    /**
     * 将类的数据写入外部提供的Parcel中
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order must match the reads in the Parcel constructor, or every later field
        // shifts.
        parcel.writeString(order_num);
        parcel.writeString(order_type);
        parcel.writeString(total_money);
        parcel.writeString(time);
        parcel.writeString(order_type_name);
    }

    /**
     * Android rebuilds objects through createFromParcel, which calls the Parcel constructor, and
     * uses newArray for typed arrays.
     */
    public static final Creator<AskBillBean> CREATOR = new Creator<AskBillBean>() {

        @Override
        public AskBillBean createFromParcel(Parcel source) {
            return new AskBillBean(source);
        }

        @Override
        public AskBillBean[] newArray(int size) {
            return new AskBillBean[size];
        }

    };

    /**
     * 实现从Parcel容器中读取传递数据值  
     * @param parcel
     */
    public AskBillBean(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes, and leaves if_choose at its default
        // false.
        order_num = parcel.readString();
        order_type = parcel.readString();
        total_money = parcel.readString();
        time = parcel.readString();
        order_type_name = parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
