/*
 * Holds the detail of one training apply order, with order fields, training fields and the
 * applicant's sign-up data; the constructor creates state_bean, so it is non-null on a freshly
 * built instance.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;

public class MyTrainApplyDetailInfo {
    public int order_type;
    public int order_state;
    public String state_notify;// 提示语
    public int apply_gfid;
    public String order_num;
    public String order_state_name;
    public String train_id;
    public String train_logo;
    public String train_title;
    public String show_train_data;
    public String show_fee;
    public String effective_time;
    public ServerStateBean state_bean;
    public int train_type1_id;
    public String train_date;
    public String control;
    public String servic_time_end;
    public String servic_time_star;

    public String sign_id_card;
    public String sign_id_card_pic;
    public String sign_name;
    public String sign_phone;
    public String sign_sex_name;
    public String Photo;
    public String pay_order_num;
    public String train_data_id;
    public String train_identity_image;

    public MyTrainApplyDetailInfo(){
        state_bean = new ServerStateBean();
    }
}
