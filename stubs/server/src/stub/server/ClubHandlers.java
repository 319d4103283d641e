// Stand-in server handlers for part E (clubs, courses, events, training): lists and details from
// data/*.json, filtered and paged as the app asks; what the app writes (follows, sign-ups) is kept
// in memory and read back.
package stub.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClubHandlers {
    /** Followed clubs, by user id. */
    public static final Map<Integer, Set<String>> FOLLOWS = new ConcurrentHashMap<>();

    private ClubHandlers() {
    }

    static void register(StandInServer s) {
        s.on("get_club_list", r -> {
            JSONObject data = s.data("clubs");
            JSONArray found = new JSONArray();
            JSONArray clubs = data.getJSONArray("clubs");
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject c = clubs.getJSONObject(i);
                if (c.getString("club_name").toLowerCase().contains(r.get("keyword").toLowerCase())
                        && (r.get("type").isEmpty() || r.get("type").equals(c.getString("type_id")))
                        && (r.get("project_id").isEmpty() || r.get("project_id").equals(c.getString("project_id")))
                        && (r.get("area_province").isEmpty() || r.get("area_province").equals(c.getString("club_area_province")))) {
                    found.put(new JSONObject(c.toString()).put("is_subscribe", follows(r).contains(c.getString("club_id")) ? 1 : 0));
                }
            }
            JSONObject reply = page(r, found);
            return r.getInt("get_type") == 1 ? reply.put("type_datas", data.getJSONArray("type_datas")) : reply;
        });
        s.on("get_club_home", r -> {
            JSONObject club = find(s.data("clubs").getJSONArray("clubs"), "club_id", r.get("club_id"));
            if (club == null) {
                return StandInServer.fail(1, "no such club");
            }
            JSONObject detail = new JSONObject(club.toString()).put("is_subscribe", follows(r).contains(club.getString("club_id")) ? 1 : 0);
            JSONArray projects = new JSONArray().put(new JSONObject().put("project_id", club.getString("project_id")).put("project_name", club.getString("project_name")));
            return StandInServer.ok().put("club_detail", detail).put("club_project", projects)
                    .put("member_join", new JSONArray()).put("sector_datas", new JSONArray()).put("setting_name", "");
        });
    }

    static Set<String> follows(StandInServer.Request r) {
        int uid = r.session == null ? 0 : r.session.userId;
        return FOLLOWS.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** One page (page from 1, per_page) of the list as {datas, total_count}. */
    static JSONObject page(StandInServer.Request r, JSONArray all) throws Exception {
        int perPage = r.getInt("per_page") > 0 ? r.getInt("per_page") : 20;
        int from = (Math.max(1, r.getInt("page")) - 1) * perPage;
        JSONArray datas = new JSONArray();
        for (int i = from; i < all.length() && i < from + perPage; i++) {
            datas.put(all.get(i));
        }
        return StandInServer.ok().put("datas", datas).put("total_count", all.length()).put("total", all.length());
    }

    /** The entry of the array whose key equals the value, or null. */
    static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }
}
