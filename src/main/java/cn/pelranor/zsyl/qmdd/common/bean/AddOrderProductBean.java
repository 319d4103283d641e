/*
 * Holds one product line of an order: ids, title, logo, prices, bean amounts, postage, weight,
 * quantity and buyer flags. It implements Parcelable so it can be passed between Android
 * components. writeToParcel writes the fields in a fixed order, and the private constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddOrderProductBean implements Parcelable {

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }//内容描述接口，基本不用管

    //写入接口函数，打包  
    //重写writeToParcel方法，将你的类序列化为一个Parcel  
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back in sequence, so this order must match the reading constructor
        // exactly; swapping two writes would hand values to the wrong fields.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeString(order_source);
        dest.writeString(order_type);
        dest.writeString(product_id);
        dest.writeString(normal_price);
        dest.writeInt(normal_bean);
        dest.writeString(level_id);
        dest.writeString(level_price);
        dest.writeInt(level_bean);
        dest.writeString(post_fee);
        dest.writeString(weight);
        dest.writeString(jarr);
        dest.writeInt(buy_count);
        dest.writeInt(buyer_type);
        // The boolean is stored as 1 or 0 and read back as readInt()==1, so any value other than 1
        // reads as false.
        dest.writeInt(buy_level?1:0);
    }

    /**
     * Leaves every field at its default, with buy_level false.
     */
    public AddOrderProductBean(){}
    //反序列化函数  
    private AddOrderProductBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        logo = in.readString();
        order_source = in.readString();
        order_type = in.readString();
        product_id = in.readString();
        normal_price = in.readString();
        normal_bean = in.readInt();
        level_id = in.readString();
        level_price = in.readString();
        level_bean = in.readInt();
        post_fee = in.readString();
        weight = in.readString();
        jarr = in.readString();
        buy_count = in.readInt();

        buyer_type = in.readInt();
        buy_level = in.readInt()==1;
    }

    //重写Parcelable接口时，需要实例化一个名为CREATOR的Parcelable.Creator对象  
    public static final Parcelable.Creator<AddOrderProductBean> CREATOR = new Parcelable.Creator<AddOrderProductBean>() {

        //完成反序列化  
        @Override
        public AddOrderProductBean createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor so outside code can rebuild instances.
            return new AddOrderProductBean(source);
        }

        //指定长度为size的数组作为一个序列化对象的数组  
        @Override
        public AddOrderProductBean[] newArray(int size) {
            return new AddOrderProductBean[size];
        }
    };
    public String id;// 兑换物编号
    public String logo;// 兑换物图标路径
    public String title;// 兑换物名称
    public String order_source;// 兑换物来源
    public String order_type;// 兑换物类型
    public String product_id;// 兑换物产品编号
    public String normal_price;
    public int normal_bean;
    public String level_id;
    public int level_bean;
    public String level_price;

    public String post_fee;// 运费
    public String weight;// 商品重量
    public String jarr;
    public int buy_count;// 购买数量
    public boolean buy_level=false;
    public int buyer_type;
}
