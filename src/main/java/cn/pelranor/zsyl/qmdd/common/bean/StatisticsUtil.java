/*
 * Keeps per-sector bottom statistics menus in the static bottom_menu map and a static set of mall
 * category ids. getMenuVer fills one sector from the ChatDao cache and returns its stored version,
 * setMenu refreshes many sectors from a server array and saves each under the same cache key, and
 * showMall replaces the mall set. The id constants are the menu ids that StatisticsBean maps to
 * icons and words.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.FormatUtils;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsUtil {
    public static final int WATCH = 183;
    public static final int ZAN = 184;
    public static final int SHARE = 185;
    public static final int COMMENT = 186;
    public static final int SUBSCRIBE = 187;
    public static final int VIDEO_PLAY = 188;
    public static final int DOWNLOAD = 189;
    public static final int MALL = 7;
    public static SparseArray<ArrayList<StatisticsBean>> bottom_menu = new SparseArray<>();
    public static SparseArray<Integer> showMall = new SparseArray<>();

    /*
     * 菜单缓存键前缀
     */
    private static String lcache_ke = "statistics_";

    /*
     * 从缓存读取菜单，返回缓存的版本号
     */
    public static String getMenuVer(int type) {
        // Nothing is filled and "" is returned when the cache map is null or has no "getjson"
        // entry, so "" means no cached menu.
        HashMap<String, String> cache = ChatDao.loadJsonMap(0, lcache_ke + type);
        if (cache != null && cache.containsKey("getjson")) {
            ArrayList<String> list = TextHelper.splitToList(cache.get("json_base"), ",", true);
            ArrayList<StatisticsBean> statisticsBeans;
            // An existing list for the sector is cleared and refilled rather than replaced, so
            // anyone holding that list reference sees the new ids.
            if (bottom_menu.get(type) != null) {
                statisticsBeans = bottom_menu.get(type);
                statisticsBeans.clear();
            } else {
                statisticsBeans = new ArrayList<>();
                bottom_menu.put(type, statisticsBeans);
            }
            // Each comma-separated id becomes a StatisticsBean marked is_latest; "183,184" gives a
            // WATCH bean, then a ZAN bean.
            for (String s : list) {
                StatisticsBean bean = new StatisticsBean();
                bean.id = FormatUtils.parseInt(s);
                bean.is_latest = true;
                statisticsBeans.add(bean);
            }
            return cache.get("getjson");
        }
        return "";
    }

    /*
    * 远程更新回来后设置菜单
    * jasonArray中有ids和ver，同时缓存到数据库
    * */
    public static void setMenu(JSONArray jsonArray) {
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
            int sector_id = JsonBeanUtil.getInt(jsonObject, "sector_id");
            String ids = JsonBeanUtil.getString(jsonObject, "ids");
            String ver = JsonBeanUtil.getString(jsonObject, "ver");
            // The ids and version are saved under the same statistics_ key that getMenuVer reads,
            // before memory is updated.
            ChatDao.saveJsonData(0, lcache_ke + sector_id, ver, ids);
            ArrayList<String> list = TextHelper.splitToList(ids, ",", true);
            ArrayList<StatisticsBean> statisticsBeans;
            // As in getMenuVer, an existing sector list is reused and cleared.
            if (bottom_menu.get(sector_id) != null) {
                statisticsBeans = bottom_menu.get(sector_id);
                statisticsBeans.clear();
            } else {
                statisticsBeans = new ArrayList<>();
                bottom_menu.put(sector_id, statisticsBeans);
            }
            for (String s : list) {
                StatisticsBean bean = new StatisticsBean();
                bean.id = FormatUtils.parseInt(s);
                bean.is_latest = true;
                statisticsBeans.add(bean);
            }
        }
    }

    /*
    * 设置显示商城的分类ID
    * */
    public static void showMall(ArrayList<String> list) {
        // Clearing first leaves only ids from this list; each parsed id maps to 1.
        showMall.clear();
        for (String s : list)
            showMall.put(FormatUtils.parseInt(s), 1);
    }
}
