/*
 * Carries the query and the result of a paged list of training apply orders. The constructor sets
 * order_type to 352, state to "0" and pageSize to 15, and creates empty state_datas and datas
 * lists; page and total start at 0.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class MyTrainApplyInfo {
    public ArrayList<SimpleBean> state_datas;
    public int order_type;
    public String state;
    public int page;
    public int pageSize;
    public int total;
    public ArrayList<DatasBean> datas;

    public MyTrainApplyInfo() {
        state_datas = new ArrayList<>();
        order_type = 352;
        state = "0";
        pageSize = 15;
        datas = new ArrayList<>();
    }

    /**
     * One order row in the datas list.
     */
    public static class DatasBean {
        public String order_num;
        public String info_order_num;
        public String train_logo;
        public String show_title;
        public String show_fee;
        public String show_train_data;
        public int order_state;
        public String order_state_name;
        public String effective_time;
    }
}
