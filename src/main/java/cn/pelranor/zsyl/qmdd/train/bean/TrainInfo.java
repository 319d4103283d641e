/*
 * Carries the filters and paging of a training list query together with its results: ads, the
 * training rows, and the project, state and type option lists. The constructor starts at page 1
 * with pageSize 10, type 0, and an empty project_id and keyword; total_count starts at 0 and every
 * list starts empty.
 */
package cn.pelranor.zsyl.qmdd.train.bean;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class TrainInfo {

    public int type;
    public int page;
    public int pageSize;
    public String project_id;
    public int project_pos;
    public String project_title;
    public String type_id;
    public int type_pos;
    public String type_name;
    public int state_pos;
    public String state_id;
    public String state_name;
    public String keyword;

    public int total_count;

    public ArrayList<AdInfo> adver;
    public ArrayList<TrainBean> datas;
    public ArrayList<SimpleBean> project;
    public ArrayList<SimpleBean> state_array;
    public ArrayList<SimpleBean> type_array;
    public String letters;

    public TrainInfo() {
        type = 0;
        page = 1;
        pageSize = 10;
        project_id = "";
        keyword = "";
        total_count = 0;
        adver = new ArrayList<>();
        datas = new ArrayList<>();
        project = new ArrayList<>();
        state_array = new ArrayList<>();
        type_array = new ArrayList<>();
    }


    /**
     * One training row. TrainAdapter reads live_state_name for the live icon and train_buy_end for
     * the countdown, and when state_id is 1498 and the buy-end has passed it rewrites state_id and
     * state_name on this object.
     */
    public static class TrainBean {
        public String id;
        public String live_id;
        public String logo;
        public String name;
        public String address;
        public String fee;
        public String train_date;
        public String udate;
        public String train_buy_end;
        public String train_buy_start;
        public String train_start;
        public String train_end;
        public String train_clubname;
        public String train_clubid;
        public String effective_time;

        public String train_project;
        public String train_type2_id_name;
        public String train_state_name;
        public String live_state_name;
        public int state_id;
        public String state_name;
    }
}
