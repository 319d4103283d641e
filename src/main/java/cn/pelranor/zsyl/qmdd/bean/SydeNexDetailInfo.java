/*
 * Read-only holder for one goods item, with getters only and no setters or logic. The fields keep
 * their initial values unless something outside these methods writes them. The ids, grade and
 * counts start as the text "0" and the names as "", so no getter returns null for an unfilled
 * item.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A VIP mall goods item that members put on their shelves: its club and project, the member's
 * grade, the beans it costs per grade, sale/stock/shelves counts, pictures and parameter rows.
 */
public class SydeNexDetailInfo {
    private String goods_name = "";
    private String pic = "";
    private String club_id = "0";
    private String club_name = "";
    private String project_id = "0";
    private String project_title = "";
    private String pay_beans = "";
    /**
     * Grade and the counts are text, not numbers. Callers must parse them, and the "0" default
     * parses to zero.
     */
    private String grade = "0";
    private String saled_num = "0";
    private String onsale_num = "0";
    private String shevels_num = "0";
    /**
     * These getters return the collections themselves, not copies, so changes made through them
     * stay in the item.
     */
    private ArrayList<String> pics = new ArrayList<String>();
    private ArrayList<SimpleBean> shevelsArray = new ArrayList<SimpleBean>();
    /**
     * String-to-string map, empty until filled; looking up a missing key gives null.
     */
    private HashMap<String, String> beans_map = new HashMap<String, String>();

    public String getGoods_name() {
        return goods_name;
    }

    public String getPic() {
        return pic;
    }

    public String getClub_id() {
        return club_id;
    }

    public String getClub_name() {
        return club_name;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_title() {
        return project_title;
    }

    public String getPay_beans() {
        return pay_beans;
    }

    public String getGrade() {
        return grade;
    }

    public String getSaled_num() {
        return saled_num;
    }

    public String getOnsale_num() {
        return onsale_num;
    }

    public String getShevels_num() {
        return shevels_num;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public ArrayList<SimpleBean> getShevelsArray() {
        return shevelsArray;
    }

    public HashMap<String, String> getBeans_map() {
        return beans_map;
    }
}
