// Stand-in server handlers for the home shell: the home tab's sectors (the list from
// data/sectors.json; what each user sets, shown or hidden and order, is kept in memory and read
// back), the latest feed (data/GF_latest_data.json, newer or older than the ids the app shows) and
// the clicks counted on its items; the Mine tab's counters (user_home_base, OrderTotal) from what the other
// handlers keep for the user: credits and beans, unpaid, to-ship and refund orders, the next pay deadline; the search over all
// kinds (Search_all) through the other lists: clubs, videos, lives, mall products; the
// shares the app reports (Share_third), counted per shared item and shown as the feed's share counts;
// the latest release (qmdd_vesion: data/qmdd_vesion.json's, or one published with its APK, which
// this server then serves for the app's update download); the crash reports the app sends, kept;
// the weather of a place that the region picker offers (data/regions.json), worked out from the season, the place and the day; the apps of menu 101 (data/game_apps.json); the users' feedback, kept; the code patches published for
// an app version (get_android_hotfix), served like the APK; the mini-program packages (.wgt) published for an app version
// (Get_android_wgt: the newest), served the same way; both named in the IM log-in's sync (Get_offline_message_count3);
// the share poster templates' pictures (data/Get_poster_modle.json).
package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeHandlers {
    /** Each user's sector settings: sector id -> {is_show, show_no}. */
    public static final Map<Integer, Map<String, int[]>> SECTORS = new ConcurrentHashMap<>();

    /** Clicks on feed items and videos, by sector id + ":" + news id. */
    public static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();

    /** Shares reported by Share_third, by the shared item's type_id + ":" + id (read from its share link). */
    public static final Map<String, Integer> SHARES = new ConcurrentHashMap<>();

    /** Crash reports received (Android_crash_report): the reporting user's id and the report. */
    public static final List<String[]> CRASHES = new CopyOnWriteArrayList<>();

    /** Feedback received: user id, content, phone, picture addresses. */
    public static final List<String[]> FEEDBACK = new CopyOnWriteArrayList<>();

    /** The release published last (name, version_code, version, file_md5, file_size), or null: the data file's. */
    static JSONObject release;

    private HomeHandlers() {
    }

    /** Code patches published (get_android_hotfix): name, app_version, file_md5, file_size. */
    static final List<JSONObject> HOTFIXES = new CopyOnWriteArrayList<>();

    /** Publishes a release: its APK is served under apk/name and qmdd_vesion names it from now on. */
    public static void publish(String name, int versionCode, String versionName, byte[] apk) throws Exception {
        StandInServer.FILES.put("/apk/" + name, apk);
        release = new JSONObject().put("name", name).put("version_code", versionCode).put("version", versionName)
                .put("file_md5", md5(apk)).put("file_size", String.valueOf(apk.length)).put("apkSize", apk.length);
    }

    /** Publishes a code patch for one app version; it is served under hotfix/name. */
    public static void publishHotfix(String name, int appVersion, byte[] patch) throws Exception {
        StandInServer.FILES.put("/hotfix/" + name, patch);
        HOTFIXES.add(new JSONObject().put("name", name).put("app_version", appVersion).put("file_md5", md5(patch)).put("file_size", patch.length));
    }

    /** Mini-program packages published (Get_android_wgt): name, app_version, uver, file_md5, file_size. */
    static final List<JSONObject> WGTS = new CopyOnWriteArrayList<>();

    /** Publishes a mini-program package of version uver for one app version; it is served under wgt/name. */
    public static void publishWgt(String name, int appVersion, int uver, byte[] wgt) throws Exception {
        StandInServer.FILES.put("/wgt/" + name, wgt);
        WGTS.add(new JSONObject().put("name", name).put("app_version", appVersion).put("uver", uver).put("file_md5", md5(wgt)).put("file_size", wgt.length));
    }

    /** The code patches published for an app version, each with its address. */
    private static JSONArray hotfixes(int appVersion, String base) throws Exception {
        JSONArray datas = new JSONArray();
        for (JSONObject fix : HOTFIXES) {
            if (fix.getInt("app_version") == appVersion) {
                datas.put(new JSONObject(fix.toString()).put("version_url", base + "hotfix/" + fix.getString("name")));
            }
        }
        return datas;
    }

    /** The mini-program package of the highest uver published for an app version (-1: for any), with its address, or null. */
    private static JSONObject newestWgt(int appVersion, String base) throws Exception {
        JSONObject newest = null;
        for (JSONObject wgt : WGTS) {
            if ((appVersion == -1 || wgt.getInt("app_version") == appVersion) && (newest == null || wgt.getInt("uver") > newest.getInt("uver"))) {
                newest = wgt;
            }
        }
        return newest == null ? null : new JSONObject(newest.toString()).put("version_url", base + "wgt/" + newest.getString("name"));
    }

    /** The user's orders by state (order_state1 unpaid, 2 to ship, 6 refunds) and the soonest pay deadline of an unpaid one still ahead ("" if none). */
    private static JSONObject orderCounts(AccountHandlers.User user) throws Exception {
        int[] counts = new int[7];
        String due = "";
        for (JSONObject o : PersonalHandlers.ORDERS) {
            int state = o.optInt("order_state");
            if (o.getInt("uid") == user.uid && state >= 0 && state < counts.length) {
                counts[state]++;
                String deadline = o.optString("effective_time");
                due = state == 1 && deadline.compareTo(SocialHandlers.now()) > 0 && (due.isEmpty() || deadline.compareTo(due) < 0) ? deadline : due;
            }
        }
        return StandInServer.ok().put("order_state1", counts[1]).put("order_state2", counts[2]).put("order_state6", counts[6]).put("effective_time", due);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }

    /** Serves each share poster template's picture (Get_poster_modle.json: url_path + poster_img) as a solid PNG of the card's size and colour. */
    private static void servePosters(StandInServer s) {
        try {
            JSONObject data = s.data("Get_poster_modle");
            JSONArray cards = data.getJSONArray("datas");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (card.optString("poster_img").isEmpty()) {
                    continue;
                }
                StandInServer.servePng(data.getString("url_path") + card.getString("poster_img"), card.getInt("poster_width"),
                        card.getInt("poster_height"), java.awt.Color.decode(card.getString("poster_bgcolor")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/Get_poster_modle.json", e);
        }
    }

    static void register(StandInServer s) {
        servePosters(s);
        s.on("Get_qmdd_sector_list", r -> {
            JSONObject data = s.data("sectors");
            Map<String, int[]> mine = settings(r);
            List<JSONObject> list = new ArrayList<>();
            JSONArray all = data.getJSONArray("datas");
            for (int i = 0; i < all.length(); i++) {
                JSONObject sector = new JSONObject(all.getJSONObject(i).toString());
                int[] set = mine.get(sector.getString("sector_id"));
                if (set != null) {
                    sector.put("is_show", set[0]).put("show_no", set[1]);
                }
                list.add(sector);
            }
            list.sort(Comparator.comparingInt(o -> o.optInt("show_no")));
            JSONObject reply = StandInServer.ok().put("datas", new JSONArray(list));
            for (String key : new String[] {"setting_name", "setting_noitfy", "edit_notice", "show_notice", "up_notice", "down_notice"}) {
                reply.put(key, data.optString(key));
            }
            return reply;
        });
        s.on("GF_latest_data", r -> latest(s, r));
        s.on("Android_crash_report", r -> {
            if (r.get("content").isEmpty()) {
                return StandInServer.fail(1, "no content");
            }
            CRASHES.add(new String[] {String.valueOf(r.session == null ? 0 : r.session.userId), r.get("content")});
            return StandInServer.ok();
        });
        s.on("feedback", r -> {
            if (r.get("content").trim().isEmpty() && r.get("pic").isEmpty()) {
                return StandInServer.fail(1, "nothing to send");
            }
            FEEDBACK.add(new String[] {String.valueOf(r.session == null ? 0 : r.session.userId), r.get("content"), r.get("phone"), r.get("pic")});
            return StandInServer.ok().put("msg", "Thank you for your feedback");
        });
        // Menu 101's apps (data/game_apps.json), those whose name holds the keyword, a page at a time.
        s.on("get_game_app", r -> {
            JSONArray all = s.data("game_apps").getJSONArray("datas");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("app_name").contains(r.get("keyword"))) {
                    found.put(all.getJSONObject(i));
                }
            }
            int size = Math.max(1, r.getInt("pageSize"));
            JSONArray page = new JSONArray();
            for (int i = (Math.max(1, r.getInt("page")) - 1) * size; i < found.length() && page.length() < size; i++) {
                page.put(found.getJSONObject(i));
            }
            return StandInServer.ok().put("count", found.length()).put("datas", page);
        });
        s.on("GetWeather", r -> {
            String city = r.get("city");
            if (!offered(s.data("regions"), city)) {
                return StandInServer.fail(1, "no weather for " + city);
            }
            JSONArray days = new JSONArray();
            for (int d = 0; d < 3; d++) {
                days.put(weather(city, java.time.LocalDate.now().plusDays(d)));
            }
            JSONObject today = days.getJSONObject(0);
            int[] range = {today.getInt("tempLow"), today.getInt("tempHigh")};
            JSONObject now = new JSONObject().put("weather", today.getString("weather")).put("wind", today.getString("wind"))
                    .put("temp", String.valueOf((range[0] + range[1]) / 2)).put("humidity", String.valueOf(30 + Math.floorMod(city.hashCode(), 60)));
            return StandInServer.ok().put("datas", now).put("datas_day", days);
        });
        s.on("get_android_hotfix", r -> StandInServer.ok().put("datas", hotfixes(r.getInt("ver"), r.base)));
        s.on("Get_android_wgt", r -> {
            JSONObject newest = newestWgt(r.getInt("ver"), r.base);
            return newest == null ? StandInServer.ok() : StandInServer.ok().put("datas", newest);
        });
        // The IM log-in's sync: chat and group messages sent while the user held no session are named in single and crowd
        // (SocialHandlers.waitingChats), for the app to fetch; notices sent then wait (SocialHandlers.WAITING) and are answered once, in notify; it names the newest app version that has code patches, with them, and the newest mini-program package
        // (uni_wgt) with the app version it was published for (uni_ver).
        s.on("Get_offline_message_count3", r -> {
            int patched = HOTFIXES.stream().mapToInt(fix -> fix.optInt("app_version")).max().orElse(0);
            JSONObject wgt = newestWgt(-1, r.base);
            AccountHandlers.User me = AccountHandlers.user(r);
            List<JSONObject> waiting = me == null ? null : SocialHandlers.WAITING.remove(me.uid);
            JSONObject datas = SocialHandlers.waitingChats(me == null ? -1 : me.uid).put("customer_service", new JSONArray())
                    .put("notify", new JSONArray(waiting == null ? List.of() : waiting)).put("android_ver", patched).put("android_fix", hotfixes(patched, r.base));
            return StandInServer.ok().put("datas", datas).put("uni_ver", wgt == null ? 0 : wgt.getInt("app_version")).put("uni_wgt", wgt);
        });
        s.on("qmdd_vesion", r -> {
            JSONObject reply = s.data("qmdd_vesion");
            if (release != null) {
                reply.getJSONObject("app_datas").put("version", new JSONObject(release.toString()).put("url", r.base + "apk/"));
            }
            return reply;
        });
        s.on("Search_all", r -> search(s, r));
        s.on("user_home_base", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            Object[] account = PersonalHandlers.credits(s, user);
            JSONObject counts = orderCounts(user);
            return StandInServer.ok().put("credit", account[0]).put("beans", account[1]).put("wait_pay_num", counts.get("order_state1"))
                    .put("wait_send_num", counts.get("order_state2")).put("wait_com_num", counts.get("order_state6")).put("effective_time", counts.get("effective_time"));
        });
        // The Mine tab asks the counts again once the pay deadline sent as effective_time has passed (PersonalHomeView's countdown).
        s.on("OrderTotal", r -> AccountHandlers.user(r) == null ? StandInServer.fail(1, "not logged in") : orderCounts(AccountHandlers.user(r)));
        s.on("Qmdd_click", r -> {
            String key = r.get("sector_id") + ":" + r.get("news_id");
            return StandInServer.ok().put("clicked_num", CLICKS.merge(key, 1, Integer::sum));
        });
        s.on("Qmdd_statistics", r -> StandInServer.ok().put("clicked_num", CLICKS.getOrDefault(r.get("sector_id") + ":" + r.get("news_id"), 0)));
        s.on("Share_third", r -> {
            // linkurl = ...share-views?Code=<Base64 of the shared item's query> (ChatShare.encodeQuery)
            String link = r.get("linkurl");
            Map<String, String> item = new HashMap<>();
            if (link.contains("Code=")) {
                String query = new String(Base64.getMimeDecoder().decode(link.substring(link.indexOf("Code=") + 5)), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    item.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            if (!item.containsKey("type_id") || !item.containsKey("id")) {
                return StandInServer.fail(1, "not a share link");
            }
            return StandInServer.ok().put("share_num", SHARES.merge(item.get("type_id") + ":" + item.get("id"), 1, Integer::sum));
        });
        s.on("Set_qmdd_sector", r -> {
            if (!known(s, r.get("sector_id"))) {
                return StandInServer.fail(1, "no such sector");
            }
            settings(r).put(r.get("sector_id"), new int[] {r.getInt("is_show"), r.getInt("show_no")});
            return StandInServer.ok();
        });
        s.on("Set_qmdd_sector_more", r -> {
            // set = {sector id: {show, no}}; success names each id with 1 (stored) or 0 (unknown).
            JSONObject set = new JSONObject(r.get("set"));
            JSONObject success = new JSONObject();
            for (Iterator<String> ids = set.keys(); ids.hasNext();) {
                String id = ids.next();
                JSONObject one = set.getJSONObject(id);
                boolean stored = known(s, id);
                if (stored) {
                    settings(r).put(id, new int[] {one.optInt("show"), one.optInt("no")});
                }
                success.put(id, stored ? 1 : 0);
            }
            return StandInServer.ok().put("success", success);
        });
    }

    /** Search_all's kinds: type id, name, data file, its list, then the id, title, logo and price fields. */
    private static final String[][] KINDS = {
        {"85", "Clubs", "clubs", "clubs", "club_id", "club_name", "club_logo", ""},
        {"19", "Videos", "videos", "videos", "id", "video_title", "video_logo", "gf_price"},
        {"91", "Lives", "lives", "lives", "id", "title", "logo", "fee"},
        {"90", "Mall", "mall_products", "products", "id", "name", "logo", "fee"},
    };

    /** Each kind (type -1) or the one asked for, with a page of the items whose title holds the keyword. */
    private static JSONObject search(StandInServer s, StandInServer.Request r) throws Exception {
        String keyword = r.get("keyword").toLowerCase();
        int perPage = r.getInt("pageSize") > 0 ? r.getInt("pageSize") : 10;
        int from = (Math.max(1, r.getInt("page")) - 1) * perPage;
        JSONArray kinds = new JSONArray();
        for (String[] kind : KINDS) {
            if (r.getInt("type") != -1 && !kind[0].equals(r.get("type"))) {
                continue;
            }
            JSONArray all = s.data(kind[2]).getJSONArray(kind[3]);
            JSONArray found = new JSONArray();
            int total = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.optString(kind[5]).toLowerCase().contains(keyword) && total++ >= from && found.length() < perPage) {
                    found.put(new JSONObject().put("show_id", item.optString(kind[4])).put("show_title", item.optString(kind[5]))
                            .put("show_logo", item.optString(kind[6])).put("price", item.optString(kind[7])).put("show_time", "")
                            .put("subscribe_num", item.optString("subscribes")));
                }
            }
            kinds.put(new JSONObject().put("id", Integer.parseInt(kind[0])).put("name", kind[1]).put("total_count", total).put("datas", found));
        }
        return StandInServer.ok().put("datas", kinds);
    }

    /** The feed: last_id asks for the items newer than the top one shown, pre_id for those older than the last. */
    private static JSONObject latest(StandInServer s, StandInServer.Request r) throws Exception {
        JSONObject feed = s.data("GF_latest_data");
        JSONArray all = feed.getJSONArray("datas");
        JSONArray datas = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            item.put("shared_num", SHARES.getOrDefault(item.optString("share_type") + ":" + item.optString("data_id"), 0));
            int id = item.getInt("id");
            if ((r.get("last_id").isEmpty() || id > r.getInt("last_id")) && (r.get("pre_id").isEmpty() || id < r.getInt("pre_id"))) {
                datas.put(all.getJSONObject(i));
            }
        }
        return feed.put("datas", datas);
    }

    private static Map<String, int[]> settings(StandInServer.Request r) {
        int uid = r.session == null ? 0 : r.session.userId;
        return SECTORS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    private static boolean known(StandInServer s, String id) throws Exception {
        return ClubHandlers.find(s.data("sectors").getJSONArray("datas"), "sector_id", id) != null;
    }

    /** Whether the region picker offers the place (data/regions.json: a province or one of its cities, in any country). */
    private static boolean offered(JSONObject regions, String name) throws Exception {
        for (Iterator<String> it = regions.keys(); it.hasNext(); ) {
            JSONArray provinces = regions.optJSONArray(it.next());
            for (int i = 0; provinces != null && i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                JSONArray cities = province.optJSONArray("cities");
                boolean found = province.getString("region_name_c").equals(name);
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    found |= cities.getJSONObject(j).getString("region_name_c").equals(name);
                }
                if (found) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A day's readings for a place, worked out from the season (coldest in mid January) and a spread that the place and the day decide. */
    private static JSONObject weather(String city, java.time.LocalDate date) throws Exception {
        int place = Math.floorMod(city.hashCode(), 1000);
        int day = Math.floorMod((city + date).hashCode(), 1000);
        double season = 14 - 12 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25);
        int low = (int) Math.round(season + place % 11 - 9 + day % 3);
        int high = low + 5 + day % 4;
        String[] skies = {"Sunny", "Cloudy", "Overcast", low < 1 ? "Snow" : "Rain"};
        String[] winds = {"North", "East", "South", "West"};
        return new JSONObject().put("date", date.toString()).put("weather", skies[day % 4]).put("tempLow", low).put("tempHigh", high)
                .put("temp", low + "~" + high).put("wind", winds[day / 4 % 4] + " wind " + (1 + day % 5));
    }
}
