// Stand-in server handlers for part E's activities (events), training and ranks: the activity list
// from data/activities.json, filtered by keyword, project and state and paged as the app asks, the
// activities of a day and the days of a month (notices), an activity's detail, the training list
// and detail (data/trainings.json) and the rankings (data/ranks.json); sign-ups (Apply_join_activity,
// Apply_join_train; an item with a fee answers a pay order number) are kept in memory and read back
// (User_activity_list).
package stub.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventHandlers {
    /** Activity sign-ups (as User_activity_list rows) and training sign-ups, by user id. */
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
        s.on("activity_notice", r -> {
            JSONArray all = s.data("activities").getJSONArray("activities");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.getString("activity_time").substring(0, 10).compareTo(r.get("date")) <= 0
                        && a.getString("activity_time_end").substring(0, 10).compareTo(r.get("date")) >= 0
                        && (r.getInt("project_id") == 0 || r.get("project_id").equals(a.optString("project_id")))) {
                    found.put(a);
                }
            }
            return ClubHandlers.page(r, found);
        });
        s.on("activity_month_notice", r -> {
            JSONArray all = s.data("activities").getJSONArray("activities");
            JSONArray days = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                String start = a.getString("activity_time").substring(0, 10);
                String end = a.getString("activity_time_end").substring(0, 10);
                if (start.substring(0, 7).compareTo(r.get("date")) <= 0 && end.substring(0, 7).compareTo(r.get("date")) >= 0
                        && (r.getInt("project_id") == 0 || r.get("project_id").equals(a.optString("project_id")))) {
                    days.put(new JSONObject().put("start_date", start).put("end_date", end));
                }
            }
            return StandInServer.ok().put("datas", days);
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
        s.on("get_train_detail", r -> {
            JSONObject t = ClubHandlers.find(s.data("trainings").getJSONArray("trainings"), "id", r.get("train_id"));
            if (t == null) {
                return StandInServer.fail(1, "This training has been removed");
            }
            return StandInServer.ok().put("datas", t.getJSONObject("detail").put("train_date", t.get("train_date"))
                    .put("train_buy_start", t.get("train_buy_start")).put("train_buy_end", t.get("train_buy_end"))
                    .put("train_clubid", t.get("train_clubid")).put("train_logo", t.get("logo")));
        });
        s.on("Get_rank", r -> {
            JSONObject data = s.data("ranks");
            JSONArray types = data.getJSONArray("types");
            String type = r.getInt("top_type") == 0 ? types.getJSONObject(0).getString("id") : r.get("top_type");
            JSONArray rows = data.getJSONObject("rows").optJSONArray(type);
            return ClubHandlers.page(r, rows == null ? new JSONArray() : rows).put("project_id", 0)
                    .put("type_datas", new JSONObject().put("param_datas", types)).put("param_datas", new JSONArray());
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
        s.on("Get_activity_registration_datas", EventHandlers::registrationForm);
        s.on("Get_train_registration_datas", EventHandlers::registrationForm);
        s.on("Apply_join_activity", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            JSONArray activities = s.data("activities").getJSONArray("activities");
            for (int i = 0; i < activities.length(); i++) {
                JSONObject a = activities.getJSONObject(i);
                JSONObject item = ClubHandlers.find(a.getJSONArray("activity_datas"), "id", r.get("activity_data_id"));
                if (item != null) {
                    String orderNum = "A" + s.randomHex(8);
                    boolean paid = Double.parseDouble(item.getString("fee")) > 0;
                    SIGN_UPS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                            .put("activity_data_id", r.get("activity_data_id")).put("sign_phone", r.get("sign_phone"))
                            .put("order_num", orderNum).put("show_title", a.getString("name")).put("activity_logo", a.getString("logo"))
                            .put("show_activity_data", item.getString("name") + ", " + a.getString("activity_time"))
                            .put("show_fee", item.getString("fee")).put("order_state", paid ? 2 : 1)
                            .put("order_state_name", paid ? "To pay" : "Signed up").put("effective_time", ""));
                    return StandInServer.ok().put("order_type", 0).put("pay_order_num", paid ? orderNum : "").put("enter_order_num", orderNum);
                }
            }
            return StandInServer.fail(1, "This sign-up item is closed");
        });
        s.on("User_activity_list", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject o : AccountHandlers.user(r) == null ? List.<JSONObject>of() : SIGN_UPS.getOrDefault(r.session.userId, List.of())) {
                if (o.has("activity_data_id") && (r.getInt("state") == 0 || r.get("state").equals(o.optString("order_state")))) {
                    found.put(o);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found);
            return r.getInt("get_state") == 1 ? reply.put("state_datas", s.data("activities").getJSONArray("user_states")) : reply;
        });
        s.on("Apply_join_train", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            JSONObject item = null;
            JSONArray trainings = s.data("trainings").getJSONArray("trainings");
            for (int i = 0; i < trainings.length() && item == null; i++) {
                item = ClubHandlers.find(trainings.getJSONObject(i).getJSONArray("train_datas"), "id", r.get("train_data_id"));
            }
            if (item == null) {
                return StandInServer.fail(1, "This sign-up item is closed");
            }
            String orderNum = "T" + s.randomHex(8);
            boolean paid = Double.parseDouble(item.getString("fee")) > 0;
            SIGN_UPS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                    .put("train_data_id", r.get("train_data_id")).put("sign_phone", r.get("sign_phone"))
                    .put("enter_order_num", orderNum));
            return StandInServer.ok().put("order_type", 0).put("pay_order_num", paid ? orderNum : "").put("enter_order_num", orderNum);
        });
    }

    /** The sign-up form (show_data) filled from the signed-in user (datas), for activities and training. */
    static JSONObject registrationForm(StandInServer.Request r) throws Exception {
        AccountHandlers.User u = AccountHandlers.user(r);
        if (u == null) {
            return StandInServer.fail(1, "Please log in first");
        }
        JSONArray show = new JSONArray()
                .put(new JSONObject().put("param", "real_name").put("type_title", "Name").put("type_state", 0))
                .put(new JSONObject().put("param", "registration_phone").put("type_title", "Phone").put("type_state", 0))
                .put(new JSONObject().put("param", "registration_id_card").put("type_title", "ID card").put("type_state", 0).put("optional", 1));
        JSONObject datas = new JSONObject().put("real_name", u.name).put("registration_phone", u.mob)
                .put("registration_phone_nohide", u.mob).put("registration_id_card", "").put("registration_id_card_nohide", "");
        return StandInServer.ok().put("show_data", show).put("datas", datas);
    }
}
