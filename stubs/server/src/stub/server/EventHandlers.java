// Stand-in server handlers for activities (events), training and ranks: the activity list
// from data/activities.json, filtered by keyword, project and state and paged as the app asks, the
// activities of a day and the days of a month (notices), an activity's detail and its lives and news (activity_live,
// activity_news), the training and curriculum lists, a training's detail, lives and news (data/trainings.json:
// train_live, train_news) and the rankings (data/ranks.json); sign-ups (Apply_join_activity,
// Apply_join_train; an item with a fee answers a pay order number) are kept in memory and read back
// (User_activity_list, User_activity_detail); an activity's praise count and bottom bar; the home event tabs (get_list), an activity's sign-up items
// (get_activity_project, Check_join_activity_data) and who signed up (get_activity_project_joiner_list); entry reviews (Review_detail from data/reviews.json,
// Add_review kept in memory); a person's rankings (Person_rank) and a club's (get_club_rank), likes
// (rank_praise, kept), cash votes (an order to pay), bean votes (with the pay password) and ranking links
// (Get_rank_filter_by_id); training notices (train_month_notice, train_notice), a training's sign-up items (get_train_project,
// Check_join_train_data) and the user's training
// sign-ups (user_train_list, User_train_detail); a game's detail (game_detail, data/games.json), its sign-up
// entries (get_game_project, Check_join_game_data), form (Get_game_registration_datas), entry (apply_join_game, kept)
// and its record (user_game_detail, its pay order Get_game_order), cancelled and deleted (Revoke_service_entered); a team entry's invitations to friends (Game_team_can_Invite_Friends_gfid, Invite_friend_join_game, Delete_team_member);
// its entrants (get_game_project_joiner_list, get_game_project_joiner_detail), lives and news (game_live, game_news); its schedule, standings and a player's
// matches (Get_game_arrange_list, Get_game_rank_list, Get_player_joined_matches_list).
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventHandlers {
    /** Activity sign-ups (as User_activity_list rows) and training sign-ups, by user id. */
    public static final Map<Integer, List<JSONObject>> SIGN_UPS = new ConcurrentHashMap<>();
    /** Likes and bean votes given to a ranking row, by rank id. */
    public static final Map<String, Integer> VOTES = new ConcurrentHashMap<>();
    public static final Map<String, Integer> PRAISES = new ConcurrentHashMap<>();
    /** Game entries (apply_join_game): game_id, game_data_id, order_num, by user id. */
    public static final Map<Integer, List<JSONObject>> GAME_SIGN_UPS = new ConcurrentHashMap<>();
    /** Entry reviews (Add_review) by game_sign_id: score, content, reviewer_name, review_time. */
    public static final Map<String, JSONObject> REVIEWS = new ConcurrentHashMap<>();
    /** The order types of a game entry's, a training sign-up's and an activity sign-up's order, as the app's beans give them. */
    static final int GAME_ORDER_TYPE = 351, TRAIN_ORDER_TYPE = 352, EVENT_ORDER_TYPE = 354;
    /** A cash vote's order type: no bean names one, so the number that the app gives a cash vote (VotePostThread's type 770). */
    static final int VOTE_ORDER_TYPE = 770;
    /** Cash votes' orders to pay (vote_by_cash: number, amount, state to pay), by order number, found by the pay actions (PersonalHandlers.payable). */
    public static final Map<String, JSONObject> VOTE_ORDERS = new ConcurrentHashMap<>();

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
        // The training list (TrainActivity, its search) and the curriculum list (TrainXLActivity) by keyword, project, state and type.
        for (String method : new String[] {"get_train_list", "get_train_xl_list"}) s.on(method, r -> {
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
        s.on("user_train_list", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject o : AccountHandlers.user(r) == null ? List.<JSONObject>of() : SIGN_UPS.getOrDefault(r.session.userId, List.of())) {
                if (o.has("train_data_id") && (r.getInt("state") == 0 || r.get("state").equals(o.optString("order_state")))) {
                    found.put(o);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found);
            return r.getInt("get_state") == 1 ? reply.put("state_datas", s.data("activities").getJSONArray("user_states")) : reply;
        });
        s.on("User_train_detail", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject o = u == null ? null : ClubHandlers.find(new JSONArray(SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("order_num"));
            if (o == null || !o.has("train_data_id")) {
                return StandInServer.fail(1, "No such sign-up");
            }
            return StandInServer.ok().put("datas", new JSONObject(o.toString()).put("sign_name", u.name).put("sign_sex_name", "")
                    .put("state_notify", "").put("order_type", TRAIN_ORDER_TYPE).put("control", o.getString("pay_order_num").isEmpty() ? "1" : "1,3"));
        });
        // Training notices: the days of a month that have training (train_date "start to end") and the training of a day.
        s.on("train_month_notice", r -> {
            JSONArray days = new JSONArray();
            for (JSONObject t : trainings(s, r)) {
                String[] span = t.getString("train_date").split(" to ");
                if (span[0].substring(0, 7).compareTo(r.get("date")) <= 0 && span[1].substring(0, 7).compareTo(r.get("date")) >= 0) {
                    days.put(new JSONObject().put("start_date", span[0]).put("end_date", span[1]));
                }
            }
            return StandInServer.ok().put("datas", days);
        });
        s.on("train_notice", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject t : trainings(s, r)) {
                String[] span = t.getString("train_date").split(" to ");
                if (span[0].compareTo(r.get("date")) <= 0 && span[1].compareTo(r.get("date")) >= 0) {
                    found.put(t);
                }
            }
            return ClubHandlers.page(r, found);
        });
        s.on("get_train_detail", r -> {
            JSONObject t = ClubHandlers.find(s.data("trainings").getJSONArray("trainings"), "id", r.get("train_id"));
            if (t == null) {
                return StandInServer.fail(1, "This training has been removed");
            }
            return StandInServer.ok().put("datas", t.getJSONObject("detail").put("train_date", t.get("train_date"))
                    .put("train_buy_start", t.get("train_buy_start")).put("train_buy_end", t.get("train_buy_end"))
                    .put("train_clubid", t.get("train_clubid")).put("train_logo", t.get("logo")).put("share_type", "32")); // 32: LinkRouter opens a shared training by it
        });
        // A training's sign-up items (its detail's sign-up tab) and whether the user may sign up for one, as for activities.
        s.on("get_train_project", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject t = ClubHandlers.find(s.data("trainings").getJSONArray("trainings"), "id", r.get("train_id"));
            if (u == null || t == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "This training has been removed");
            }
            JSONArray items = new JSONArray();
            JSONArray all = t.getJSONArray("train_datas");
            for (int i = 0; i < all.length() && (r.get("project_id").isEmpty() || r.get("project_id").equals(t.get("project_id"))); i++) {
                JSONObject item = all.getJSONObject(i);
                JSONObject mine = signUp(u.uid, item.getString("id"));
                items.put(new JSONObject().put("id", item.get("id")).put("train_content", item.get("name")).put("project_id", t.get("project_id"))
                        .put("project_name", "").put("train_club_name", t.get("train_clubname")).put("train_identity", "")
                        .put("min_age", item.get("min_age")).put("max_age", item.get("max_age")).put("train_sex", "220").put("train_sex_name", "Any")
                        .put("max_num", item.get("max_num")).put("join_num", joined(item.getString("id"))).put("train_money", item.get("fee"))
                        .put("show_fee", fee(item)).put("if_join", 1).put("cant_sign", "").put("show_time", t.get("train_date"))
                        .put("is_join", mine == null ? 0 : 1).put("sign_order_num", mine == null ? "" : mine.get("order_num")));
            }
            return StandInServer.ok().put("datas", items).put("join_notify", s.data("activities").getJSONObject("join_notify"))
                    .put("project_datas", new JSONArray().put(new JSONObject().put("id", "").put("name", "All projects")))
                    .put("apply_data", new JSONArray()).put("real_info", new JSONObject().put("real_name", u.name).put("real_sex", "").put("born", ""));
        });
        s.on("Check_join_train_data", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONArray trainings = s.data("trainings").getJSONArray("trainings");
            for (int i = 0; u != null && i < trainings.length(); i++) {
                JSONObject t = trainings.getJSONObject(i);
                JSONObject item = ClubHandlers.find(t.getJSONArray("train_datas"), "id", r.get("train_data_id"));
                if (item == null) {
                    continue;
                }
                JSONObject refused = refusal(u, t, item, "train_buy_start", "train_buy_end");
                if (refused != null) {
                    return refused;
                }
                return StandInServer.ok().put("train_data_id", item.get("id")).put("train_id", t.get("id")).put("train_name", t.get("name"))
                        .put("train_content", item.get("name")).put("project_id", t.get("project_id")).put("project_name", "")
                        .put("train_money", fee(item)).put("join_notify_title", "").put("join_notify_content", "");
            }
            return StandInServer.fail(1, u == null ? "Please log in first" : "This sign-up item is closed").put("join_notify_title", "");
        });
        s.on("Get_rank", r -> {
            JSONObject data = s.data("ranks");
            JSONArray types = data.getJSONArray("types");
            String type = r.getInt("top_type") == 0 ? types.getJSONObject(0).getString("id") : r.get("top_type");
            JSONArray rows = data.getJSONObject("rows").optJSONArray(type);
            // The filters (param_datas) the page offers: a chosen entry other than "-1" (all) keeps the rows it names.
            JSONArray filters = data.getJSONArray("filters");
            JSONArray kept = new JSONArray();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                boolean match = true;
                for (int f = 0; f < filters.length(); f++) {
                    String param = filters.getJSONObject(f).getString("param");
                    match &= r.get(param).isEmpty() || r.get(param).equals("-1") || r.get(param).equals(rows.getJSONObject(i).optString(param));
                }
                if (match) {
                    kept.put(rows.get(i));
                }
            }
            return ClubHandlers.page(r, kept).put("project_id", 0)
                    .put("type_datas", new JSONObject().put("param_datas", types)).put("param_datas", filters);
        });
        s.on("Get_rank_filter_by_id", r -> {
            JSONObject link = ClubHandlers.find(s.data("ranks").getJSONArray("links"), "id", r.get("id"));
            return link == null ? StandInServer.fail(1, "This ranking has been removed") : StandInServer.ok().put("filter", link.getString("filter"));
        });
        s.on("Person_rank", r -> {
            JSONObject data = s.data("ranks");
            AccountHandlers.User person = AccountHandlers.USERS.get(r.getInt("gfid"));
            if (person == null) {
                return StandInServer.fail(1, "No such person");
            }
            JSONArray types = data.getJSONArray("types");
            JSONArray ranks = new JSONArray();
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                JSONArray rows = data.getJSONObject("rows").optJSONArray(t.getString("id"));
                JSONObject row = rows == null ? null : ClubHandlers.find(rows, "id", String.valueOf(person.uid));
                if (row != null) {
                    String id = t.getString("id") + "_" + person.uid;
                    ranks.put(new JSONObject().put("id", id).put("rank_name", t.get("name")).put("club_id", "").put("club_name", "")
                            .put("votes", row.getInt("votes") + VOTES.getOrDefault(id, 0)).put("zan_num", row.getInt("zan_num") + PRAISES.getOrDefault(id, 0))
                            .put("level_rank", new JSONArray().put(new JSONObject().put("rank_no", row.get("rank_no")).put("name", t.get("name")).put("score", row.get("integral")))));
                }
            }
            JSONObject reply = StandInServer.ok().put("datas", new JSONObject().put("name", person.name).put("logo", "").put("follows", 0)
                    .put("is_follow", ClubHandlers.follows(r).contains("10:" + person.uid) ? 1 : 0).put("subscribe_id", String.valueOf(person.uid))
                    .put("sector_type", "10").put("rank_datas", ranks));
            return r.getInt("get_option") == 1 ? reply.put("vote_type", data.getJSONArray("vote_type")).put("praise_type", data.getJSONArray("praise_type")) : reply;
        });
        s.on("get_club_rank", r -> {
            JSONObject data = s.data("ranks");
            JSONArray rows = new JSONArray(data.getJSONObject("club_ranks").optJSONArray(r.get("club_id")) == null ? "[]"
                    : data.getJSONObject("club_ranks").getJSONArray(r.get("club_id")).toString());
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                row.put("zan_num", row.getInt("zan_num") + PRAISES.getOrDefault(row.getString("id"), 0))
                        .put("votes", row.getInt("votes") + VOTES.getOrDefault(row.getString("id"), 0));
            }
            JSONObject reply = ClubHandlers.page(r, rows).put("mine_rank_no", 0);
            return r.getInt("get_option") == 1 ? reply.put("vote_type", data.getJSONArray("vote_type")).put("praise_type", data.getJSONArray("praise_type")) : reply;
        });
        s.on("rank_praise", r -> {
            if (AccountHandlers.user(r) == null || r.getInt("praise_num") < 1) {
                return StandInServer.fail(1, AccountHandlers.user(r) == null ? "Please log in first" : "Choose how many likes");
            }
            PRAISES.merge(r.get("rank_id"), r.getInt("praise_num"), Integer::sum);
            return StandInServer.ok().put("msg", "Liked");
        });
        // Cash votes are an order to pay (they count once paid; the stand-in's payment stays unpaid).
        s.on("vote_by_cash", r -> {
            if (AccountHandlers.user(r) == null || r.getInt("votes_num") < 1) {
                return StandInServer.fail(1, AccountHandlers.user(r) == null ? "Please log in first" : "Choose how many votes");
            }
            String price = String.format("%.2f", r.getInt("votes_num") * Double.parseDouble(s.data("ranks").getString("vote_price")));
            String orderNum = "V" + s.randomHex(8);
            VOTE_ORDERS.put(orderNum, new JSONObject().put("order_num", orderNum).put("buy_amount", price).put("order_state", 1).put("state_name", "To pay")
                    .put("order_type", VOTE_ORDER_TYPE).put("effective_time", ""));
            return StandInServer.ok().put("order_num", orderNum).put("order_type", VOTE_ORDER_TYPE).put("order_price", price);
        });
        // Bean votes are signed with the md5 of the user's pay password (PersonalHandlers keeps it) and count at once.
        s.on("vote_by_bean", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            String pay = u == null ? null : PersonalHandlers.PAY_PASSWORDS.get(u.uid);
            if (pay == null || !pay.equals(r.get("pay_psw")) || r.getInt("votes_num") < 1) {
                return StandInServer.fail(1, u == null ? "Please log in first" : pay == null ? "Set a pay password first"
                        : r.getInt("votes_num") < 1 ? "Choose how many votes" : "Wrong pay password");
            }
            VOTES.merge(r.get("rank_id"), r.getInt("votes_num"), Integer::sum);
            return StandInServer.ok().put("msg", "Voted");
        });
        s.on("game_detail", r -> {
            JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", r.get("game_id"));
            return g == null ? StandInServer.fail(1, "This game has been removed") : StandInServer.ok().put("datas", g);
        });
        // A game's sign-up tab: its entries (data/games.json game_datas) open to anyone (sex 220, no age or level bound).
        s.on("get_game_project", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", r.get("game_id"));
            if (u == null || g == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "This game has been removed");
            }
            JSONArray items = new JSONArray();
            JSONArray all = g.getJSONArray("game_datas");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                items.put(new JSONObject(item.toString()).put("signup_date", g.get("signup_date")).put("signup_date_end", g.get("signup_date_end"))
                        .put("show_project", item.get("game_project")).put("game_sex", "220").put("game_sex_name", "Any").put("member_leve", "0")
                        .put("member_level_name", "Any").put("member_born_start", item.optString("member_born_start", "0000.00.00")).put("member_born_end", "0000.00.00")
                        .put("number_of_join_now", gameSignUps(null, item.getString("id")).size()).put("if_join", 1).put("project_name", "")
                        .put("is_join", gameSignUps(u.uid, item.getString("id")).isEmpty() ? 0 : 1)
                        .put("sign_order_num", gameSignUps(u.uid, item.getString("id")).isEmpty() ? "" : gameSignUps(u.uid, item.getString("id")).get(0).get("order_num")));
            }
            return StandInServer.ok().put("datas", items).put("join_notify", new JSONObject().put("title", "").put("content", ""))
                    .put("project_datas", new JSONArray().put(new JSONObject().put("id", "").put("name", "All projects")))
                    .put("apply_data", new JSONArray()).put("real_info", new JSONObject().put("real_name", u.name).put("real_sex", "").put("born", "")
                    .put("lh_datas", new JSONArray()));
        });
        // Whether the user may enter a game entry: the server's word where the app's own check of the conditions fails (as for activities).
        s.on("Check_join_game_data", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONArray games = s.data("games").getJSONArray("games");
            for (int i = 0; u != null && i < games.length(); i++) {
                JSONObject g = games.getJSONObject(i);
                JSONObject item = ClubHandlers.find(g.getJSONArray("game_datas"), "id", r.get("game_data_id"));
                if (item == null) {
                    continue;
                }
                String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                if (!gameSignUps(u.uid, item.getString("id")).isEmpty() || now.compareTo(g.getString("signup_date")) < 0
                        || now.compareTo(g.getString("signup_date_end")) > 0 || gameSignUps(null, item.getString("id")).size() >= item.getInt("max_join_num")) {
                    return StandInServer.fail(1, gameSignUps(u.uid, item.getString("id")).isEmpty() ? "Entries are closed" : "Already entered").put("join_notify_title", "");
                }
                return StandInServer.ok().put("game_id", g.get("id")).put("game_name", g.get("game_title")).put("game_data_id", item.get("id"))
                        .put("game_data_name", item.get("game_project")).put("project_id", item.get("project_id")).put("project_name", "").put("project_level", "")
                        .put("game_money", item.get("show_fee")).put("game_player_team", item.get("game_player_team")).put("team_member", item.get("team_member"))
                        .put("minimum_team", item.get("minimum_team")).put("join_notify_title", "").put("join_notify_content", "")
                        .put("apply_data", new JSONArray()).put("real_info", new JSONObject().put("real_name", u.name));
            }
            return StandInServer.fail(1, u == null ? "Please log in first" : "This entry is closed").put("join_notify_title", "");
        });
        s.on("Get_game_registration_datas", EventHandlers::registrationForm);
        // A game entry: kept in GAME_SIGN_UPS; with a fee its order is paid on the pay screen (pay_order_num). An entry that
        // needs cover (its Insurance_product_id) asks the entrant for a policy.
        s.on("apply_join_game", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", r.get("game_id"));
            JSONObject item = g == null ? null : ClubHandlers.find(g.getJSONArray("game_datas"), "id", r.get("game_data_id"));
            if (u == null || item == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "This entry is closed");
            }
            if (!gameSignUps(u.uid, item.getString("id")).isEmpty() || gameSignUps(null, item.getString("id")).size() >= item.getInt("max_join_num")) {
                return StandInServer.fail(1, gameSignUps(u.uid, item.getString("id")).isEmpty() ? "This entry is full" : "Already entered");
            }
            // A team entry (666) names its team and uploads its logo; the team is the entry, its members the applicant and those invited.
            boolean team = item.getInt("game_player_team") == 666;
            if (team && (r.get("team_name").trim().isEmpty() || r.get("team_logo").isEmpty())) {
                return StandInServer.fail(1, "A team entry needs the team's name and logo");
            }
            String order = "G" + s.randomHex(8);
            String pay = Double.parseDouble(item.getString("show_fee")) > 0 ? order : "";
            GAME_SIGN_UPS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(new JSONObject().put("game_id", g.get("id"))
                    .put("game_data_id", item.get("id")).put("order_num", order).put("show_fee", item.get("show_fee")).put("sign_member", r.get("sign_member"))
                    .put("team_name", r.get("team_name")).put("team_logo", r.get("team_logo")).put("team", team).put("invited", new JSONArray())
                    .put("participants", r.get("participants")).put("tour_leader_name", r.get("tour_leader_name")).put("coach_name", r.get("coach_name"))
                    .put("team_sname", r.get("team_sname")).put("team_doctor_name", r.get("team_doctor_name"))
                    .put("time", SocialHandlers.now()));
            if (!item.optString("Insurance_product_id").isEmpty()) {
                PersonalHandlers.askCover(s, u, u, g);
            }
            return StandInServer.ok().put("car_order_num", order).put("pay_order_num", pay).put("msg", "Entered");
        });
        // A game entry's record (by order_num): unpaid while it has a fee (control 1 cancel, 4 pay).
        s.on("user_game_detail", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject mine = u == null ? null : ClubHandlers.find(new JSONArray(GAME_SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("order_num"));
            if (mine == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "No such entry");
            }
            JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", mine.getString("game_id"));
            JSONObject item = ClubHandlers.find(g.getJSONArray("game_datas"), "id", mine.getString("game_data_id"));
            boolean fee = Double.parseDouble(item.getString("show_fee")) > 0 && !mine.optBoolean("cancelled");
            return StandInServer.ok().put("datas", new JSONObject().put("game_id", g.get("id")).put("game_title", g.get("game_title"))
                    .put("game_date", g.get("game_date")).put("game_data_id", item.get("id")).put("game_data_name", item.get("game_project"))
                    .put("show_game_data", item.get("game_project")).put("show_fee", item.get("show_fee"))
                    .put("order_state_name", mine.optBoolean("cancelled") ? "Cancelled" : fee ? "Waiting for payment" : "Entered").put("state_notify", "").put("effective_time", "")
                    .put("control", mine.optBoolean("cancelled") ? "3" : (fee ? "1,4" : "1") + (mine.optBoolean("team") ? ",2" : "")).put("apply_gfid", String.valueOf(u.uid)).put("game_player_team", item.get("game_player_team"))
                    .put("team_member", item.get("team_member")).put("minimum_team", item.get("minimum_team")).put("member_show_notice", "")
                    .put("team_id", mine.get("order_num")).put("team_name", mine.optString("team_name")).put("team_logo", mine.optString("team_logo"))
                    .put("sign_datas", teamMembers(u, mine)));
        });
        // The record's pay button: the entry's pay order (the record leaves it out) while its fee is unpaid.
        s.on("Get_game_order", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject mine = u == null ? null : ClubHandlers.find(new JSONArray(GAME_SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("order_num"));
            JSONObject g = mine == null ? null : ClubHandlers.find(s.data("games").getJSONArray("games"), "id", mine.getString("game_id"));
            JSONObject item = g == null ? null : ClubHandlers.find(g.getJSONArray("game_datas"), "id", mine.getString("game_data_id"));
            if (item == null || mine.optBoolean("cancelled") || Double.parseDouble(item.getString("show_fee")) <= 0) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "No order to pay");
            }
            return StandInServer.ok().put("pay_order_num", mine.get("order_num")).put("effective_time", "");
        });
        // The record's cancel, then delete (both Revoke_service_entered): a cancelled entry no longer counts and may be entered again.
        s.on("Revoke_service_entered", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject mine = u == null ? null : ClubHandlers.find(new JSONArray(GAME_SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("order_num"));
            if (mine == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "No such entry");
            }
            for (JSONObject j : GAME_SIGN_UPS.get(u.uid)) {
                if (j.getString("order_num").equals(r.get("order_num"))) {
                    if (!j.optBoolean("cancelled")) {
                        j.put("cancelled", true);
                        return StandInServer.ok().put("msg", "Entry cancelled");
                    }
                    GAME_SIGN_UPS.get(u.uid).remove(j);
                }
            }
            return StandInServer.ok().put("msg", "Entry deleted");
        });
        // Who entered a game entry (the sign-up tab's "see entrants"): each entry, a team by its name, else its applicant;
        // an entry's detail names the applicant, those entered with them (sign_member) and those invited.
        s.on("get_game_project_joiner_list", r -> {
            JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", r.get("game_id"));
            if (g == null) {
                return StandInServer.fail(1, "This game has been removed");
            }
            JSONArray teams = new JSONArray();
            for (Map.Entry<Integer, List<JSONObject>> e : GAME_SIGN_UPS.entrySet()) {
                for (JSONObject j : gameSignUps(e.getKey(), r.get("game_data_id"))) {
                    teams.put(new JSONObject().put("team_id", j.get("order_num")).put("team_logo", j.optString("team_logo"))
                            .put("team_name", j.optBoolean("team") ? j.getString("team_name") : AccountHandlers.USERS.get(e.getKey()).name));
                }
            }
            JSONObject reply = StandInServer.ok().put("datas", teams).put("msg", teams.length() == 0 ? "No one has entered yet" : "");
            return r.getInt("get_project") == 1 ? reply.put("project", gameProjects(g.getJSONArray("game_datas"))) : reply;
        });
        s.on("get_game_project_joiner_detail", r -> {
            for (Map.Entry<Integer, List<JSONObject>> e : GAME_SIGN_UPS.entrySet()) {
                JSONObject j = ClubHandlers.find(new JSONArray(gameSignUps(e.getKey(), r.get("game_data_id"))), "order_num", r.get("team_id"));
                if (j == null) {
                    continue;
                }
                JSONArray players = new JSONArray().put(AccountHandlers.USERS.get(e.getKey()).name);
                for (String id : j.getString("sign_member").split(",")) {
                    AccountHandlers.User m = id.trim().isEmpty() ? null : AccountHandlers.USERS.get(Integer.parseInt(id.trim()));
                    if (m != null) {
                        players.put(m.name);
                    }
                }
                for (int i = 0; i < j.getJSONArray("invited").length(); i++) {
                    players.put(AccountHandlers.USERS.get(j.getJSONArray("invited").getJSONObject(i).getInt("sign_gfid")).name);
                }
                JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", j.getString("game_id"));
                JSONObject item = ClubHandlers.find(g.getJSONArray("game_datas"), "id", j.getString("game_data_id"));
                return StandInServer.ok().put("datas", new JSONObject().put("company_name", j.optString("participants"))
                        .put("tour_leader_name", j.optString("tour_leader_name")).put("coach_name", j.optString("coach_name"))
                        .put("team_name", j.optString("team_name")).put("team_sname", j.optString("team_sname")).put("team_logo", j.optString("team_logo"))
                        .put("team_doctor_name", j.optString("team_doctor_name")).put("game_player_team", item.get("game_player_team"))
                        .put("team_member", item.get("team_member")).put("minimum_team", item.get("minimum_team")).put("player", players));
            }
            return StandInServer.fail(1, "No such entry");
        });
        // The game's live and news tabs: the lives that name the game (data/lives.json) and the game's news (data/games.json).
        s.on("game_live", r -> ClubHandlers.page(r, byGame(new JSONArray(s.data("lives").getJSONArray("lives").toString()), r.get("game_id"))));
        s.on("game_news", r -> {
            JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", r.get("game_id"));
            return g == null ? StandInServer.fail(1, "This game has been removed") : ClubHandlers.page(r, g.optJSONArray("news") == null ? new JSONArray() : g.getJSONArray("news"));
        });
        // The game's battle tab: its schedule and standings for one entry (game_data_id, else the first), with the
        // projects and their entries on the first call (get_project 1); a player's matches in an entry.
        s.on("Get_game_arrange_list", r -> gameTable(s, r, false));
        s.on("Get_game_rank_list", r -> gameTable(s, r, true));
        s.on("Get_player_joined_matches_list", r -> {
            JSONArray mine = new JSONArray();
            JSONArray games = s.data("games").getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                for (JSONObject m : scoredMatches(games.getJSONObject(i), r.get("game_data_id"))) {
                    if (ClubHandlers.find(m.getJSONArray("datas"), "player_id", r.get("player_id")) != null) {
                        mine.put(m);
                    }
                }
            }
            return mine.length() == 0 ? StandInServer.fail(1, "No matches for this player")
                    : StandInServer.ok().put("datas", mine).put("player", "Player").put("score_name", "Score").put("rank_name", "Place").put("gfscore_name", "Points");
        });
        // Friends the applicant may still invite to a team entry: friends not already entered for it (a comma list of ids).
        s.on("Game_team_can_Invite_Friends_gfid", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            List<String> ids = new ArrayList<>();
            for (Integer f : SocialHandlers.friends(u.uid).keySet()) {
                if (gameSignUps(f, r.get("game_data_id")).isEmpty()) {
                    ids.add(String.valueOf(f));
                }
            }
            return StandInServer.ok().put("datas", String.join(",", ids));
        });
        // The applicant invites friends into the team (team_id = the entry's order): each waits for the friend's reply
        // (and is asked for cover where the entry needs it);
        // one already on the team is left as it is, one who is no friend is named in add_fail.
        s.on("Invite_friend_join_game", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject mine = u == null ? null : ClubHandlers.find(new JSONArray(GAME_SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("team_id"));
            if (mine == null || !mine.optBoolean("team")) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "No such team");
            }
            JSONArray invited = mine.getJSONArray("invited");
            JSONArray fail = new JSONArray();
            for (String id : r.get("sign_member").split(",")) {
                int f = Integer.parseInt(id.trim());
                if (f == u.uid || ClubHandlers.find(invited, "sign_gfid", id.trim()) != null) {
                    continue;
                }
                if (!SocialHandlers.friends(u.uid).containsKey(f)) {
                    fail.put(id.trim());
                    continue;
                }
                invited.put(new JSONObject().put("sign_gfid", id.trim()).put("invite_id", "T" + s.randomHex(6)));
                JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", mine.getString("game_id"));
                if (!ClubHandlers.find(g.getJSONArray("game_datas"), "id", mine.getString("game_data_id")).optString("Insurance_product_id").isEmpty()) {
                    PersonalHandlers.askCover(s, u, AccountHandlers.USERS.get(f), g);
                }
            }
            return StandInServer.ok().put("msg", "Invitations sent").put("add_fail", fail).put("add_fail_notify", "gf_name could not be invited")
                    .put("sign_datas", teamMembers(u, mine));
        });
        // The applicant takes an invited friend (invite_id) off the team.
        s.on("Delete_team_member", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject mine = u == null ? null : ClubHandlers.find(new JSONArray(GAME_SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("order_num"));
            JSONArray invited = mine == null ? new JSONArray() : mine.getJSONArray("invited");
            for (int i = 0; i < invited.length(); i++) {
                if (invited.getJSONObject(i).getString("invite_id").equals(r.get("invite_id"))) {
                    invited.remove(i);
                    return StandInServer.ok().put("msg", "Removed from the team");
                }
            }
            return StandInServer.fail(1, u == null ? "Please log in first" : "No such team member");
        });
        s.on("get_activity_detail", r -> {
            JSONObject a = ClubHandlers.find(s.data("activities").getJSONArray("activities"), "id", r.get("activity_id"));
            if (a == null) {
                return StandInServer.fail(1, "This activity has been removed");
            }
            JSONObject detail = a.getJSONObject("detail").put("sign_up_date", a.get("sign_up_date"))
                    .put("sign_up_date_end", a.get("sign_up_date_end")).put("activity_time", a.get("activity_time"))
                    .put("activity_time_end", a.get("activity_time_end")).put("project_id", a.get("project_id"))
                    .put("activity_state_name", a.get("state_name")).put("share_type", "29"); // 29: LinkRouter opens a shared activity by it
            // Its praise (Set_praise, sector 2): the count and whether the caller gave one; the bottom bar holds praise.
            java.util.Set<Integer> praised = SocialHandlers.PRAISES.getOrDefault("2:" + a.getString("id"), java.util.Set.of());
            detail.put("likes", praised.size()).put("liked", r.session != null && praised.contains(r.session.userId) ? 1 : 0);
            JSONArray menu = new JSONArray().put(new JSONObject().put("sector_id", 2).put("ids", "184").put("ver", "1"));
            return StandInServer.ok().put("datas", detail).put("statistics_menu", menu);
        });
        // The live and news tabs of an activity (activity_live, activity_news) and of a training (train_live, train_news):
        // the lives it names (live_ids, from data/lives.json) and its news.
        for (String kind : new String[] {"activity", "train"}) {
            String list = kind.equals("train") ? "trainings" : "activities";
            s.on(kind + "_live", r -> {
                JSONObject a = ClubHandlers.find(s.data(list).getJSONArray(list), "id", r.get(kind + "_id"));
                JSONArray lives = new JSONArray();
                JSONArray all = s.data("lives").getJSONArray("lives");
                for (int i = 0; a != null && i < all.length(); i++) {
                    if (a.optJSONArray("live_ids") != null && a.getJSONArray("live_ids").toString().contains("\"" + all.getJSONObject(i).getString("id") + "\"")) {
                        lives.put(all.get(i));
                    }
                }
                return a == null ? StandInServer.fail(1, "This has been removed") : ClubHandlers.page(r, lives);
            });
            s.on(kind + "_news", r -> {
                JSONObject a = ClubHandlers.find(s.data(list).getJSONArray(list), "id", r.get(kind + "_id"));
                return a == null ? StandInServer.fail(1, "This has been removed") : ClubHandlers.page(r, a.optJSONArray("news") == null ? new JSONArray() : a.getJSONArray("news"));
            });
        }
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
                            .put("order_state_name", paid ? "To pay" : "Signed up").put("effective_time", "")
                            .put("activity_id", a.get("id")).put("activity_date", a.get("activity_time"))
                            .put("pay_order_num", paid ? orderNum : "").put("id_card", r.get("registration_id_card")));
                    return StandInServer.ok().put("msg", "Entry sent").put("order_type", EVENT_ORDER_TYPE).put("pay_order_num", paid ? orderNum : "").put("enter_order_num", orderNum);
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
        s.on("User_activity_detail", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject o = u == null ? null : ClubHandlers.find(new JSONArray(SIGN_UPS.getOrDefault(u.uid, List.of())), "order_num", r.get("order_num"));
            if (o == null) {
                return StandInServer.fail(1, "No such sign-up");
            }
            return StandInServer.ok().put("datas", new JSONObject(o.toString()).put("activity_title", o.get("show_title"))
                    .put("sign_name", u.name).put("sign_sex_name", "").put("state_notify", "").put("order_type", EVENT_ORDER_TYPE)
                    .put("control", o.getString("pay_order_num").isEmpty() ? "1" : "1,3"));
        });
        // The home event tabs (Event get_list: the tabs and the first tab's rows) and a tab's rows (page_switch get_list).
        s.on("get_list", r -> {
            JSONObject data = s.data("activities");
            JSONArray types = data.getJSONArray("event_types");
            String type = r.getInt("game_type") == 0 ? types.getJSONObject(0).getString("type_id") : r.get("game_type");
            return ClubHandlers.page(r, eventRows(data, type, "", r.get("club_id"))).put("game_type", types).put("adver", new JSONArray());
        });
        s.on("page_switch/get_list", r -> ClubHandlers.page(r, eventRows(s.data("activities"), r.get("game_type"), r.get("keyword"), r.get("club_id")))
                .put("adver", new JSONArray()));
        s.on("get_activity_project", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            JSONObject data = s.data("activities");
            JSONObject a = ClubHandlers.find(data.getJSONArray("activities"), "id", r.get("activity_id"));
            if (u == null || a == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "This activity has been removed");
            }
            JSONArray items = new JSONArray();
            JSONArray all = a.getJSONArray("activity_datas");
            for (int i = 0; i < all.length() && (r.get("project_id").isEmpty() || r.get("project_id").equals(a.get("project_id"))); i++) {
                JSONObject item = all.getJSONObject(i);
                JSONObject mine = signUp(u.uid, item.getString("id"));
                items.put(new JSONObject().put("id", item.get("id")).put("activity_content", item.get("name"))
                        .put("project_id", a.get("project_id")).put("project_name", "").put("activity_club_name", "")
                        .put("min_age", item.get("min_age")).put("max_age", item.get("max_age")).put("activity_sex", "220")
                        .put("activity_sex_name", "Any").put("max_num", item.get("max_num")).put("join_num", joined(item.getString("id")))
                        .put("activity_money", item.get("fee")).put("show_fee", fee(item)).put("if_join", 1).put("cant_sign", "")
                        .put("show_time", a.get("activity_time") + " - " + a.get("activity_time_end"))
                        .put("is_join", mine == null ? 0 : 1).put("sign_order_num", mine == null ? "" : mine.get("order_num")));
            }
            return StandInServer.ok().put("datas", items).put("join_notify", data.getJSONObject("join_notify"))
                    .put("project_datas", new JSONArray().put(new JSONObject().put("id", "").put("name", "All projects")))
                    .put("apply_data", new JSONArray()).put("real_info", new JSONObject().put("real_name", u.name).put("real_sex", "").put("born", ""));
        });
        // Whether the user may sign up for an item: the server's word where the app's own check of the conditions fails.
        s.on("Check_join_activity_data", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first").put("join_notify_title", "");
            }
            JSONArray activities = s.data("activities").getJSONArray("activities");
            for (int i = 0; i < activities.length(); i++) {
                JSONObject a = activities.getJSONObject(i);
                JSONObject item = ClubHandlers.find(a.getJSONArray("activity_datas"), "id", r.get("activity_data_id"));
                if (item == null) {
                    continue;
                }
                JSONObject refused = refusal(u, a, item, "sign_up_date", "sign_up_date_end");
                if (refused != null) {
                    return refused;
                }
                return StandInServer.ok().put("activity_data_id", item.get("id")).put("activity_id", a.get("id"))
                        .put("activity_name", a.get("name")).put("activity_content", item.get("name")).put("project_id", a.get("project_id"))
                        .put("project_name", "").put("activity_money", fee(item)).put("join_notify_title", "").put("join_notify_content", "")
                        .put("apply_data", new JSONArray()).put("real_info", new JSONObject().put("real_name", u.name));
            }
            return StandInServer.fail(1, "This sign-up item is closed").put("join_notify_title", "");
        });
        // Who signed up for an activity item (the sign-up tab's "see players"); with get_project, the activity's project and its items.
        s.on("get_activity_project_joiner_list", r -> {
            JSONObject a = ClubHandlers.find(s.data("activities").getJSONArray("activities"), "id", r.get("activity_id"));
            if (a == null) {
                return StandInServer.fail(1, "This activity has been removed");
            }
            JSONArray players = new JSONArray();
            for (int uid : SIGN_UPS.keySet()) {
                JSONObject j = signUp(uid, r.get("activity_data_id"));
                if (j != null) {
                    players.put(new JSONObject().put("id", j.get("order_num")).put("sign_gfid", uid).put("sign_name", AccountHandlers.USERS.get(uid).name).put("sign_gftx", ""));
                }
            }
            JSONObject reply = StandInServer.ok().put("datas", players).put("msg", players.length() == 0 ? "No one has signed up yet" : "");
            JSONArray items = new JSONArray();
            for (int i = 0; i < a.getJSONArray("activity_datas").length(); i++) {
                JSONObject item = a.getJSONArray("activity_datas").getJSONObject(i);
                items.put(new JSONObject().put("id", item.get("id")).put("name", item.get("name")));
            }
            return r.getInt("get_project") != 1 ? reply
                    : reply.put("project", new JSONArray().put(new JSONObject().put("project_id", a.get("project_id")).put("project_name", "").put("datas", items)));
        });
        s.on("Review_detail", r -> {
            JSONArray entries = s.data("reviews").getJSONArray("entries");
            JSONObject entry = ClubHandlers.find(entries, "game_sign_id", r.get("game_sign_id"));
            if (entry == null) {
                return StandInServer.fail(1, "This entry has been withdrawn");
            }
            JSONObject review = REVIEWS.get(entry.getString("game_sign_id"));
            JSONObject datas = new JSONObject(entry.toString()).put("score", -1);
            for (java.util.Iterator<String> k = review == null ? java.util.Collections.emptyIterator() : review.keys(); k.hasNext(); ) {
                String key = k.next();
                datas.put(key, review.get(key));
            }
            return StandInServer.ok().put("datas", datas).put("ids", entries);
        });
        s.on("Add_review", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null || ClubHandlers.find(s.data("reviews").getJSONArray("entries"), "game_sign_id", r.get("game_sign_id")) == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "This entry has been withdrawn");
            }
            if (r.getInt("score") < 0 || r.getInt("score") > 10) {
                return StandInServer.fail(1, "The score is 0 to 10");
            }
            JSONObject review = new JSONObject().put("score", r.getInt("score")).put("content", r.get("content")).put("reviewer_name", u.name)
                    .put("review_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            return REVIEWS.putIfAbsent(r.get("game_sign_id"), review) == null ? StandInServer.ok().put("msg", "Review saved")
                    : StandInServer.fail(1, "This entry has already been reviewed");
        });
        s.on("Apply_join_train", r -> {
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            JSONObject item = null;
            JSONObject training = null;
            JSONArray trainings = s.data("trainings").getJSONArray("trainings");
            for (int i = 0; i < trainings.length() && item == null; i++) {
                training = trainings.getJSONObject(i);
                item = ClubHandlers.find(training.getJSONArray("train_datas"), "id", r.get("train_data_id"));
            }
            if (item == null) {
                return StandInServer.fail(1, "This sign-up item is closed");
            }
            String orderNum = "T" + s.randomHex(8);
            boolean paid = Double.parseDouble(item.getString("fee")) > 0;
            SIGN_UPS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                    .put("train_data_id", r.get("train_data_id")).put("sign_phone", r.get("sign_phone"))
                    .put("enter_order_num", orderNum).put("order_num", orderNum).put("train_id", training.get("id"))
                    .put("show_title", training.get("name")).put("train_title", training.get("name")).put("train_logo", training.get("logo"))
                    .put("show_fee", item.getString("fee")).put("show_train_data", training.get("train_date")).put("train_date", training.get("train_date"))
                    .put("order_state", paid ? 2 : 1).put("order_state_name", paid ? "To pay" : "Signed up").put("effective_time", "")
                    .put("pay_order_num", paid ? orderNum : "").put("sign_id_card", r.get("registration_id_card")));
            return StandInServer.ok().put("msg", "Entry sent").put("order_type", TRAIN_ORDER_TYPE).put("pay_order_num", paid ? orderNum : "").put("enter_order_num", orderNum);
        });
    }

    /** The activities of a home event tab (type id; "" all) as its rows (EventTabInfo.GameBean). */
    static JSONArray eventRows(JSONObject data, String type, String keyword, String club) throws Exception {
        JSONArray all = data.getJSONArray("activities");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            JSONObject detail = a.optJSONObject("detail");
            if ((type.isEmpty() || type.equals(a.optString("type_id"))) && a.getString("name").toLowerCase().contains(keyword.toLowerCase())
                    && (club.isEmpty() || (detail != null && club.equals(detail.optString("activity_club_id"))))) {
                JSONObject t = ClubHandlers.find(data.getJSONArray("event_types"), "type_id", a.optString("type_id"));
                rows.put(new JSONObject().put("id", a.get("id")).put("logo", a.get("logo")).put("name", a.get("name"))
                        .put("address", a.get("address")).put("type_name", t == null ? "" : t.get("type_name"))
                        .put("game_date", a.get("activity_time")).put("state_id", a.get("state_id")).put("state_name", a.get("state_name"))
                        .put("signup_date_end", a.get("sign_up_date_end")).put("fee", a.get("fee")).put("live_state_name", a.get("live_state_name")));
            }
        }
        return rows;
    }

    /** The training of the project asked for (project_id 0 or empty: all). */
    static List<JSONObject> trainings(StandInServer s, StandInServer.Request r) throws Exception {
        JSONArray all = s.data("trainings").getJSONArray("trainings");
        List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (r.getInt("project_id") == 0 || r.get("project_id").equals(all.getJSONObject(i).optString("project_id"))) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** The user's sign-up for an activity or training item, or null. */
    static JSONObject signUp(int uid, String itemId) {
        for (JSONObject o : SIGN_UPS.getOrDefault(uid, List.of())) {
            if (itemId.equals(o.optString("activity_data_id")) || itemId.equals(o.optString("train_data_id"))) {
                return o;
            }
        }
        return null;
    }

    /** Why the user may not sign up for an activity's or training's item (already signed up, outside its sign-up dates, full), or null. */
    static JSONObject refusal(AccountHandlers.User u, JSONObject parent, JSONObject item, String start, String end) throws Exception {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        if (signUp(u.uid, item.getString("id")) != null) {
            return StandInServer.fail(1, "Already signed up").put("join_notify_title", "Already signed up")
                    .put("join_notify_content", "You have signed up for " + parent.getString("name") + ", " + item.getString("name") + ".");
        }
        if (now.compareTo(parent.getString(start)) < 0 || now.compareTo(parent.getString(end)) > 0
                || joined(item.getString("id")) >= item.getInt("max_num")) {
            return StandInServer.fail(1, "Sign-up is closed").put("join_notify_title", "");
        }
        return null;
    }

    /** How many have signed up for an activity or training item. */
    static int joined(String itemId) {
        int n = 0;
        for (int uid : SIGN_UPS.keySet()) {
            n += signUp(uid, itemId) == null ? 0 : 1;
        }
        return n;
    }

    /** A sign-up's order with its fee to pay, as the pay actions read an order (PersonalHandlers.payable): an activity's, a training's
     *  or a game entry's not cancelled, with its kind's order type; null if none. */
    static JSONObject signUpOrder(String orderNum) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        SIGN_UPS.values().forEach(all::addAll);
        GAME_SIGN_UPS.values().forEach(all::addAll);
        JSONObject o = ClubHandlers.find(new JSONArray(all), "order_num", orderNum);
        if (o == null || Double.parseDouble(o.getString("show_fee")) <= 0 || o.optBoolean("cancelled")) {
            return null;
        }
        return new JSONObject().put("order_num", orderNum).put("buy_amount", o.get("show_fee")).put("order_state", 1).put("state_name", "To pay")
                .put("order_type", o.has("game_id") ? GAME_ORDER_TYPE : o.has("train_data_id") ? TRAIN_ORDER_TYPE : EVENT_ORDER_TYPE).put("effective_time", "");
    }

    static String fee(JSONObject item) throws Exception {
        return Double.parseDouble(item.getString("fee")) > 0 ? "\u00a5" + item.getString("fee") : "Free";
    }

    /** The sign-up form (show_data) filled from the signed-in user (datas), for activities and training. */
    /** An entry's members as user_game_detail and Invite_friend_join_game give them: the applicant, then those invited. */
    static JSONArray teamMembers(AccountHandlers.User u, JSONObject entry) throws Exception {
        JSONArray members = new JSONArray().put(new JSONObject().put("sign_gfid", u.uid).put("sign_name", u.name)
                .put("agree_state", 1).put("agree_state_name", "Agreed").put("invite_id", ""));
        JSONArray invited = entry.optJSONArray("invited");
        for (int i = 0; invited != null && i < invited.length(); i++) {
            JSONObject j = invited.getJSONObject(i);
            members.put(new JSONObject().put("sign_gfid", j.getInt("sign_gfid")).put("sign_name", AccountHandlers.USERS.get(j.getInt("sign_gfid")).name)
                    .put("agree_state", 0).put("agree_state_name", "Waiting for reply").put("invite_id", j.get("invite_id")));
        }
        return members;
    }

    /** Get_game_arrange_list / Get_game_rank_list: the entry's matches, or its players ranked by points (equal points share a place). */
    static JSONObject gameTable(StandInServer s, StandInServer.Request r, boolean standings) throws Exception {
        JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", r.get("game_id"));
        if (g == null) {
            return StandInServer.fail(1, "This game has been removed");
        }
        JSONArray entries = g.getJSONArray("game_datas");
        String dataId = r.get("game_data_id").isEmpty() ? entries.getJSONObject(0).getString("id") : r.get("game_data_id");
        JSONObject reply = StandInServer.ok();
        if (r.getInt("get_project") == 1) {
            JSONObject entry = ClubHandlers.find(entries, "id", dataId);
            reply.put("project", gameProjects(entries)).put("game_data_id", dataId).put("project_id", entry == null ? "" : entry.get("project_id"));
        }
        List<JSONObject> matches = scoredMatches(g, dataId);
        if (matches.isEmpty()) {
            return reply.put("datas", new JSONArray()).put("msg", standings ? "No results yet" : "No matches arranged yet");
        }
        if (!standings) {
            return reply.put("datas", new JSONArray(matches));
        }
        Map<String, JSONObject> players = new java.util.LinkedHashMap<>();
        for (JSONObject m : matches) {
            for (int i = 0; i < m.getJSONArray("datas").length(); i++) {
                JSONObject p = m.getJSONArray("datas").getJSONObject(i);
                JSONObject row = players.computeIfAbsent(p.getString("player_id"), k -> new JSONObject());
                row.put("player_id", p.get("player_id")).put("player_name", p.get("player_name")).put("arrange_tname", "")
                        .put("points", row.optInt("points") + p.getInt("gf_game_score_total"));
            }
        }
        List<JSONObject> rows = new ArrayList<>(players.values());
        rows.sort((a, b) -> b.optInt("points") - a.optInt("points"));
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i);
            boolean tied = i > 0 && rows.get(i - 1).optInt("points") == row.optInt("points");
            row.put("gf_rank", tied ? rows.get(i - 1).getString("gf_rank") : String.valueOf(i + 1)).put("gf_game_score_total", String.valueOf(row.optInt("points")));
        }
        return reply.put("datas", new JSONArray(rows));
    }

    /** The entries of the array that belong to the game. */
    static JSONArray byGame(JSONArray array, String gameId) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString("game_id").equals(gameId)) {
                found.put(array.getJSONObject(i));
            }
        }
        return found;
    }

    /** A game's projects, each with its entries (game_datas) and the column names of their results. */
    static JSONArray gameProjects(JSONArray entries) throws Exception {
        JSONArray projects = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            JSONObject p = ClubHandlers.find(projects, "project_id", e.getString("project_id"));
            if (p == null) {
                projects.put(p = new JSONObject().put("project_id", e.get("project_id")).put("project_name", e.get("project_name")).put("datas", new JSONArray()));
            }
            p.getJSONArray("datas").put(new JSONObject().put("id", e.get("id")).put("name", e.get("game_project"))
                    .put("score_name", "Score").put("rank_name", "Place").put("gfscore_name", "Points"));
        }
        return projects;
    }

    /** A game entry's matches (data/games.json matches) with their players placed and given points: 3 a win, 1 each a draw. */
    static List<JSONObject> scoredMatches(JSONObject game, String dataId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = game.optJSONArray("matches");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = new JSONObject(all.getJSONObject(i).toString());
            if (!m.getString("game_data_id").equals(dataId)) {
                continue;
            }
            JSONArray players = m.getJSONArray("players");
            int best = 0;
            for (int j = 0; j < players.length(); j++) {
                best = Math.max(best, players.getJSONObject(j).getInt("total_score"));
            }
            int leaders = 0;
            for (int j = 0; j < players.length(); j++) {
                leaders += players.getJSONObject(j).getInt("total_score") == best ? 1 : 0;
            }
            for (int j = 0; j < players.length(); j++) {
                JSONObject p = players.getJSONObject(j);
                boolean lead = p.getInt("total_score") == best;
                p.put("gf_rank", lead ? "1" : "2").put("gf_game_score_total", String.valueOf(lead ? (leaders > 1 ? 1 : 3) : 0));
            }
            m.remove("players");
            found.add(m.put("datas", players).put("star_time", m.get("show_time")));
        }
        return found;
    }

    /** The user's entries for a game entry (every user's when uid is null), cancelled ones left out. */
    static List<JSONObject> gameSignUps(Integer uid, String gameDataId) throws Exception {
        List<JSONObject> found = new java.util.ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> e : GAME_SIGN_UPS.entrySet()) {
            for (JSONObject j : e.getValue()) {
                if ((uid == null || uid.equals(e.getKey())) && j.getString("game_data_id").equals(gameDataId) && !j.optBoolean("cancelled")) {
                    found.add(j);
                }
            }
        }
        return found;
    }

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
