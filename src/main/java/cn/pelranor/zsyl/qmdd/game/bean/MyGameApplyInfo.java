/*
 * Holds one page of the user's event orders: paging fields, a state filter with its options, and
 * DatasBean rows, each with its own order_type.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

/**
 * 我的赛事信息
 */
public class MyGameApplyInfo {
    /**
     * page starts at 0 here while pageSize is 15; state is a string filter that defaults to "0".
     */
    public int page;
    public int pageSize=15;
    public int total; //总数量
    public String state="0"; //订单状态查看
    public ArrayList<SimpleBean> state_datas=new ArrayList<>();
    public ArrayList<DatasBean> datas=new ArrayList<>();

    public int order_type= 351;

    public static class DatasBean{
        public String order_num;
        public int order_state;
        public String order_state_name;
        public String show_fee;
        public String show_title;
        public String effective_time;
        public String servic_time_star;
        public String servic_time_end;
        public String show_game_data;
        public String game_logo;

        public int order_type= 351;

    }
}
