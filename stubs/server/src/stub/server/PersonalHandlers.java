// Stand-in server handlers for the personal centre beyond the password log-in (AccountHandlers): SMS log-in,
// forgotten password, account safety, credits and beans, privacy settings, the personal centre's
// orders and their payment, glory levels and score substitutions, insurance policies (added, listed, linked, and asked for by a type-332 notice
// when a game entry needs cover). What the app writes is kept in memory (a new server starts afresh); the orders users hold
// at the start come from data/orders.json, an unpaid one's pay deadline half an hour after the start (each order's, after it is placed).
package stub.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonalHandlers {
    /** Every user's orders (field "uid" names the owner); other handlers' order writes may add to it. */
    public static final List<JSONObject> ORDERS = new CopyOnWriteArrayList<>();
    /** Each user's credits, beans, credit history and bean history, started from data/credits.json. */
    private static final Map<Integer, Object[]> CREDITS = new ConcurrentHashMap<>();
    /** Each user's privacy switches that are off ("uid:privacy_type"). */
    public static final Map<String, Boolean> PRIVACY_CLOSED = new ConcurrentHashMap<>();
    /** The glory score substitutions users applied for (field "uid" names the applicant). */
    public static final List<JSONObject> SUBSTITUTIONS = new CopyOnWriteArrayList<>();
    /** Each user's security questions with their answers. */
    public static final Map<Integer, JSONObject> QUESTIONS = new ConcurrentHashMap<>();
    /** Proofs of a passed check (check_sms's check_id) and the user each one lets reset a password. */
    private static final Map<String, Integer> VERIFIED = new ConcurrentHashMap<>();
    /** Each user's bound email, pay password (md5) and third-party bindings ("type" -> {band_id, third_user_id}). */
    public static final Map<Integer, String> EMAILS = new ConcurrentHashMap<>();
    public static final Map<Integer, String> PAY_PASSWORDS = new ConcurrentHashMap<>();
    public static final Map<Integer, JSONObject> THIRD_BANDS = new ConcurrentHashMap<>();
    /** The last check code mailed to each address (no mail leaves this machine; it is printed). */
    public static final Map<String, String> EMAIL_CODES = new ConcurrentHashMap<>();
    /** Invoice requests (commit_invoice), each naming its user ("uid") and orders. */
    public static final List<JSONObject> INVOICES = new CopyOnWriteArrayList<>();
    /** Each user's registration data (PersonalRegistrationActivity) by field. */
    public static final Map<Integer, JSONObject> REGISTRATION = new ConcurrentHashMap<>();
    /** Whether each user's footprints are public (Set_foot_show is_show 2) or private (0, the default). */
    public static final Map<Integer, Integer> FOOT_SHOW = new ConcurrentHashMap<>();
    /** Policies added (add_insurance) by id: their fields, the submitter ("submitter"), the insured user ("insured") and whether linked. */
    public static final Map<String, JSONObject> INSURANCES = new ConcurrentHashMap<>();
    /** Policies the stand-in asks users for (askCover) by id ("W1" ...): the form's fields filled in, the user asked ("insured"). */
    public static final Map<String, JSONObject> WANTED = new ConcurrentHashMap<>();

    private PersonalHandlers() {
    }

    /**
     * Footprints (menu 166, FootmarkActivity): a user's sports track as this server keeps it (game entries, club
     * memberships), oldest first as the app expects (it lists them in reverse); another user's only while public.
     */
    private static void registerFootprints(StandInServer s) {
        s.on("Get_foot", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            AccountHandlers.User u = AccountHandlers.USERS.get(r.getInt("gfid"));
            if (me == null || u == null) {
                return StandInServer.fail(1, me == null ? "Please log in first" : "no such user");
            }
            JSONObject user = new JSONObject().put("is_show", FOOT_SHOW.getOrDefault(u.uid, 0));
            if (me.uid != u.uid && FOOT_SHOW.getOrDefault(u.uid, 0) != 2) {
                return StandInServer.fail(1, u.name + "'s footprints are private").put("user", user);
            }
            List<JSONObject> foot = new java.util.ArrayList<>();
            for (JSONObject e : EventHandlers.GAME_SIGN_UPS.getOrDefault(u.uid, List.of())) {
                JSONObject g = ClubHandlers.find(s.data("games").getJSONArray("games"), "id", e.getString("game_id"));
                foot.add(new JSONObject().put("time", e.optString("time")).put("content", "Entered " + g.getString("game_title") + ", "
                        + ClubHandlers.find(g.getJSONArray("game_datas"), "id", e.getString("game_data_id")).getString("game_project")));
            }
            for (JSONObject j : ClubHandlers.JOINS.getOrDefault(u.uid, List.of())) {
                if (j.optInt("state") == 1) {
                    foot.add(new JSONObject().put("time", j.optString("time")).put("content", "Joined "
                            + ClubHandlers.find(s.data("clubs").getJSONArray("clubs"), "club_id", j.getString("club_id")).getString("club_name") + " as a " + j.getString("kind")));
                }
            }
            foot.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
            int per = Math.max(1, r.getInt("per_page")), from = Math.min(foot.size(), Math.max(0, r.getInt("page") - 1) * per);
            return StandInServer.ok().put("user", user).put("foot", new JSONArray(foot.subList(from, Math.min(foot.size(), from + per))))
                    .put("msg", foot.isEmpty() ? "No footprints yet" : "ok");
        });
        // My digital items (menu 45, PersonalDigitalActivity; type_id 0 books, 1 pictures, 2 videos): this server sells
        // no digital goods, so every user's list is empty.
        s.on("my_digital_list", r -> AccountHandlers.user(r) == null ? StandInServer.fail(1, "Please log in first")
                : StandInServer.ok().put("datas", new JSONArray()).put("msg", "No digital items yet"));
        s.on("Set_foot_show", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            FOOT_SHOW.put(me.uid, r.getInt("is_show") == 2 ? 2 : 0);
            return StandInServer.ok().put("msg", r.getInt("is_show") == 2 ? "Your footprints are public" : "Your footprints are private");
        });
        // Glory levels (menu 54's level page): a level's state for the user's project (2 held, 1 open to apply for with
        // the score, 0 not yet), its fee; applying for an open one makes an unpaid order of its fee (type 359, glory).
        s.on("lh_level_detail", r -> {
            JSONObject[] found = gloryLevel(s, r);
            if (found == null) {
                return StandInServer.fail(1, "no such glory level");
            }
            JSONObject level = found[0];
            JSONObject project = found[1];
            int state = project.getInt("level_id") >= level.getInt("level_id") ? 2 : project.getInt("score") >= level.getInt("score") ? 1 : 0;
            JSONObject datas = new JSONObject().put("level_id", level.getInt("level_id")).put("level_name", level.getString("level_name"))
                    .put("score", level.getInt("score")).put("fee", level.getString("fee")).put("state", state)
                    .put("project_id", project.getInt("project_id")).put("project_name", project.getString("project_name"));
            if (state == 2) {
                datas.put("grade_achieve_time", project.getString("achieve_time"));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("lh_level_upgrade", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject[] found = gloryLevel(s, r);
            if (user == null || found == null || found[1].getInt("level_id") >= found[0].getInt("level_id")
                    || found[1].getInt("score") < found[0].getInt("score")) {
                return StandInServer.fail(1, "this level cannot be applied for");
            }
            String productId = found[1].getInt("project_id") + ":" + found[0].getInt("level_id");
            JSONObject order = null;
            for (JSONObject o : ORDERS) {
                if (o.getInt("uid") == user.uid && o.getInt("order_type") == 359 && o.optString("product_id").equals(productId) && o.getInt("order_state") == 1) {
                    order = o;
                }
            }
            if (order == null) {
                String orderNum = "G" + (8000 + ORDERS.size());
                order = unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum).put("order_type", 359)
                        .put("order_type_name", "Glory").put("product_id", productId)
                        .put("product_title", found[1].getString("project_name") + " " + found[0].getString("level_name"))
                        .put("order_state", 1).put("state_name", "Unpaid").put("buy_amount", found[0].getString("fee"))
                        .put("show_fee", "Total " + found[0].getString("fee"));
                ORDERS.add(order);
            }
            return StandInServer.ok().put("msg", "glory level applied for").put("order_num", order.getString("order_num"))
                    .put("order_type", 359).put("effective_time", order.getString("effective_time"));
        });
        // Scores substituted for a qualification (menu 54's rule menu, second row): the user's applications with the form
        // that a new one fills (project and qualification, both needed), kept, and one application's detail.
        s.on("lh_score_substitution_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = new JSONArray();
            for (JSONObject a : SUBSTITUTIONS) {
                if (a.getInt("uid") == user.uid) {
                    datas.put(a);
                }
            }
            JSONObject reply = StandInServer.ok().put("msg", "No substitution applied for yet").put("total_count", datas.length()).put("datas", datas);
            if (r.getInt("get_menu") == 1) {
                reply.put("apply_data", new JSONArray()
                        .put(new JSONObject().put("param", "project_name").put("type_state", 5).put("type_no", 1).put("type_title", "*Project").put("type_notify", "The project"))
                        .put(new JSONObject().put("param", "identity_type_name").put("type_state", 5).put("type_no", 1).put("type_title", "*Qualification").put("type_notify", "The qualification")))
                        .put("type_datas", new JSONArray());
            }
            return reply;
        });
        s.on("Lh_score_substitution", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || r.get("project_name").trim().isEmpty() || r.get("identity_type_name").trim().isEmpty()) {
                return StandInServer.fail(1, "Please fill in the project and the qualification");
            }
            String id = s.randomHex(8);
            SUBSTITUTIONS.add(new JSONObject().put("uid", user.uid).put("id", id).put("project_name", r.get("project_name"))
                    .put("identity_type_name", r.get("identity_type_name")).put("state_name", "Under review").put("notify", "Under review")
                    .put("control", 1).put("project_id", "").put("qua_id", ""));
            return StandInServer.ok().put("msg", "applied").put("apply_id", id);
        });
        s.on("lh_score_substitution_detail", r -> {
            for (JSONObject a : SUBSTITUTIONS) {
                if (r.session != null && a.getInt("uid") == r.session.userId && a.getString("id").equals(r.get("apply_id"))) {
                    return StandInServer.ok().put("datas", a);
                }
            }
            return StandInServer.fail(1, "no such application");
        });
        // An application under review (control 1) is withdrawn, and may then be deleted (control 2).
        s.on("lh_score_substitution_control", r -> {
            for (JSONObject a : SUBSTITUTIONS) {
                if (r.session != null && a.getInt("uid") == r.session.userId && a.getString("id").equals(r.get("id"))) {
                    if (r.getInt("control") != 1) {
                        SUBSTITUTIONS.remove(a);
                        return StandInServer.ok().put("msg", "deleted");
                    }
                    if (a.getInt("control") != 1) {
                        return StandInServer.fail(1, "this application cannot be withdrawn");
                    }
                    a.put("control", 2).put("state_name", "Withdrawn").put("notify", "Withdrawn");
                    return StandInServer.ok().put("msg", "withdrawn");
                }
            }
            return StandInServer.fail(1, "no such application");
        });
    }

    /** The level and the user's project that a glory request names (data/lh_list.json), or null. */
    private static JSONObject[] gloryLevel(StandInServer s, StandInServer.Request r) throws Exception {
        JSONObject glory = s.data("lh_list");
        JSONObject level = ClubHandlers.find(glory.getJSONArray("lh_datas"), "level_id", r.get("level_id"));
        JSONObject project = ClubHandlers.find(glory.getJSONArray("project_datas"), "project_id", r.get("project_id"));
        return level == null || project == null || r.session == null ? null : new JSONObject[] {level, project};
    }

    /** The order of that number (the pay requests carry no session). */
    private static JSONObject order(String orderNum) {
        for (JSONObject o : ORDERS) {
            if (o.optString("order_num").equals(orderNum)) {
                return o;
            }
        }
        return null;
    }

    /** An order the pay actions take: one of ORDERS, or a course enrolment or a paid sign-up read as one (ClubHandlers.courseOrder, EventHandlers.signUpOrder). */
    private static JSONObject payable(String orderNum) throws Exception {
        JSONObject order = order(orderNum) != null ? order(orderNum) : ClubHandlers.courseOrder(orderNum);
        order = order != null ? order : EventHandlers.VOTE_ORDERS.get(orderNum);
        return order != null ? order : EventHandlers.signUpOrder(orderNum);
    }

    /** The user's credit account, opened with data/credits.json's start values; null when not logged in. */
    static Object[] credits(StandInServer s, AccountHandlers.User user) throws Exception {
        if (user == null) {
            return null;
        }
        if (!CREDITS.containsKey(user.uid)) {
            JSONObject data = s.data("credits");
            CREDITS.putIfAbsent(user.uid, new Object[] {data.getInt("start_credit"), 0, data.getJSONArray("history"), new JSONArray()});
        }
        return CREDITS.get(user.uid);
    }

    /**
     * Insurance policies (personal/insurance/AddInsuranceActivity): the form's option lists, a policy added, and its
     * detail. A policy naming another user as the insured person is sent to that user as a type-332 notice; the
     * detail's show_type tells the reader's part (1 the submitter's, 2 the insured's to link, 3 linked; 0 a policy the
     * stand-in asks the user for, askCover, to add as a new one).
     */
    private static void registerInsurance(StandInServer s) {
        s.on("get_insurance_set", r -> {
            JSONArray ids = new JSONArray().put(new JSONObject().put("id", 1).put("name", "ID card")).put(new JSONObject().put("id", 2).put("name", "Passport"));
            return StandInServer.ok().put("insurance_type", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Accident")))
                    .put("company", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Safe Sports Insurance")))
                    .put("id_card", ids).put("shopping_type", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Per game")));
        });
        s.on("add_insurance", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            if (r.get("insured_name").trim().isEmpty()) {
                return StandInServer.fail(1, "Enter the insured person");
            }
            String id = String.valueOf(INSURANCES.size() + 1);
            JSONObject policy = new JSONObject(r.params).put("insurance_id", id).put("policy_code", "P" + (1000 + INSURANCES.size() + 1))
                    .put("submitter", me.uid).put("linked", false).put("sent_to", new JSONObject());
            for (String key : new String[] {"action", "visit_id", "ts", "enparams", "data"}) {
                policy.remove(key);
            }
            for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
                if (u.uid != me.uid && u.name.equals(r.get("insured_name").trim())) {
                    policy.put("insured", u.uid);
                }
            }
            INSURANCES.put(id, policy);
            if (policy.has("insured")) {
                notifyPolicy(s, me, AccountHandlers.USERS.get(policy.getInt("insured")), id, me.name + " added a policy for you");
            }
            // The cover the stand-in asked the user for is given once the user adds a policy for themselves.
            WANTED.values().removeIf(w -> w.optInt("insured") == me.uid && w.optString("insured_name").equals(r.get("insured_name").trim()));
            // The games the policy covers: those of data/games.json that start within its dates (no end date: for life).
            JSONArray games = s.data("games").getJSONArray("games");
            JSONArray covered = new JSONArray();
            for (int i = 0; i < games.length(); i++) {
                String day = games.getJSONObject(i).getString("game_time").substring(0, 10);
                String star = r.get("insurance_date_star").trim();
                String end = r.get("insurance_date_end").trim();
                if (!star.isEmpty() && day.compareTo(star) >= 0 && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    // game_price: the lowest entry fee among its items (the row's price a person).
                    JSONArray items = games.getJSONObject(i).getJSONArray("game_datas");
                    double fee = Double.MAX_VALUE;
                    for (int k = 0; k < items.length(); k++) {
                        fee = Math.min(fee, Double.parseDouble(items.getJSONObject(k).getString("show_fee")));
                    }
                    covered.put(games.getJSONObject(i).put("game_price", String.format("%.2f", fee)));
                }
            }
            return StandInServer.ok().put("insurance_id", id).put("policy_code", policy.getString("policy_code")).put("game_list", covered);
        });
        // The policies of the list type asked for: 1 those the user submitted, 3 those naming the user as policy holder,
        // 2 those insuring the user that the user linked, 4 those insuring the user's friends; newest first.
        s.on("get_insurance_list", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            JSONArray rows = new JSONArray();
            for (int n = INSURANCES.size(); n > 0; n--) {
                JSONObject p = INSURANCES.get(String.valueOf(n));
                int type = r.getInt("type");
                if (type == 1 ? p.getInt("submitter") == me.uid : type == 3 ? p.optString("policy_holder_name").equals(me.name) || p.optInt("policy_holder_gfid") == me.uid
                        : type == 2 ? p.optInt("insured") == me.uid && p.getBoolean("linked") : type == 4 && SocialHandlers.friends(me.uid).containsKey(p.optInt("insured"))) {
                    rows.put(new JSONObject(p.toString()).put("gf_id", p.optInt("insured")).put("gf_name", p.optString("insured_name"))
                            .put("submit_gfid", p.getInt("submitter")).put("insurance_name", p.optString("insurance_type_name")));
                }
            }
            r.params.put("per_page", r.get("pageSize"));
            return ClubHandlers.page(r, rows);
        });
        s.on("get_insurance_detail", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            JSONObject policy = INSURANCES.get(r.get("insurance_id"));
            JSONObject wanted = WANTED.get(r.get("insurance_id"));
            if (me != null && wanted != null && wanted.getInt("insured") == me.uid) {
                return StandInServer.ok().put("show_type", 0).put("datas", new JSONArray().put(wanted));
            }
            JSONObject sentTo = policy == null ? new JSONObject() : policy.getJSONObject("sent_to");
            if (me == null || policy == null || (policy.getInt("submitter") != me.uid && policy.optInt("insured") != me.uid && !sentTo.has(String.valueOf(me.uid)))) {
                return StandInServer.fail(1, "No such policy");
            }
            boolean linked = policy.optInt("insured") == me.uid ? policy.getBoolean("linked") : sentTo.optBoolean(String.valueOf(me.uid));
            int showType = policy.getInt("submitter") == me.uid ? 1 : linked ? 3 : 2;
            return StandInServer.ok().put("show_type", showType).put("datas", new JSONArray().put(policy));
        });
        for (String action : new String[] {"relate_insurance", "cancel_relate_insurance"}) {
            s.on(action, r -> {
                AccountHandlers.User me = AccountHandlers.user(r);
                JSONObject policy = INSURANCES.get(r.get("insurance_id"));
                if (me == null || policy == null || (policy.optInt("insured") != me.uid && !policy.getJSONObject("sent_to").has(String.valueOf(me.uid)))) {
                    return StandInServer.fail(1, "Not your policy");
                }
                if (policy.optInt("insured") == me.uid) {
                    policy.put("linked", action.equals("relate_insurance"));
                } else {
                    policy.getJSONObject("sent_to").put(String.valueOf(me.uid), action.equals("relate_insurance"));
                }
                return StandInServer.ok().put("msg", action.equals("relate_insurance") ? "Policy linked" : "Policy unlinked");
            });
        }
        // The submitter's friends the policy can still be sent to (not insured on it, not linked to it), and the sending:
        // each friend gets a type-332 notice and may open (and link) the policy.
        s.on("get_insurance_no_relation_friend", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            JSONObject policy = INSURANCES.get(r.get("insurance_id"));
            if (me == null || policy == null || policy.getInt("submitter") != me.uid) {
                return StandInServer.fail(1, "Not your policy");
            }
            JSONArray datas = new JSONArray();
            for (Map.Entry<Integer, String> f : SocialHandlers.friends(me.uid).entrySet()) {
                AccountHandlers.User u = AccountHandlers.USERS.get(f.getKey());
                if (u != null && policy.optInt("insured") != u.uid && !policy.getJSONObject("sent_to").optBoolean(String.valueOf(u.uid))) {
                    datas.put(new JSONObject().put("gfid", u.uid).put("gf_account", u.account).put("gf_name", u.name).put("tx", u.icon)
                            .put("sex", 0).put("memo", f.getValue()).put("grqm", ""));
                }
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("send_insurance_to_friend", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            JSONObject policy = INSURANCES.get(r.get("insurance_id"));
            if (me == null || policy == null || policy.getInt("submitter") != me.uid) {
                return StandInServer.fail(1, "Not your policy");
            }
            for (String gfid : r.get("target_gfid").split(",")) {
                AccountHandlers.User friend = AccountHandlers.USERS.get(Integer.parseInt(gfid.trim()));
                if (friend != null && SocialHandlers.friends(me.uid).containsKey(friend.uid)) {
                    JSONObject sent = policy.getJSONObject("sent_to");
                    sent.put(String.valueOf(friend.uid), sent.optBoolean(String.valueOf(friend.uid)));
                    notifyPolicy(s, me, friend, r.get("insurance_id"), me.name + " sent you a policy");
                }
            }
            return StandInServer.ok().put("msg", "Policy sent");
        });
    }

    /** Binds the third-party account the request names (third_type, third_user_id or openid) to the user; the refusal, or null. */
    static JSONObject bandThird(int uid, StandInServer.Request r) throws Exception {
        String thirdUser = r.get("third_user_id").isEmpty() ? r.get("openid") : r.get("third_user_id");
        if (thirdUser.isEmpty()) {
            return null;
        }
        for (JSONObject bands : THIRD_BANDS.values()) {
            JSONObject band = bands.optJSONObject(r.get("third_type"));
            if (band != null && band.getString("third_user_id").equals(thirdUser)) {
                return StandInServer.fail(1, "this account is bound to another user");
            }
        }
        THIRD_BANDS.computeIfAbsent(uid, k -> new JSONObject()).put(r.get("third_type"),
                new JSONObject().put("band_id", 1 + (int) (Math.random() * 99999)).put("third_user_id", thirdUser));
        return null;
    }

    /** A type-332 notice to the user about the policy (insurance_id: a policy added, or one the stand-in asks for). */
    private static void notifyPolicy(StandInServer s, AccountHandlers.User from, AccountHandlers.User to, String id, String content) throws Exception {
        SocialHandlers.Message notice = new SocialHandlers.Message();
        notice.id = System.nanoTime();
        notice.from = from.uid;
        notice.to = to.uid;
        notice.type = 332;
        notice.time = SocialHandlers.now();
        JSONObject json = new JSONObject().put("insurance_id", id).put("title", "Insurance policy").put("pic", "").put("content", content);
        notice.content = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        SocialHandlers.sendNotice(s, notice, from, to);
    }

    /**
     * Asks the user for cover for the game (an entry whose type carries an insurance product, Insurance_product_id, needs
     * a policy for each member): a type-332 notice names the policy wanted, which the form opens filled in for the game
     * (show_type 0, a new policy) and adds as the user's own.
     */
    static void askCover(StandInServer s, AccountHandlers.User from, AccountHandlers.User user, JSONObject game) throws Exception {
        String id = "W" + (WANTED.size() + 1);
        WANTED.put(id, new JSONObject().put("insured", user.uid).put("insured_name", user.name).put("submit_gfid", user.uid)
                .put("insurance_date_star", game.getString("game_time").substring(0, 10)).put("insurance_date_end", game.getString("game_time_end").substring(0, 10)));
        notifyPolicy(s, from, user, id, game.getString("game_title") + " needs cover for you");
    }

    /** An order's pay deadline: the pay window (half an hour) from the time it was placed, written as SocialHandlers.now() writes times. */
    static String payBy(java.util.Date placed) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(placed.getTime() + 30 * 60 * 1000));
    }

    /** An order placed through the app: unpaid, so it may be paid (control 2) until payBy, or cancelled (1), as the seed's unpaid orders. */
    static JSONObject unpaid(JSONObject order) throws Exception {
        return order.put("effective_time", payBy(new java.util.Date())).put("control", "1,2").put("control1", "Cancel order").put("control1_notify", "Cancel this order?");
    }

    /** Carries out a control on an order (All_order_control, and the mall order detail's): 1 cancel, 2 withdraw a refund, 3 delete,
     *  4 confirm receipt, 10 remind to ship; each only where the order's control allows it. */
    static JSONObject control(JSONObject order, int type) throws Exception {
        // The order's control codes that allow each action: 2 (withdraw a refund) needs 8, 4 (confirm receipt) needs 6.
        int code = type == 2 ? 8 : type == 4 ? 6 : type;
        if (!("," + order.optString("control") + ",").contains("," + code + ",")) {
            return StandInServer.fail(1, "not allowed for this order");
        }
        if (type == 1) {
            order.put("order_state", 5).put("state_name", "Cancelled").put("control", "3").put("addr_mofify", 0);
        } else if (type == 3) {
            ORDERS.remove(order);
        } else if (type == 4) {
            // A received mall order (361) may then be returned (5) and evaluated (7).
            order.put("order_state", 4).put("state_name", "Finished").put("control", order.getInt("order_type") == 361 ? "3,5,7,11" : "3,11");
        } else if (type == 10) {
            order.put("urge_shipment_date", String.valueOf(System.currentTimeMillis() / 1000));
        }
        return StandInServer.ok().put("msg", type == 1 ? "Order cancelled" : type == 2 ? "Refund withdrawn" : type == 3 ? "Order deleted"
                : type == 4 ? "Receipt confirmed" : type == 10 ? "The shop has been reminded" : "Done");
    }

    static void register(StandInServer s) {
        JSONObject orderData;
        ORDERS.clear();
        CREDITS.clear();
        PRIVACY_CLOSED.clear();
        VERIFIED.clear();
        QUESTIONS.clear();
        EMAILS.clear();
        PAY_PASSWORDS.clear();
        THIRD_BANDS.clear();
        EMAIL_CODES.clear();
        INVOICES.clear();
        REGISTRATION.clear();
        FOOT_SHOW.clear();
        INSURANCES.clear();
        WANTED.clear();
        registerFootprints(s);
        registerInsurance(s);
        try {
            orderData = s.data("orders");
            JSONArray seed = orderData.getJSONArray("orders");
            // The orders users hold are placed as the stand-in starts: an unpaid one's pay window runs from then.
            for (int i = 0; i < seed.length(); i++) {
                JSONObject order = seed.getJSONObject(i);
                ORDERS.add(order.getInt("order_state") == 1 ? order.put("effective_time", payBy(new java.util.Date())) : order);
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/orders.json", e);
        }
        // LoginTask.loginByMobile: the code that send_sms gave the phone; datas keyed with aes_key as on re-login.
        s.on("login_by_mobile", r -> {
            String code = AccountHandlers.SMS_CODES.get(r.get("phone"));
            if (code == null || !code.equals(r.get("sms_code"))) {
                return StandInServer.fail(1, "wrong SMS code");
            }
            AccountHandlers.User user = null;
            for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
                if (u.mob.equals(r.get("phone"))) {
                    user = u;
                }
            }
            if (user == null) {
                return StandInServer.fail(1, "phone number not registered");
            }
            // Logging in from the third-party pop-up ("Bind an existing account") binds that account, as login_phone does.
            JSONObject refused = user.closed ? null : bandThird(user.uid, r);
            if (refused != null) {
                return refused;
            }
            AccountHandlers.SMS_CODES.remove(user.mob);
            return AccountHandlers.login(s, user, r.get("aes_key"), r).put("addAccount", r.getInt("addAccount"));
        });
        // Forgotten password, by phone: the bound phone of an account, its SMS code checked, then modify with the proof.
        s.on("get_band_phone", r -> {
            AccountHandlers.User user = AccountHandlers.byAccount(r.get("weltetec"));
            return user == null ? StandInServer.fail(1, "account does not exist")
                    : StandInServer.ok().put("mob", user.mob).put("mob_code", user.mobCode);
        });
        s.on("check_sms", r -> {
            String code = AccountHandlers.SMS_CODES.get(r.get("mob"));
            AccountHandlers.User user = null;
            for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
                if (u.mob.equals(r.get("mob"))) {
                    user = u;
                }
            }
            if (user == null || code == null || !code.equals(r.get("mobile_sms_code"))) {
                // CheckSmsCodeTask reads msg Base64-decoded.
                return StandInServer.fail(1, Base64.getEncoder().encodeToString("wrong SMS code".getBytes(StandardCharsets.UTF_8)));
            }
            AccountHandlers.SMS_CODES.remove(user.mob);
            String checkId = s.randomHex(16);
            VERIFIED.put(checkId, user.uid);
            return StandInServer.ok().put("check_id", checkId);
        });
        s.on("modify", r -> {
            AccountHandlers.User user = AccountHandlers.byAccount(r.get("account"));
            Integer proven = VERIFIED.get(r.get("verified"));
            if (user == null || proven == null || proven != user.uid) {
                return StandInServer.fail(1, "verification expired, please check again");
            }
            VERIFIED.remove(r.get("verified"));
            user.passwordMd5 = r.get("newpass");
            return StandInServer.ok().put("msg", "password changed");
        });
        // Account safety (AccountSafeActivity): what is set for the user, and the login password change (edit_pass).
        s.on("User_security_setting", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONObject set = new JSONObject().put("set_login_pass", user.passwordMd5.isEmpty() ? 0 : 1).put("set_pay_pass", PAY_PASSWORDS.containsKey(user.uid) ? 1 : 0)
                    .put("set_question", QUESTIONS.containsKey(user.uid) ? 1 : 0).put("security_phone", user.mob).put("phone_code", user.mobCode)
                    .put("security_email", EMAILS.getOrDefault(user.uid, "")).put("real_name", user.passed == 2 ? 1 : 0);
            return StandInServer.ok().put("set", set);
        });
        s.on("edit_pass", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || !user.passwordMd5.equals(r.get("pass"))) {
                return StandInServer.fail(1, "wrong old password");
            }
            user.passwordMd5 = r.get("npass");
            return StandInServer.ok().put("msg", "password changed");
        });
        // A first login password (First_set_login_ps) for an account that has none.
        s.on("First_set_login_ps", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || !user.passwordMd5.isEmpty()) {
                return StandInServer.fail(1, "login password already set");
            }
            user.passwordMd5 = r.get("set_ps");
            return StandInServer.ok().put("msg", "password set");
        });
        // Phone binding (AccountSafePhoneActivity): the new phone's SMS code, and the login password as
        // sign = md5(signPrefix "" + uid + "_" + md5 password + "*" + sign_time), or as gfps (md5).
        s.on("User_phone_band", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            String code = AccountHandlers.SMS_CODES.get(r.get("mob"));
            if (code == null || !code.equals(r.get("mob_code"))) {
                return StandInServer.fail(1, "wrong SMS code");
            }
            String sign = StandInServer.md5(user.uid + "_" + user.passwordMd5 + "*" + r.get("sign_time"));
            if (!(r.params.containsKey("sign") ? sign.equals(r.get("sign")) : user.passwordMd5.equals(r.get("gfps")))) {
                return StandInServer.fail(1, "wrong password");
            }
            for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
                if (u != user && u.mob.equals(r.get("mob"))) {
                    return StandInServer.fail(1, "this phone is bound to another account");
                }
            }
            AccountHandlers.SMS_CODES.remove(r.get("mob"));
            user.mob = r.get("mob");
            user.mobCode = r.get("mob_country");
            return StandInServer.ok().put("msg", "Phone bound");
        });
        // Email binding (AccountSafeEmailActivityNew): the login password checked (CheckGf_pw), a code mailed,
        // then band_email2 with login_key = md5(uid + email + md5 password + code).
        s.on("CheckGf_pw", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || !StandInServer.md5(user.account + "_" + user.passwordMd5 + "*" + r.get("sign_time")).equals(r.get("sign"))) {
                return StandInServer.fail(1, "wrong password");
            }
            return StandInServer.ok().put("msg", "Password verified");
        });
        // send_email_code: to the given address (binding), or to the bound one of login_name (forgotten password).
        s.on("send_email_code", r -> {
            String email = r.get("email");
            if (email.isEmpty()) {
                AccountHandlers.User user = AccountHandlers.byAccount(r.get("login_name"));
                email = user == null ? "" : EMAILS.getOrDefault(user.uid, "");
                if (email.isEmpty()) {
                    return StandInServer.fail(1, "no email bound to this account");
                }
            } else if (EMAILS.containsValue(email)) {
                return StandInServer.fail(1, "this email is bound to an account");
            }
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            EMAIL_CODES.put(email, code);
            System.out.println("stand-in mail to " + email + ": " + code);
            return StandInServer.ok().put("email", email).put("msg", "Check code sent to " + email);
        });
        s.on("band_email2", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            String email = r.get("email");
            String code = EMAIL_CODES.get(email);
            if (user == null || code == null || !code.equals(r.get("verification_code"))) {
                return StandInServer.fail(1, "wrong check code");
            }
            if (!StandInServer.md5(user.uid + email + user.passwordMd5 + code).equals(r.get("login_key"))) {
                return StandInServer.fail(1, "wrong password");
            }
            EMAIL_CODES.remove(email);
            EMAILS.put(user.uid, email);
            return StandInServer.ok().put("msg", "Email bound");
        });
        // Forgotten password by email (EmailCheckActivity): the bound address, then its code gives the proof for modify.
        s.on("Get_band_email", r -> {
            AccountHandlers.User user = AccountHandlers.byAccount(r.get("login_name"));
            return user == null ? StandInServer.fail(1, "account does not exist")
                    : StandInServer.ok().put("email", EMAILS.getOrDefault(user.uid, ""));
        });
        s.on("check_email_code", r -> {
            AccountHandlers.User user = AccountHandlers.byAccount(r.get("login_name"));
            String email = user == null ? "" : EMAILS.getOrDefault(user.uid, "");
            String code = EMAIL_CODES.get(email);
            if (code == null || !code.equals(r.get("verification_code"))) {
                return StandInServer.fail(1, "wrong check code");
            }
            EMAIL_CODES.remove(email);
            String proof = s.randomHex(16);
            VERIFIED.put(proof, user.uid);
            return StandInServer.ok().put("verified", proof).put("msg", "Email verified");
        });
        // PayPasswordIdentityAuthentication: sign = md5(gfid + "证件号" + the typed ID card number), checked
        // against the certified user's real-name record.
        s.on("check_id_card", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || user.passed != 2 || user.idCard.isEmpty()) {
                return StandInServer.fail(1, "real-name certification needed");
            }
            return StandInServer.md5(user.uid + "证件号" + user.idCard).equals(r.get("sign")) ? StandInServer.ok()
                    : StandInServer.fail(1, "wrong ID card number");
        });
        // Pay password (certified users only): type 1 proves with the login password, 2 with the old pay
        // password, 3 with a passed SMS check (check_sms's check_id), 4 with the ID card number; set_str is the new one's md5.
        s.on("User_paypw_set", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || user.passed != 2) {
                return StandInServer.fail(1, "real-name certification needed");
            }
            int type = r.getInt("type");
            boolean proven = type == 1 ? user.passwordMd5.equals(r.get("sign"))
                    : type == 2 ? r.get("sign").equals(PAY_PASSWORDS.get(user.uid))
                    : type == 3 ? Integer.valueOf(user.uid).equals(VERIFIED.remove(r.get("sign")))
                    : type == 4 && !user.idCard.isEmpty() && user.idCard.equals(r.get("sign"));
            if (!proven || r.get("set_str").isEmpty()) {
                return StandInServer.fail(1, type == 2 ? "wrong pay password" : "verification failed");
            }
            PAY_PASSWORDS.put(user.uid, r.get("set_str"));
            return StandInServer.ok().put("msg", "Pay password saved");
        });
        // Third-party accounts (BandThirdActivity): the platforms with the user's bindings; one third-party
        // account binds to one user.
        s.on("get_third_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONObject bands = THIRD_BANDS.computeIfAbsent(user.uid, k -> new JSONObject());
            JSONArray datas = new JSONArray();
            String[] names = {"QQ", "WeChat", "Weibo", "Alipay"};
            for (int i = 0; i < names.length; i++) {
                JSONObject band = bands.optJSONObject(String.valueOf(1438 + i));
                datas.put(new JSONObject().put("third_type", 1438 + i).put("name", names[i]).put("logo", "")
                        .put("band_id", band == null ? 0 : band.getInt("band_id")));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("third_band", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            String thirdUser = r.get("third_user_id").isEmpty() ? r.get("openid") : r.get("third_user_id");
            if (user == null || thirdUser.isEmpty()) {
                return StandInServer.fail(1, "authorisation failed");
            }
            JSONObject refused = bandThird(user.uid, r);
            return refused != null ? refused : StandInServer.ok().put("msg", "Bound");
        });
        s.on("third_unband", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject bands = user == null ? null : THIRD_BANDS.get(user.uid);
            JSONObject band = bands == null ? null : bands.optJSONObject(r.get("third_type"));
            if (band == null || band.getInt("band_id") != r.getInt("band_id")) {
                return StandInServer.fail(1, "not bound");
            }
            bands.remove(r.get("third_type"));
            return StandInServer.ok().put("msg", "Unbound");
        });
        // Security questions: set with the login password (sign = its md5), asked back by account, and answered
        // on a forgotten password (the proof then lets modify reset it). Answers travel as Base64 JSON (qc_str).
        s.on("User_qc_set", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || !user.passwordMd5.equals(r.get("sign"))) {
                return StandInServer.fail(1, "wrong password");
            }
            JSONObject answers = new JSONObject(new String(Base64.getMimeDecoder().decode(r.get("qc_str")), StandardCharsets.UTF_8));
            if (answers.length() != 3) {
                return StandInServer.fail(1, "choose three different questions");
            }
            QUESTIONS.put(user.uid, answers);
            return StandInServer.ok().put("msg", "Security questions saved");
        });
        s.on("User_qc", r -> {
            AccountHandlers.User user = AccountHandlers.byAccount(r.get("gf_account"));
            JSONObject answers = user == null ? null : QUESTIONS.get(user.uid);
            if (answers == null) {
                return StandInServer.fail(1, "no security questions set");
            }
            return StandInServer.ok().put("datas", answers.names());
        });
        s.on("User_qc_check", r -> {
            AccountHandlers.User user = AccountHandlers.byAccount(r.get("gf_account"));
            JSONObject answers = user == null ? null : QUESTIONS.get(user.uid);
            JSONObject given = new JSONObject(new String(Base64.getMimeDecoder().decode(r.get("qc_str")), StandardCharsets.UTF_8));
            if (answers == null || answers.length() != given.length()) {
                return StandInServer.fail(1, "wrong answers");
            }
            for (Iterator<String> it = answers.keys(); it.hasNext(); ) {
                String q = it.next();
                if (!answers.getString(q).equals(given.optString(q))) {
                    return StandInServer.fail(1, "wrong answers");
                }
            }
            String proof = s.randomHex(16);
            VERIFIED.put(proof, user.uid);
            return StandInServer.ok().put("verified", proof);
        });
        // Credits (CreditActivity): balance, history a page at a time, the exchange options; credit_to_bean spends credits on beans.
        s.on("Credit_list", r -> {
            Object[] account = credits(s, AccountHandlers.user(r));
            if (account == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONObject data = s.data("credits");
            JSONArray history = (JSONArray) account[2];
            JSONArray page = new JSONArray();
            int from = (Math.max(1, r.getInt("page")) - 1) * Math.max(1, r.getInt("per_page"));
            for (int i = from; i < Math.min(history.length(), from + Math.max(1, r.getInt("per_page"))); i++) {
                page.put(history.get(i));
            }
            JSONObject reply = StandInServer.ok().put("my_credit", account[0]).put("my_beans", account[1])
                    .put("total_count", history.length()).put("datas", page).put("msg", "No credit records");
            if (r.getInt("get_option") == 1) {
                for (String k : new String[] {"credit_rule", "credit_rule_url", "show_credit", "add_color", "red_color", "no_exchange", "exchange", "menu"}) {
                    reply.put(k, data.get(k));
                }
            }
            return reply;
        });
        s.on("credit_to_bean", r -> {
            Object[] account = credits(s, AccountHandlers.user(r));
            int rate = s.data("credits").getJSONObject("exchange").getInt("credit");
            int bean = r.getInt("bean");
            if (account == null || bean <= 0 || r.getInt("credit") != bean * rate) {
                return StandInServer.fail(1, "invalid exchange");
            }
            synchronized (account) {
                if ((int) account[0] < bean * rate) {
                    return StandInServer.fail(1, "Not enough credits");
                }
                account[0] = (int) account[0] - bean * rate;
                account[1] = (int) account[1] + bean;
                ((JSONArray) account[2]).put(new JSONObject().put("add_or_reduce", 0).put("credit", bean * rate).put("reason", "Exchanged for " + bean + " beans"));
                ((JSONArray) account[3]).put(new JSONObject().put("got_beans_reson", "Credits").put("got_beans_reson_name", "Exchanged from credits")
                        .put("got_beans_num", String.valueOf(bean)).put("if_add", 1)
                        .put("uDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            }
            return StandInServer.ok().put("msg", "Exchanged " + bean + " beans");
        });
        // The signed-in user's beans (ImServerApi.fetchBeans: the VIP shelves' bean count).
        s.on("get_beans_by_gfid", r -> {
            Object[] account = credits(s, AccountHandlers.user(r));
            return account == null ? StandInServer.fail(1, "not logged in") : StandInServer.ok().put("beans", String.valueOf(account[1]));
        });
        // Pay (BasePayActivity): the order's pay state, then a prepay for the chosen channel; the
        // payment SDK stand-ins answer unpaid, so the order stays unpaid.
        s.on("Get_order_pay_state", r -> {
            JSONObject order = payable(r.get("order_num"));
            if (order == null) {
                return StandInServer.fail(1, "no such order");
            }
            JSONObject datas = new JSONObject().put("order_num", order.getString("order_num"))
                    .put("order_money", order.optString("buy_amount")).put("order_state", order.getInt("order_state"))
                    .put("order_state_name", order.optString("state_name")).put("order_type", order.getInt("order_type"))
                    .put("effective_time", order.optString("effective_time"));
            return StandInServer.ok().put("datas", datas);
        });
        s.on("apply_for_pay", r -> {
            JSONObject order = payable(r.get("ordernum"));
            if (order == null || order.getInt("order_state") != 1) {
                return StandInServer.fail(1, "this order cannot be paid");
            }
            String prepay = "p" + s.randomHex(16);
            if (r.getInt("paytype") == 2) {
                JSONObject data = new JSONObject().put("prepayid", prepay).put("appid", "").put("partnerid", "")
                        .put("noncestr", s.randomHex(16)).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay").put("sign", StandInServer.md5(prepay));
                return StandInServer.ok().put("payinfo", new JSONObject().put("data", data));
            }
            return StandInServer.ok().put("pay_data", "out_trade_no=" + order.getString("order_num")
                    + "&total_amount=" + order.optString("buy_amount") + "&prepay_id=" + prepay);
        });
        // ChinaPay (PayOrderThread, paytype 6): the signed order the ChinaPay pay screen takes; the SDK stand-in answers unpaid.
        s.on("new_apply_for_pay", r -> {
            JSONObject order = payable(r.get("ordernum"));
            if (order == null || order.getInt("order_state") != 1) {
                return StandInServer.fail(1, "this order cannot be paid");
            }
            JSONObject payData = new JSONObject().put("MerId", "standin").put("MerOrderNo", order.getString("order_num"))
                    .put("OrderAmt", String.valueOf(Math.round(Double.parseDouble(order.optString("buy_amount", "0")) * 100)))
                    .put("TranDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            return StandInServer.ok().put("pay_data", payData.put("Signature", StandInServer.md5(payData.toString())));
        });
        // Settings (menu 44) "clear chat records": every message the user sent or received leaves the user's history.
        s.on("Clear_all_im_message", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            for (SocialHandlers.Message m : SocialHandlers.MESSAGES) {
                if (m.from == user.uid || m.to == user.uid) {
                    m.deletedBy.add(user.uid);
                }
            }
            return StandInServer.ok().put("msg", "Chat records cleared");
        });
        // Registration data (PersonalRegistrationActivity): the user's values of the fields the app's form shows
        // (show_data empty: the app keeps its own form); an update keeps the fields it sends.
        s.on("GetRegistrationDatas", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONObject datas = REGISTRATION.computeIfAbsent(user.uid, k -> new JSONObject());
            return StandInServer.ok().put("show_data", new JSONArray()).put("datas", new JSONObject(datas.toString()).put("phone", datas.optString("phone", user.mob)));
        });
        s.on("UpdateRegistrationDatas", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONObject datas = REGISTRATION.computeIfAbsent(user.uid, k -> new JSONObject());
            for (String field : new String[] {"real_name", "sex", "id_card", "phone", "address"}) {
                if (r.params.containsKey(field)) {
                    datas.put(field, r.get(field));
                }
            }
            return StandInServer.ok().put("msg", "Registration data saved");
        });
        // Privacy settings (SetPrivacyActivity, menu 173): the switches with the user's choices; Privacy_set turns one on or off.
        s.on("Privacy_get", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = s.data("privacy").getJSONArray("datas");
            for (int i = 0; i < datas.length(); i++) {
                JSONObject item = datas.getJSONObject(i);
                item.put("close", PRIVACY_CLOSED.containsKey(user.uid + ":" + item.getInt("privacy_type")) ? 1 : 0);
            }
            return StandInServer.ok().put("datas", datas).put("android_privacy", new JSONArray()).put("android_privacy33", new JSONArray());
        });
        s.on("Privacy_set", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            String key = user.uid + ":" + r.getInt("privacy_type");
            if (r.getInt("close") == 1) {
                PRIVACY_CLOSED.put(key, true);
            } else {
                PRIVACY_CLOSED.remove(key);
            }
            return StandInServer.ok().put("msg", "Setting saved");
        });
        // Beans (MyBeanActivity, menu 76): the balance and what changed it, newest first.
        s.on("get_bean_history", r -> {
            Object[] account = credits(s, AccountHandlers.user(r));
            if (account == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray history = (JSONArray) account[3];
            JSONArray datas = new JSONArray();
            int perPage = Math.max(1, r.getInt("pageSize"));
            int from = (Math.max(1, r.getInt("page")) - 1) * perPage;
            for (int i = history.length() - 1 - from; i >= 0 && datas.length() < perPage; i--) {
                datas.put(history.get(i));
            }
            return StandInServer.ok().put("ready_bean", String.valueOf(account[1])).put("totalCount", history.length())
                    .put("datas", datas).put("msg", history.length() == 0 ? "No bean records" : "ok");
        });
        // OrderListTask: the user's orders of one state ("0" or none: all) and type, a page at a time.
        s.on("all_order_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            String state = r.get("order_state");
            String type = r.get("order_type");
            JSONArray found = new JSONArray();
            List<JSONObject> orders = new java.util.ArrayList<>(ORDERS);
            for (JSONObject e : ClubHandlers.enrolments(r)) {
                orders.add(ClubHandlers.courseOrder(e.getString("order_num")));
            }
            for (JSONObject o : orders) {
                if (o.getInt("uid") == user.uid
                        && (state.isEmpty() || state.equals("0") || state.equals(o.optString("order_state")))
                        && (type.isEmpty() || type.equals("0") || type.equals(o.optString("order_type")))
                        && o.optString("product_title").toLowerCase().contains(r.get("keywords").toLowerCase())) {
                    found.put(o);
                }
            }
            int perPage = Math.max(1, r.getInt("per_page"));
            int from = (Math.max(1, r.getInt("page")) - 1) * perPage;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(found.length(), from + perPage); i++) {
                page.put(found.get(i));
            }
            JSONObject reply = StandInServer.ok().put("totalCount", found.length()).put("datas", page)
                    .put("control10", "Remind to ship").put("control11", "Buy again");
            if (r.getInt("get_option") == 1) {
                reply.put("order_type_list", orderData.getJSONArray("order_type_list"))
                        .put("order_state_list", orderData.getJSONArray("order_state_list"));
            }
            return reply.put("msg", found.length() == 0 ? "No orders" : "ok");
        });
        // Trade bill (PersonalBillActivity, menu 79): the user's paid orders of one month ("yyyy-MM"), type and state
        // (-1: all), a page at a time, with the type and state names to filter by.
        s.on("get_trade_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray found = new JSONArray();
            for (JSONObject o : ORDERS) {
                if (o.getInt("uid") == user.uid && o.optString("pay_time").startsWith(r.get("time") + "-")
                        && (r.getInt("type") == -1 || r.getInt("type") == o.getInt("order_type"))
                        && (r.getInt("state") == -1 || r.getInt("state") == o.getInt("order_state"))) {
                    found.put(new JSONObject().put("pay_time", o.getString("pay_time")).put("description", o.optString("product_title"))
                            .put("price", o.optString("buy_amount")).put("order_state", o.getInt("order_state"))
                            .put("order_type", o.getInt("order_type")).put("if_add", 0));
                }
            }
            int perPage = Math.max(1, r.getInt("pageSize"));
            JSONArray page = new JSONArray();
            for (int i = (Math.max(1, r.getInt("page")) - 1) * perPage; i < found.length() && page.length() < perPage; i++) {
                page.put(found.get(i));
            }
            return StandInServer.ok().put("total_count", found.length()).put("datas", page)
                    .put("type_datas", orderData.getJSONArray("order_type_list")).put("state_datas", orderData.getJSONArray("order_state_list"));
        });
        // Follows and fans (FansActivity, menus 128/127): people a user follows are "10:<uid>" in ClubHandlers.FOLLOWS.
        // get_concern_list type 1: whom the user follows, 2: who follows the user, a page (page, pageSize) at a time.
        // set_concern type 1 follows the concernedId list, 2 unfollows them, 3 removes them as fans.
        s.on("get_concern_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = new JSONArray();
            for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
                boolean listed = r.getInt("type") == 1 ? ClubHandlers.follows(r).contains("10:" + u.uid)
                        : ClubHandlers.FOLLOWS.getOrDefault(u.uid, java.util.Set.of()).contains("10:" + user.uid);
                if (listed) {
                    int fans = 0;
                    for (java.util.Set<String> f : ClubHandlers.FOLLOWS.values()) {
                        fans += f.contains("10:" + u.uid) ? 1 : 0;
                    }
                    datas.put(new JSONObject().put("GF_ID", u.uid).put("GF_ACCOUNT", String.valueOf(u.account)).put("GF_NAME", u.name)
                            .put("SEX", 0).put("fensNum", fans).put("url", ""));
                }
            }
            int perPage = Math.max(1, r.getInt("pageSize"));
            JSONArray page = new JSONArray();
            for (int i = (Math.max(1, r.getInt("page")) - 1) * perPage; i < datas.length() && page.length() < perPage; i++) {
                page.put(datas.get(i));
            }
            return StandInServer.ok().put("total", datas.length()).put("datas", page);
        });
        s.on("set_concern", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || r.get("concernedId").isEmpty()) {
                return StandInServer.fail(1, "nobody chosen");
            }
            for (String id : r.get("concernedId").split(",")) {
                if (r.getInt("type") == 1) {
                    ClubHandlers.follows(r).add("10:" + id);
                } else if (r.getInt("type") == 2) {
                    ClubHandlers.follows(r).remove("10:" + id);
                } else {
                    ClubHandlers.FOLLOWS.getOrDefault(Integer.parseInt(id), new java.util.HashSet<>()).remove("10:" + user.uid);
                }
            }
            return StandInServer.ok().put("msg", r.getInt("type") == 1 ? "Followed" : r.getInt("type") == 2 ? "Unfollowed" : "Fan removed");
        });
        // Invoices (bill/BillActivity, menu 50): the user's paid orders not yet invoiced with the invoice options; a
        // request for some of them (a title always, a tax number for a company); the requests made.
        s.on("invoice_not_issued_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = new JSONArray();
            for (JSONObject o : ORDERS) {
                if (o.getInt("uid") == user.uid && !o.optString("pay_time").isEmpty() && !o.optBoolean("invoiced")) {
                    datas.put(new JSONObject().put("order_num", o.getString("order_num")).put("order_type", o.getInt("order_type"))
                            .put("order_type_name", o.optString("order_type_name")).put("money", o.optString("buy_amount"))
                            .put("time", o.getString("pay_time")));
                }
            }
            JSONObject reply = StandInServer.ok().put("total", datas.length()).put("datas", datas);
            for (String k : new String[] {"invoice_type", "company_type", "invoice_content_datas"}) {
                reply.put(k, orderData.getJSONArray(k));
            }
            return reply;
        });
        s.on("commit_invoice", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null || r.get("receipt_head").trim().isEmpty() || (r.getInt("company_personer") == 404 && r.get("tax_number").trim().isEmpty())) {
                return StandInServer.fail(1, "invoice title and tax number needed");
            }
            List<JSONObject> orders = new java.util.ArrayList<>();
            double money = 0;
            for (String num : r.get("order_num").split(",")) {
                JSONObject o = order(num);
                if (o == null || o.getInt("uid") != user.uid || o.optString("pay_time").isEmpty() || o.optBoolean("invoiced")) {
                    return StandInServer.fail(1, "order " + num + " cannot be invoiced");
                }
                orders.add(o);
                money += Double.parseDouble(o.optString("buy_amount", "0"));
            }
            String category = "";
            JSONArray types = orderData.getJSONArray("invoice_type");
            for (int i = 0; i < types.length(); i++) {
                category = types.getJSONObject(i).getString("id").equals(r.get("invoice_category")) ? types.getJSONObject(i).getString("name") : category;
            }
            for (JSONObject o : orders) {
                o.put("invoiced", true);
            }
            INVOICES.add(new JSONObject().put("uid", user.uid).put("id", String.valueOf(INVOICES.size() + 1)).put("order_num", r.get("order_num"))
                    .put("money", String.format("%.2f", money)).put("invoice_category_name", category).put("receipt_head", r.get("receipt_head"))
                    .put("receipt_state", 0).put("receipt_state_name", "Applied")
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("invoice_category", r.getInt("invoice_category")).put("company_personer", r.getInt("company_personer"))
                    .put("company_personer_name", ClubHandlers.find(orderData.getJSONArray("company_type"), "id", r.get("company_personer")).getString("name"))
                    .put("invoice_content", ClubHandlers.find(orderData.getJSONArray("invoice_content_datas"), "id", r.get("invoice_content")).getString("name"))
                    .put("tax_number", r.get("tax_number")).put("email", r.get("receipt_email")).put("phone", r.get("receipt_phone"))
                    .put("registered_address", r.get("registered_address")).put("registered_phone", r.get("registered_phone"))
                    .put("branch_account", r.get("branch_account")).put("bank_account", r.get("bank_account"))
                    .put("invoice_number", "").put("logistics_name", "").put("logistics_number", ""));
            return StandInServer.ok().put("msg", "Invoice requested");
        });
        // DetailsBillActivity: one of the user's invoice requests by id, as it was made (no number nor courier until issued).
        s.on("get_invoice_detail", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            for (JSONObject inv : INVOICES) {
                if (user != null && inv.getInt("uid") == user.uid && inv.getString("id").equals(r.get("id"))) {
                    return StandInServer.ok().put("datas", inv);
                }
            }
            return StandInServer.fail(1, "no such invoice");
        });
        s.on("invoice_issued_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONArray datas = new JSONArray();
            for (JSONObject inv : INVOICES) {
                if (user != null && inv.getInt("uid") == user.uid) {
                    datas.put(inv);
                }
            }
            return user == null ? StandInServer.fail(1, "not logged in") : StandInServer.ok().put("datas_count", datas.length()).put("datas", datas);
        });
        // OrderDetailTask: one of the user's orders (a course enrolment's too) by number.
        s.on("all_order_detail", r -> {
            JSONObject order = payable(r.get("order_num"));
            AccountHandlers.User user = AccountHandlers.user(r);
            if (order == null || user == null || order.optInt("uid") != user.uid) {
                return StandInServer.fail(1, "no such order");
            }
            return StandInServer.ok().put("datas", order);
        });
        // OrderControlTask: 1 cancel, 3 delete, 4 confirm receipt, 10 remind to ship; each only where the order's control allows it.
        s.on("All_order_control", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject order = null;
            for (JSONObject o : ORDERS) {
                if (user != null && o.getInt("uid") == user.uid && r.get("order_id").equals(o.optString("id"))) {
                    order = o;
                }
            }
            return order == null ? StandInServer.fail(1, "no such order") : control(order, r.getInt("type"));
        });
        // AddressUpdateTask: an order whose address may still change (addr_mofify 1) takes the picked one, once.
        s.on("Modify_delivery_address", r -> {
            JSONObject order = order(r.get("order_num"));
            AccountHandlers.User user = AccountHandlers.user(r);
            if (order == null || user == null || order.getInt("uid") != user.uid || order.optInt("addr_mofify") != 1) {
                return StandInServer.fail(1, "this order's address can no longer change");
            }
            order.put("rec_name", r.get("rec_name")).put("rec_address", r.get("rec_address")).put("rec_code", r.get("rec_code"))
                    .put("rec_phone", r.get("rec_phone")).put("addr_mofify", 0);
            return StandInServer.ok().put("msg", "Address changed");
        });
    }
}
