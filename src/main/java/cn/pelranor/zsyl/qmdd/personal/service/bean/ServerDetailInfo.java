/*
 * Holds one detail record made of top-level values, a list of DatasBean entries and a
 * ServerStateBean. Unlike ServerApplyDetailInfo, datas starts as an empty ArrayList, so readers
 * can loop over getDatas without a null check unless setDatas is given null. Some fields are
 * public and reached directly, while others sit behind getter/setter pairs. No method validates,
 * copies or derives anything, and each DatasBean is likewise a flat holder of values for one
 * entry.
 */
package cn.pelranor.zsyl.qmdd.personal.service.bean;

import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;

import java.util.ArrayList;

public class ServerDetailInfo {


    /**
     * id and sign_code are public with no accessors, so code reads and writes them directly,
     * unlike the private fields below.
     */
    public String id;
    public String sign_code;

    private String car_num;
    /**
     * Starts empty rather than null. setDatas swaps in the caller's list object itself, so the
     * bean and the caller then share one list and changes on either side show in both.
     */
    private ArrayList<DatasBean> datas = new ArrayList<>();
    private String info_order_num;
    private String insurance;
    private String manager_game_id;
    private String notify;
    /**
     * order_type and pay_show are ints here. ServerApplyDetailInfo.DatasBean holds pay_show as a
     * String, and this class's DatasBean holds order_type as a String, so values moved between
     * these beans need conversion.
     */
    private int order_type;
    private int pay_show;
    private String sign_game_contect;
    /**
     * sign_show and state are ints that read 0 when never set, the same as an explicit 0.
     */
    private int sign_show;
    private int state;
    private String state_name;
    private String sum_insured;
    private String udate;
    /**
     * effective_time is public with no getter or setter, so it is only ever read or written as a
     * field.
     */
    public String effective_time;
    /**
     * Created with the bean, so state_bean is non-null unless code assigns null to it, and each
     * ServerDetailInfo has its own instance.
     */
    public ServerStateBean state_bean = new ServerStateBean();


    public String getCar_num() {
        return car_num;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * bean's datas.
     */
    public ArrayList<DatasBean> getDatas() {
        return datas;
    }

    public String getInfo_order_num() {
        return info_order_num;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getManager_game_id() {
        return manager_game_id;
    }

    public String getNotify() {
        return notify;
    }

    public int getOrder_type() {
        return order_type;
    }

    public int getPay_show() {
        return pay_show;
    }

    public String getSign_game_contect() {
        return sign_game_contect;
    }

    public int getSign_show() {
        return sign_show;
    }

    public int getState() {
        return state;
    }

    public String getState_name() {
        return state_name;
    }

    public String getSum_insured() {
        return sum_insured;
    }

    public String getUdate() {
        return udate;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public void setDatas(ArrayList<DatasBean> datas) {
        this.datas = datas;
    }

    public void setInfo_order_num(String info_order_num) {
        this.info_order_num = info_order_num;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public void setManager_game_id(String manager_game_id) {
        this.manager_game_id = manager_game_id;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public void setPay_show(int pay_show) {
        this.pay_show = pay_show;
    }

    public void setSign_game_contect(String sign_game_contect) {
        this.sign_game_contect = sign_game_contect;
    }

    public void setSign_show(int sign_show) {
        this.sign_show = sign_show;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public void setSum_insured(String sum_insured) {
        this.sum_insured = sum_insured;
    }

    public void setUdate(String udate) {
        this.udate = udate;
    }

    /**
     * One element of the datas list. product_id is public with no accessors. Every other field is
     * private with a getter/setter pair, and part of those pairs is declared after the first group
     * of accessors.
     */
    public static class DatasBean {

        /**
         * The int fields game_user_type, team_num and ship_count default to 0 when never set. The
         * String fields default to null.
         */
        private int game_user_type;
        private String json_attr;
        private String order_source;
        /**
         * order_type is a String here, while the outer class has an int field of the same name.
         * The two are separate fields and are never linked by this code.
         */
        private String order_type;
        private String order_type_id;
        private String product_ico;
        private String product_title;
        public String product_id;
        private String team_id;
        private String team_name;
        private int team_num;
        /**
         * ship_price is held as a String, so any arithmetic on it needs parsing by the caller, and
         * an unset value is null rather than zero.
         */
        private String ship_price;
        private String sign_name;
        private int ship_count;
        private String project_id;

        public int getGame_user_type() {
            return game_user_type;
        }

        public String getJson_attr() {
            return json_attr;
        }

        public String getOrder_source() {
            return order_source;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getOrder_type_id() {
            return order_type_id;
        }

        public String getProduct_ico() {
            return product_ico;
        }

        public String getProduct_title() {
            return product_title;
        }

        public String getTeam_id() {
            return team_id;
        }

        public String getTeam_name() {
            return team_name;
        }

        public int getTeam_num() {
            return team_num;
        }

        public void setGame_user_type(int game_user_type) {
            this.game_user_type = game_user_type;
        }

        public void setJson_attr(String json_attr) {
            this.json_attr = json_attr;
        }

        public void setOrder_source(String order_source) {
            this.order_source = order_source;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public void setOrder_type_id(String order_type_id) {
            this.order_type_id = order_type_id;
        }

        public void setProduct_ico(String product_ico) {
            this.product_ico = product_ico;
        }

        public void setProduct_title(String product_title) {
            this.product_title = product_title;
        }

        public void setTeam_id(String team_id) {
            this.team_id = team_id;
        }

        public void setTeam_name(String team_name) {
            this.team_name = team_name;
        }

        public void setTeam_num(int team_num) {
            this.team_num = team_num;
        }

        public String getShip_price() {
            return ship_price;
        }

        public String getSign_name() {
            return sign_name;
        }

        public int getShip_count() {
            return ship_count;
        }

        public String getProject_id() {
            return project_id;
        }

        public void setShip_price(String ship_price) {
            this.ship_price = ship_price;
        }

        public void setSign_name(String sign_name) {
            this.sign_name = sign_name;
        }

        public void setShip_count(int ship_count) {
            this.ship_count = ship_count;
        }

        public void setProject_id(String project_id) {
            this.project_id = project_id;
        }
    }
}
