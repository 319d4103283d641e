/*
 * Holds one page of a user's game registrations plus the payment-state filter choices; total, page
 * and pageSize describe paging, with 20 rows per page by default, and state carries the selected
 * filter id as text.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

public class GameAppliedInfo {

    public int total;//总记录数
    public int page;
    public ArrayList<SimpleBean> state_datas = new ArrayList<>();//支付状态
    public int order_type = 351;
    public String state = "0";//支付状态（id
    public int pageSize = 20;
    public ArrayList<DatasBean> datas = new ArrayList<>();

    public static class DatasBean {

        public String id;
        public String game_statec;
        public String car_num;
        public String effective_time;
        public String sign_code;

        public String info_order_num;//订单号
        public String udate;//报名时间
        public String show_game_data;//比赛日期（之间用 - 连接）
        /**
         * Each row starts with the same 351 order type as the page holder and keeps its payment
         * state both as a numeric id and as a display name.
         */
        public int order_type = 351;
        public int order_state;//支付状态（id
        public String order_state_name;//支付状态（一般用这个
        public String show_title;//报赛名称（赛事项目组别）
        public String add_time;
        public String product_ico;
        public String show_fee;//报名费
        public int sign_show;
        public int pay_show;
        public int gfid;

    }

}
