/*
 * Holds one training sign-up order as shown on the enter screen, including order state, fee,
 * phone, ID card data and the training ids; the constructor creates show_data as an empty list, so
 * it is never null on a new instance.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

import java.util.ArrayList;

public class TrainEnterInfo  {
    public String order_num;
    public String order_state_notify;
    public int order_state;
    public int order_type;
    public String pay_order_num;
    public String show_fee;
    public String show_train;
    public String phone;
    public int phone_pos;
    public String phone_code;
    public String sign_id_card_pic;
    public String Photo;
    public String registration_id_card;
    public int idcard_pos;
    public String train_id;
    public String train_data_id;
    public String train_identity_image;
    public String train_identity;
    public ArrayList<BaseTypeInforBean> show_data;

    public TrainEnterInfo(){
        show_data = new ArrayList<>();
    }
}
