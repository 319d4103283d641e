/*
 * Describes one home-menu entry, with its display flags, images, paging state and chat details.
 * The constructors set id and name, and may also set the drawable ids and the change_show flag.
 * setRes reads the inherited id and fills img_res, and for some ids click_img_res, from a fixed
 * table of drawables. page always starts at 1, whichever constructor runs.
 */
package cn.pelranor.zsyl.qmdd.bean;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.text.FormatUtils;

public class HomeMenuBean extends SimpleBean {
    /**
     * Shared page size for every instance, 20 items per page.
     */
    public static final int per_page = 20;
    /**
     * Defaults to true; only the five-argument constructor can set it to false at construction.
     */
    public boolean change_show = true;
    public String link_url;
    public String img;
    public String click_img;
    public int img_res;
    public int click_img_res;
    public int page;
    /**
     * Starts at -1 rather than 0, so a total that has never been set is kept apart from an empty
     * result.
     */
    public int total_datas = -1;
    public int sel = 0;
    public String extra;

    public String cs_club_id;
    public String cs_club_name;
    public String chat_id;
    public int msg_total;

    /**
     * Leaves id and name to the parent class's no-arg constructor; only the paging start is set
     * here.
     */
    public HomeMenuBean() {
        page = 1;
    }

    /**
     * Parses the inherited id and picks drawables from it. Only ids 122, 23, 24, 26, 28 and 192
     * also set click_img_res; the other listed ids set img_res alone. Any id not listed leaves
     * both fields as they were. For example, id "122" sets both fields, while "118" sets only
     * img_res and keeps click_img_res at its earlier value (0 after the no-arg constructor).
     */
    public void setRes() {
        int id_i = FormatUtils.parseInt(id);
        switch (id_i) {
            case 118:
                img_res = R.drawable.home_menu_118;
                break;
            case 119:
                img_res = R.drawable.home_menu_119;
                break;
            case 120:
                img_res = R.drawable.home_menu_120;
                break;
            case 121:
                img_res = R.drawable.home_menu_121;
                break;
            case 122:
                img_res = R.drawable.home_menu_122;
                click_img_res= R.drawable.home_menu_click_122;
                break;
            case 149:
                img_res = R.drawable.home_menu_149;
                break;
            case 150:
                img_res = R.drawable.home_menu_150;
                break;
            case 151:
                img_res = R.drawable.home_menu_151;
                break;
            case 152:
                img_res = R.drawable.home_menu_152;
                break;
            case 153:
                img_res = R.drawable.home_menu_153;
                break;
            case 154:
                img_res = R.drawable.home_menu_154;
                break;
            case 155:
                img_res = R.drawable.home_menu_155;
                break;
            case 156:
                img_res = R.drawable.home_menu_156;
                break;
            case 157:
                img_res = R.drawable.home_menu_157;
                break;
            case 158:
                img_res = R.drawable.home_menu_158;
                break;
            case 23:
                img_res = R.drawable.home_menu_23;
                click_img_res= R.drawable.home_menu_click_23;
                break;
            case 24:
                img_res = R.drawable.home_menu_24;
                click_img_res= R.drawable.home_menu_click_24;
                break;
            case 26:
                img_res = R.drawable.home_menu_26;
                click_img_res= R.drawable.home_menu_click_26;
                break;
            case 28:
                img_res = R.drawable.home_menu_28;
                click_img_res= R.drawable.home_menu_click_28;
                break;
            case 192:
                img_res = R.drawable.home_menu_192;
                click_img_res= R.drawable.home_menu_click_192;
                break;
            case 191:
                img_res = R.drawable.yqm_144x144;
                break;
            case 180:
                img_res = R.drawable.tjzzm_icon_144x144;
                break;
        }
    }

    public HomeMenuBean(String id, String name) {
        // Passes an empty string as the parent's third argument, so this bean carries no value
        // there.
        super(id, name, "");
        page = 1;
    }

    public HomeMenuBean(String id, String name, int img_res, int click_img_res) {
        // Delegates with change_show fixed to true.
        this(id,  name, img_res,click_img_res, true);
    }

    /**
     * Has no explicit super call, so the parent's no-arg constructor runs first, and then id and
     * name are assigned straight onto the inherited fields.
     */
    public HomeMenuBean(String id, String name, int img_res, int click_img_res, boolean change_show) {
        page = 1;
        this.id = id;
        this.name = name;
        this.img_res = img_res;
        this.click_img_res=click_img_res;
        this.change_show = change_show;
    }
}
