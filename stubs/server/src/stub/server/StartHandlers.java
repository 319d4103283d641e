// Stand-in server handlers for the start: the URL config, which points every address
// back at this server, the menus, regions and emoji sets (data files looked up by a request
// parameter). Other start lists come from data/<action>.json.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartHandlers {
    private StartHandlers() {
    }

    /** Serves each menu entry's icon that data/menus.json gives a color (img) as a square of that color carrying the entry's name, its selected form (click_img, if named) in a darker one. */
    private static void serveIcons(StandInServer s) {
        try {
            JSONObject menus = s.data("menus");
            for (String type : menus.keySet()) {
                JSONArray items = menus.get(type) instanceof JSONObject ? menus.getJSONObject(type).getJSONArray("datas") : new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.has("color")) {
                        java.awt.Color color = java.awt.Color.decode(item.getString("color"));
                        StandInServer.servePng(item.getString("img"), 66, 66, color, item.getString("name"));
                        if (item.has("click_img")) {
                            StandInServer.servePng(item.getString("click_img"), 66, 66, color.darker(), item.getString("name"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/menus.json", e);
        }
    }

    static void register(StandInServer s) {
        serveIcons(s);
        s.on("get_url_config", r -> {
            JSONObject config = new JSONObject()
                    .put("gw_url", r.base)
                    .put("qmdd_url", r.base)
                    .put("new_io", "io")
                    .put("java_url", r.base)
                    .put("gf_war", "gf/")
                    .put("im_war", "im/")
                    .put("ui_url", r.base)
                    .put("update_url", r.base + "update/")
                    .put("file_url", r.base)
                    .put("file_path_url", r.base + "files/")
                    .put("referer_url", r.base)
                    .put("share_host", r.base.substring(r.base.indexOf("//") + 2))
                    .put("share_short_url", r.base + "short_url")
                    .put("close_account_url", r.base + "close_account")
                    .put("close_account_apply_url", r.base + "close_account_apply")
                    .put("db_num", "1")
                    .put("mqtt_ip", "127.0.0.1")
                    .put("mqtt_port", System.getProperty("qmdd.mqtt.port", "1883"))
                    .put("mqtt_recall_time", 600000);
            return StandInServer.ok().put("url_config", config).put("ip_url", new JSONArray());
        });
        // Share codes: a long address shortened (the share poster's QR code, PosterLoader) and read back (a scan, QrResultActivity).
        java.util.List<String> shared = new java.util.concurrent.CopyOnWriteArrayList<>();
        s.on("short_url", r -> {
            shared.add(r.get("original_url"));
            return StandInServer.ok().put("shortUrl", r.base + "s/" + shared.size());
        });
        s.on("GetShareUrl", r -> {
            String code = r.get("short_url").replaceFirst("^https?://[^/]+/s/", "");
            int n = code.matches("\\d+") ? Integer.parseInt(code) : 0;
            return n < 1 || n > shared.size() ? StandInServer.fail(1, "No such share code") : StandInServer.ok().put("url", shared.get(n - 1));
        });
        s.on("Get_menu_by_ver", r -> {
            JSONObject menu = menu(s, r.get("menu_type"));
            return menu == null ? StandInServer.fail(1, "no menu") : menu.put("error", 0).put("msg", "ok");
        });
        s.on("Get_more_menu_by_ver", r -> {
            JSONArray datas = new JSONArray();
            for (String type : r.get("menu_type").split(",")) {
                JSONObject menu = menu(s, type.trim());
                if (menu != null) {
                    datas.put(menu);
                }
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("Get_region_list", r -> {
            // Regions of a country; with parent_code, the cities of that region.
            JSONObject regions = s.data("regions");
            JSONArray country = regions.optJSONArray(r.get("country_id"));
            JSONArray datas = new JSONArray();
            for (int i = 0; country != null && i < country.length(); i++) {
                JSONObject region = country.getJSONObject(i);
                if (r.get("parent_code").isEmpty()) {
                    datas.put(new JSONObject(region.toString()).put("cities", (Object) null));
                } else if (region.getString("code").equals(r.get("parent_code"))) {
                    datas = region.getJSONArray("cities");
                }
            }
            return StandInServer.ok().put("ver", regions.getString("ver")).put("datas", datas);
        });
        s.on("Get_brow_data", r -> {
            JSONObject set = s.data("brow_data").optJSONObject(r.get("id"));
            return set == null ? StandInServer.fail(1, "no such emoji set")
                    : StandInServer.ok().put("ver", set.getString("ver")).put("datas", set.getJSONArray("datas"));
        });
    }

    /** The menu of one type from data/menus.json, as {id, name, ver, datas}. */
    private static JSONObject menu(StandInServer s, String type) throws Exception {
        JSONObject menus = s.data("menus");
        JSONObject menu = menus == null ? null : menus.optJSONObject(type);
        return menu == null ? null : new JSONObject(menu.toString()).put("id", type);
    }
}
