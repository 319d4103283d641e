// Stand-in server handlers for part E's activities (events) and training: the activity list from
// data/activities.json, filtered by keyword, project and state and paged as the app asks, and an
// activity's detail and the training list (data/trainings.json); sign-ups (Apply_join_activity) are
// kept in memory.
package stub.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventHandlers {
    /** Activity sign-ups (activity_data_id, sign_phone, enter_order_num), by user id. */
    public static final Map<Integer, List<JSONObject>> SIGN_UPS = new ConcurrentHashMap<>();

    private EventHandlers() {
    }

    static void register(StandInServer s) {
        s.on("get_activity_list", r -> {
            JSONObject data = s.data("activities");
            JSONArray all = data.getJSONArray("activities");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.optString("name").toLowerCase().contains(r.get("keyword").toLowerCase())
                        && (r.getInt("project_id") == 0 || r.get("project_id").equals(a.optString("project_id")))
                        && (r.get("state").isEmpty() || r.get("state").equals(a.optString("state_id")))) {
                    found.put(a);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found).put("adver", new JSONArray());
            return r.getInt("get_option") == 1 ? reply.put("option_datas", data.getJSONArray("option_datas")) : reply;
        });
        s.on("get_train_list", r -> {
            JSONObject data = s.data("trainings");
            JSONArray all = data.getJSONArray("trainings");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                if (t.optString("name").toLowerCase().contains(r.get("keyword").toLowerCase())
                        && (r.getInt("project_id") == 0 || r.get("project_id").equals(t.optString("project_id")))
                        && (r.get("state").isEmpty() || r.get("state").equals(t.optString("state_id")))
                        && (r.get("type_id").isEmpty() || r.get("type_id").equals(t.optString("type_id")))) {
                    found.put(t);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found).put("adver", new JSONArray());
            return r.getInt("get_option") == 1 ? reply.put("option_datas", data.getJSONArray("option_datas")) : reply;
        });
        s.on("get_activity_detail", r -> {
            JSONObject a = ClubHandlers.find(s.data("activities").getJSONArray("activities"), "id", r.get("activity_id"));
            if (a == null) {
                return StandInServer.fail(1, "This activity has been removed");
            }
            JSONObject detail = a.getJSONObject("detail").put("sign_up_date", a.get("sign_up_date"))
                    .put("sign_up_date_end", a.get("sign_up_date_end")).put("activity_time", a.get("activity_time"))
                    .put("activity_time_end", a.get("activity_time_end")).put("project_id", a.get("project_id"))
                    .put("activity_state_name", a.get("state_name"));
            return StandInServer.ok().put("datas", detail);
        });
        s.on("Get_activity_registration_datas", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            JSONArray show = new JSONArray()
                    .put(new JSONObject().put("param", "real_name").put("type_title", "Name").put("type_state", 1))
                    .put(new JSONObject().put("param", "registration_phone").put("type_title", "Phone").put("type_state", 1))
                    .put(new JSONObject().put("param", "registration_id_card").put("type_title", "ID card").put("type_state", 1).put("optional", 1));
            JSONObject datas = new JSONObject().put("real_name", u.name).put("registration_phone", u.mob)
                    .put("registration_phone_nohide", u.mob).put("registration_id_card", "").put("registration_id_card_nohide", "");
            return StandInServer.ok().put("show_data", show).put("datas", datas);
        });
        s.on("Apply_join_activity", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            if (r.get("sign_phone").isEmpty()) {
                return StandInServer.fail(1, "Please give a phone number");
            }
            String orderNum = "A" + s.randomHex(8);
            SIGN_UPS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                    .put("activity_data_id", r.get("activity_data_id")).put("sign_phone", r.get("sign_phone")).put("enter_order_num", orderNum));
            return StandInServer.ok().put("order_type", 0).put("pay_order_num", "").put("enter_order_num", orderNum);
        });
    }
}
