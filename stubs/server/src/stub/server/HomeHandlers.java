// Stand-in server handlers for part A1's home shell: the home tab's sectors (the list from
// data/sectors.json; what each user sets, shown or hidden and order, is kept in memory and read
// back), the latest feed (data/GF_latest_data.json, newer or older than the ids the app shows) and
// the clicks counted on its items; the Mine tab's counters (user_home_base) from what the other
// handlers keep for the user: credits and beans, unpaid and to-ship orders; the search over all
// kinds (Search_all) through the other parts' lists: clubs, videos, lives, mall products.
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeHandlers {
    /** Each user's sector settings: sector id -> {is_show, show_no}. */
    public static final Map<Integer, Map<String, int[]>> SECTORS = new ConcurrentHashMap<>();

    /** Clicks on feed items and videos, by sector id + ":" + news id. */
    public static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();

    private HomeHandlers() {
    }

    static void register(StandInServer s) {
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
        s.on("Search_all", r -> search(s, r));
        s.on("user_home_base", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            Object[] account = PersonalHandlers.credits(s, user);
            int unpaid = 0;
            int toShip = 0;
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (o.getInt("uid") == user.uid) {
                    unpaid += o.optInt("order_state") == 1 ? 1 : 0;
                    toShip += o.optInt("order_state") == 2 ? 1 : 0;
                }
            }
            return StandInServer.ok().put("credit", account[0]).put("beans", account[1])
                    .put("wait_pay_num", unpaid).put("wait_send_num", toShip);
        });
        s.on("Qmdd_click", r -> {
            String key = r.get("sector_id") + ":" + r.get("news_id");
            return StandInServer.ok().put("clicked_num", CLICKS.merge(key, 1, Integer::sum));
        });
        s.on("Qmdd_statistics", r -> StandInServer.ok().put("clicked_num", CLICKS.getOrDefault(r.get("sector_id") + ":" + r.get("news_id"), 0)));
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
            int id = all.getJSONObject(i).getInt("id");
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
}
