/*
 * Runs in the background to keep home menu definitions in the ChatDao cache in step with the
 * server and to deliver parsed HomeMenuBean lists to a handler. A single menu type goes through
 * fetchMenu, optionally posting the cached list first. A comma-separated set of types goes through
 * updateMenus, which sends each type's cached version, stores each returned menu's JSON, name and
 * version, and prefetches logo or icon images. parseMenus turns cached JSON into filtered lists,
 * and loadMenuMap builds one list per type, so a run can post twice: once from cache, once after
 * the network result.
 */
package app.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import app.api.JsonBeanUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

public class MenuLoader extends Thread {
    public Handler handler;
    int what;
    String menuType;
    /**
     * The int constructor sets this; when true, cached menus are posted before the network
     * request.
     */
    boolean useCache = false;

    public MenuLoader(Handler handler, int whatData, int menuType) {
        this.handler = handler;
        this.what = whatData;
        this.menuType = String.valueOf(menuType);
        this.useCache = true;
    }

    public MenuLoader(String menuType, Handler handler, int whatData, boolean useCache) {
        this.handler = handler;
        this.what = whatData;
        this.menuType = menuType;
        this.useCache = useCache;
    }

    /**
     * Returns the img of the first datas entry, or "" when datas is empty.
     */
    public static String getLogoUrl(JSONObject object) {
        JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
        if (datas.length() > 0) {
            return JsonBeanUtil.getString(JsonBeanUtil.getJsonObjectAt(datas, 0), "img");
        }
        return "";
    }

    /**
     * Parses one type's cached menu JSON and drops id 101 unless AppState.flagU is set, any id
     * outside gfid_menu unless AppState.flagT is set, and ids 62 and 63 when type is 37; kept
     * items are written with ChatDao.saveHomeMenu when save is true.
     */
    public static ArrayList parseMenus(String cache, String type, boolean save) {
        JSONObject object = JsonBeanUtil.parseJsonObject(cache);
        JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
        ArrayList<HomeMenuBean> list = new ArrayList<HomeMenuBean>();
        // Leading and trailing commas make the indexOf test match whole ids: ",3," matches id 3
        // but not id 33.
        String gfid_menu = ",3,10,11,12,15,16,17,18,19,23,24,26,28,29,30,31,32,122,33,34,37,38,40,41,42,43,44,45,46,47,50,51,52,53,54,56,57,58,59,60,61,62,67,68,69,71,72,73,74,75,76," +
                "79,80,81,82,83,84,85,87,91,86,88,24,92,25,90,26,89,95,96,97,98,99,100,101,115,117,127,128,129,130,132,133,134,135,137,149,150,151,152,153,154,155,156,157,158,165,169," +
                "170,171,172,173,174,175,176,177,178,179,180,181,182," +
                "183,184,185,186,187,188,189,190,191,192,193,194,";
        for (int i = 0; i < datas.length(); i++) {
            JSONObject menu = JsonBeanUtil.getJsonObjectAt(datas, i);
            HomeMenuBean homeMenu = new HomeMenuBean();
            JsonBeanUtil.populateFromJsonObject(menu, homeMenu);
            homeMenu.setRes();
            if ((homeMenu.id.equals("101") && !AppState.flagU)
                    || (gfid_menu.indexOf("," + homeMenu.id + ",") == -1 && !AppState.flagT)
                    || (type.equals("37") && (homeMenu.id.equals("62") || homeMenu.id.equals("63")))) {
                continue;
            }
            list.add(homeMenu);
            if (save) {
                ChatDao.saveHomeMenu(homeMenu);
            }
        }
        return list;
    }

    /**
     * Builds lists for every listed type but posts only the first type's list; returns that list
     * for a single type and null when several are given.
     */
    public static ArrayList loadMenus(int gfid, String menus, boolean save, Handler handler, int what) {
        HashMap<String, ArrayList> maps = loadMenuMap(gfid, menus, save);
        ArrayList<String> lists = TextHelper.splitToList(menus, ",", true);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, maps.get(lists.get(0))));
        }
        return lists.size() > 1 ? null : maps.get(lists.get(0));
    }

    /**
     * Returns true if any returned menu carries datas; the caller rebuilds lists from the cache
     * only in that case.
     */
    private boolean updateMenus(String menus) {
        boolean suc = false;
        // Menu type 44 skips the ad reload and pay-settings fetch that every other update
        // triggers.
        if (!menus.equals("44")) {
            //每次更新广告和检查支付
            ClubDataApi.loadAds();
            ClubDataApi.fetchPaySet(null, 0, 0);
        }
        // Builds ver in the same order as menu_type, e.g. types "3,10" with cached versions v1 and
        // v2 send "v1,v2".
        StringBuffer sb = new StringBuffer();
        ArrayList<String> list = TextHelper.splitToList(menus, ",", true);
        int i = 0;
        for (String type : list) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, type, "get_memu_setting_ver"));
            i++;
        }
        SecureRequestParams params = new SecureRequestParams();
        params.putString("menu_type", menus);
        params.putString("ver", sb.toString());
        params.putInt("push_type", QmddApplication.push);
        JSONObject object = ApiRequester.requestJsonNoRetry(ApiUrls.getMenuUrl("Get_more_menu_by_ver"), params);
        if (object != null) {
            int error = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            String msg = JsonBeanUtil.getString(object, "msg");
            if (error == 0) {
                JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
                int len = datas.length();
                // Reuses i as the index; its count from the version loop is no longer needed.
                for (i = 0; i < len; i++) {
                    JSONObject menu = JsonBeanUtil.getJsonObjectAt(datas, i);
                    // Each key/value pair in join_datas is cached on its own under the join-name
                    // tag.
                    if (!menu.isNull("join_datas")) {
                        JSONObject des = JsonBeanUtil.getJsonObject(menu, "join_datas");
                        Iterator<String> at = des.keys();
                        while (at.hasNext()) {
                            String key = at.next();
                            ChatDao.saveJsonData(0, key, "get_memu_setting_join_name", JsonBeanUtil.getString(des, key));
                        }
                    }
                    if (!menu.isNull("datas")) {
                        suc = true;
                        // The response's error and msg are copied into each menu so the stored
                        // JSON parses like a single-menu response.
                        JsonBeanUtil.putString(menu, "error", String.valueOf(error));
                        JsonBeanUtil.putString(menu, "msg", msg);
                        String id = JsonBeanUtil.getString(menu, "id");
                        // Menu 60 caches only its first image URL and prefetches it, and menu 68
                        // only preloads its icons without storing menu JSON; other menus store
                        // their full JSON for parseMenus, and all of them save name and version
                        // below.
                        if (id.equals("60")) {
                            String url = getLogoUrl(menu);
                            ChatDao.saveJsonData(0, id, "get_memu_setting_logo", url);
                            if (url.length() > 0) {
                                ImageCache.prefetch(url);
                            }
                        } else if (id.equals("68")) {
                            //预加载菜单图标
                            JSONArray fmMenus = JsonBeanUtil.getJsonArray(menu, "datas");
                            for (int j = 0; j < fmMenus.length(); j++) {
                                String icon_url = JsonBeanUtil.getString(JsonBeanUtil.getJsonObjectAt(fmMenus, j), "img");
                                if (icon_url.length() > 0) {
                                    ImageRequest.load(QmddApplication.context, null, icon_url);
                                }
                            }
                        } else {
                            ChatDao.saveJsonData(0, id, "get_memu_setting", menu.toString());
                        }
                        ChatDao.saveJsonData(0, id, "get_memu_setting_name", JsonBeanUtil.getString(menu, "name"));
                        ChatDao.saveJsonData(0, id, "get_memu_setting_ver", JsonBeanUtil.getString(menu, "ver"));
                    }
                }
            }
        }
        return suc;
    }

    /**
     * Reads the cache only and writes no menu items back.
     */
    public static HashMap loadMenusCached(int gfid, String menus) {
        return loadMenuMap(gfid, menus, false);
    }

    /**
     * Each type string maps to its filtered list parsed from that type's cached JSON.
     */
    public static HashMap loadMenuMap(int gfid, String menus, boolean save) {
        HashMap<String, ArrayList> map = new HashMap<String, ArrayList>();
        ArrayList<String> list = TextHelper.splitToList(menus, ",", true);
        for (String type : list) {
            map.put(type, parseMenus(ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), gfid, type, "get_memu_setting"), type, save));
        }
        return map;
    }

    /**
     * Sends the cached version for menuType; on success with datas it stores the result and, for
     * every type but 60, posts the fresh list through loadMenus. A bare message with no obj
     * follows whenever a handler is set, even on failure.
     */
    private void fetchMenu(Handler handler, int whatData) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("menu_type", menuType);
        params.putString("ver", ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, menuType, "get_memu_setting_ver"));
        params.putInt("push_type", QmddApplication.push);
        JSONObject object = ApiRequester.requestJsonNoRetry(ApiUrls.getMenuUrl("Get_menu_by_ver"), params);
        if (object != null) {
            int error = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            if (error == 0 && !object.isNull("datas")) {
                if (menuType.equals("60")) {
                    String url = getLogoUrl(object);
                    ChatDao.saveJsonData(0, menuType, "get_memu_setting_logo", url);
                    if (url.length() > 0) {
                        ImageCache.prefetch(url);
                    }
                } else {
                    ChatDao.saveJsonData(0, menuType, "get_memu_setting", object.toString());
                    loadMenus(0, menuType, false, handler, whatData);
                }
                ChatDao.saveJsonData(0, menuType, "get_memu_setting_name", JsonBeanUtil.getString(object, "name"));
                ChatDao.saveJsonData(0, menuType, "get_memu_setting_ver", JsonBeanUtil.getString(object, "ver"));
            }
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(whatData));
        }
    }

    @Override
    public void run() {
        // No comma means a single menu type.
        if (menuType.indexOf(",") == -1) {
            if (useCache) {
                JSONObject object = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, String.valueOf(menuType), "get_memu_setting"));
                if (object != null) {
                    JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
                    // The cached list is posted only when it is non-empty, ahead of the network
                    // refresh.
                    if (datas.length() > 0) {
                        loadMenus(0, String.valueOf(menuType), false, handler, what);
                    }
                }
            }
            fetchMenu(handler, what);
        } else {
            // The multi-type path first posts the cached map, then after updateMenus either a map
            // rebuilt from the refreshed cache (saving each item) or null when nothing new came
            // back.
            if (useCache && handler != null) {
                HashMap map = loadMenusCached(0, menuType);
                handler.sendMessage(handler.obtainMessage(what, map));
            }
            boolean suc = updateMenus(menuType);
            if (handler != null) {
                HashMap map = null;
                if (suc) {
                    map = loadMenuMap(0, menuType, true);
                }
                handler.sendMessage(handler.obtainMessage(what, map));
            }
        }
    }
}
