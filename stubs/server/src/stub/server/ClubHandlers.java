// Stand-in server handlers for clubs, courses, events and training: lists and details (a club page's
// modules too) from data/*.json, filtered and paged as the app asks; what the app writes (follows, sign-ups, membership
// applications: Can_join_club_member/_student, Apply_join_club_member/_student; course enrolments: Buy_course) is kept
// in memory and read back; servants' club joins (Can_join_club_servant, Servant_band_club_list, Servant_band_club_detail, Servant_band_club_control: withdrawn, then deleted) are answered from
// the user's servant identities.
package stub.server;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClubHandlers {
    /** Followed items as "sector_id:info_id" (clubs are sector 9), by user id. */
    public static final Map<Integer, Set<String>> FOLLOWS = new ConcurrentHashMap<>();
    /** Club membership applications (kind member or student, club_id, project_id, invite_id, state 0 = waiting), by user id. */
    public static final Map<Integer, List<JSONObject>> JOINS = new ConcurrentHashMap<>();
    /** Club page module settings (is_show, show_no) by "user id:club id:sector id". */
    public static final Map<String, JSONObject> SECTORS = new ConcurrentHashMap<>();
    /** Course enrolments (Buy_course: sign_id, order_num, course, settled once paid or free, cancelled), by user id. */
    public static final Map<Integer, List<JSONObject>> ENROLMENTS = new ConcurrentHashMap<>();
    /** The order type of a course enrolment's order: positive, as the pay screen lists its ways of paying only for one. */
    static final int COURSE_ORDER_TYPE = 355;

    private ClubHandlers() {
    }

    static void register(StandInServer s) {
        registerJoins(s);
        registerServants(s);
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
                    found.put(new JSONObject(c.toString()).put("is_subscribe", follows(r).contains("9:" + c.getString("club_id")) ? 1 : 0));
                }
            }
            JSONObject reply = page(r, found);
            return r.getInt("get_type") == 1 ? reply.put("type_datas", data.getJSONArray("type_datas")) : reply;
        });
        s.on("get_course_list", r -> {
            JSONArray found = new JSONArray();
            JSONArray courses = s.data("courses").getJSONArray("courses");
            for (int i = 0; i < courses.length(); i++) {
                if (courses.getJSONObject(i).getString("name").toLowerCase().contains(r.get("keyword").toLowerCase())
                        && (r.get("level_id").isEmpty() || r.get("level_id").equals("0") || r.get("level_id").equals(courses.getJSONObject(i).getString("level_id")))
                        && (r.get("project_id").isEmpty() || r.get("project_id").equals("0") || r.get("project_id").equals(courses.getJSONObject(i).getString("project_id")))) {
                    found.put(courses.getJSONObject(i));
                }
            }
            // The project filter (option 1: the app's own project list) and the level filter (CourseInfo.setFilter), asked for with get_option.
            return page(r, found).put("adv_array", new JSONArray()).put("option_datas", r.getInt("get_option") == 0 ? new JSONArray() : new JSONArray()
                    .put(new JSONObject().put("option_id", "1").put("option_name", "All projects").put("param", "project_id"))
                    .put(new JSONObject().put("option_id", "2").put("option_name", "All levels").put("param", "level_id").put("type_datas", new JSONArray()
                            .put(new JSONObject().put("type_id", "0").put("type_name", "All levels")).put(new JSONObject().put("type_id", "1").put("type_name", "Beginner"))
                            .put(new JSONObject().put("type_id", "2").put("type_name", "Improver")))));
        });
        s.on("get_course_detail", r -> {
            JSONObject course = find(s.data("courses").getJSONArray("courses"), "id", r.get("course_id"));
            // The bottom bar (CourseDetailThread: statistics_ids): comment (open, counted from the comments kept), like, follow (kept as sector 4's follows), share, and the goods panel (7)
            // where goods are sold on the course (sold_on "4:<course id>" in mall_products.json).
            boolean goods = s.data("mall_products").getJSONArray("products").toString().contains("\"4:" + r.get("course_id") + "\"");
            return course == null ? StandInServer.fail(1, "no such course") : StandInServer.ok().put("statistics_ids", goods ? "186,184,187,185,7" : "186,184,187,185")
                    .put("datas", new JSONObject(course.toString())
                    .put("course_title", course.get("name")).put("course_money", course.get("fee")).put("video_datas", course.optJSONArray("videos"))
                    .put("course_logo", course.get("logo")).put("share_type", "4").put("share_content", course.get("course_intro"))
                    .put("is_subscribe", follows(r).contains("4:" + course.getString("id")) ? 1 : 0)
                    .put("sign_total", course.getInt("sign_total_") + enrolled(r, null, course.getString("id")).length())
                    .put("is_sign", enrolled(r, AccountHandlers.user(r), course.getString("id")).length()).put("sign_notify", "Enrol to watch the videos")
                    .put("open_comments", 1).put("comment_num", SocialHandlers.COMMENTS.getOrDefault("7/" + course.getString("id"), List.of()).size()));
        });
        registerCourses(s);
        s.on("sector_infor_subscribe_control", r -> {
            if (r.session == null || r.session.userId == 0) {
                return StandInServer.fail(1, "not logged in");
            }
            if (r.get("sector_id").equals("9") && find(s.data("clubs").getJSONArray("clubs"), "club_id", r.get("info_id")) == null) {
                return StandInServer.fail(1, "no such club");
            }
            String key = r.get("sector_id") + ":" + r.get("info_id");
            if (r.getInt("control") == 1) {
                follows(r).add(key);
                return StandInServer.ok().put("msg", "Followed");
            }
            follows(r).remove(key);
            return StandInServer.ok().put("msg", "Unfollowed");
        });
        // A club's modules (ClubShowManager): its courses (data/courses.json by club_id), messages (and their search),
        // lives, mall goods, videos and venues (data/clubs.json); mall and video names travel Base64-encoded, as
        // ClubMallAdapter and ClubVideoAdapter decode them.
        s.on("get_club_course", r -> page(r, byClub(s.data("courses").getJSONArray("courses"), r.get("club_id"))).put("option_datas", new JSONArray()));
        s.on("get_club_ddy", r -> page(r, byClub(s.data("clubs").getJSONArray("venues"), r.get("club_id"))).put("option_datas", new JSONArray()));
        // A club's lives; its state option (live_options) names each live's state and keeps the lives of the state chosen.
        s.on("get_club_live", r -> {
            JSONArray lives = byClub(s.data("clubs").getJSONArray("lives"), r.get("club_id")), shown = new JSONArray();
            for (int i = 0; i < lives.length(); i++) {
                if (r.get("state").isEmpty() || r.get("state").equals(lives.getJSONObject(i).optString("state_id"))) {
                    shown.put(lives.getJSONObject(i));
                }
            }
            return page(r, shown).put("option_datas", s.data("clubs").getJSONArray("live_options"))
                    .put("state", new JSONObject().put("live_downtime", "Starts in live_start").put("state_now", "Live").put("state_af", "Ended"));
        });
        // The club's newest messages, newest first, paged by the last shown publish time (news_publish_time).
        s.on("get_club_msg_list", r -> {
            JSONArray found = new JSONArray();
            JSONArray all = byClub(s.data("clubs").getJSONArray("messages"), r.get("club_id"));
            int perPage = r.getInt("per_page") > 0 ? r.getInt("per_page") : 20;
            for (int i = 0; i < all.length() && found.length() < perPage; i++) {
                if (r.get("news_publish_time").isEmpty() || all.getJSONObject(i).getString("news_publish_time").compareTo(r.get("news_publish_time")) < 0) {
                    found.put(all.getJSONObject(i));
                }
            }
            return StandInServer.ok().put("datas", found).put("total_count", all.length()).put("adver", new JSONArray());
        });
        s.on("search_club_msg", r -> {
            JSONArray found = new JSONArray();
            JSONArray all = byClub(s.data("clubs").getJSONArray("messages"), r.get("club_id"));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("news_title").toLowerCase().contains(r.get("keyword").toLowerCase())) {
                    found.put(all.getJSONObject(i));
                }
            }
            return found.length() == 0 ? StandInServer.ok().put("datas", found).put("total_count", 0).put("msg", "No messages found") : page(r, found);
        });
        for (String module : new String[] {"mall", "video"}) {
            s.on("get_club_" + module, r -> {
                JSONArray rows = byClub(s.data("clubs").getJSONArray(module), r.get("club_id"));
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject g = new JSONObject(rows.getJSONObject(i).toString());
                    rows.put(i, g.put("name", java.util.Base64.getEncoder().encodeToString(g.getString("name").getBytes("UTF-8"))));
                }
                return page(r, rows).put("option_datas", new JSONArray());
            });
        }
        // A user's module settings on a club page (shown or hidden, rank), kept and given back by get_club_home.
        s.on("Set_club_sector", r -> {
            if (AccountHandlers.user(r) == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            SECTORS.put(AccountHandlers.user(r).uid + ":" + r.get("club_id") + ":" + r.get("sector_id"),
                    new JSONObject().put("is_show", r.getInt("is_show")).put("show_no", r.getInt("show_no")));
            return StandInServer.ok();
        });
        s.on("get_club_home", r -> {
            JSONObject club = find(s.data("clubs").getJSONArray("clubs"), "club_id", r.get("club_id"));
            if (club == null) {
                return StandInServer.fail(1, "no such club");
            }
            JSONObject detail = new JSONObject(club.toString()).put("is_subscribe", follows(r).contains("9:" + club.getString("club_id")) ? 1 : 0)
                    // The information page's names for the club's type, region and introduction; contact and phone show when the club has them.
                    .put("show_type", club.get("club_type")).put("area", club.get("club_area_province")).put("intro_fragment", club.get("club_introduce"))
                    .put("show_concat", club.getString("concat").isEmpty() ? 0 : 1).put("show_phone", club.getString("phone").isEmpty() ? 0 : 1)
                    // share_type 6: LinkRouter opens a shared club by it.
                    .put("share_type", "6");
            JSONArray projects = new JSONArray().put(new JSONObject().put("project_id", club.getString("project_id")).put("project_name", club.getString("project_name")));
            return StandInServer.ok().put("club_detail", detail).put("club_project", projects)
                    .put("member_join", s.data("clubs").getJSONArray("member_join")).put("sector_datas", sectors(r, s.data("clubs").getJSONArray("sector_datas"))).put("setting_name", "Arrange the page");
        });
    }

    /** Applications to join a club as a member or a student: the form's data, then the application kept in JOINS. */
    static void registerJoins(StandInServer s) {
        for (String kind : new String[] {"member", "student"}) {
            s.on("Can_join_club_" + kind, r -> {
                AccountHandlers.User u = AccountHandlers.user(r);
                // A club's invitation (MemberJoinClubInviteActivity) names no club: it is the invitation's.
                String invited = r.get("club_id").isEmpty() ? MallHandlers.invitedClub(s, r) : "";
                JSONObject club = find(s.data("clubs").getJSONArray("clubs"), "club_id", invited.isEmpty() ? r.get("club_id") : invited);
                if (u == null || club == null) {
                    return StandInServer.fail(1, u == null ? "Please log in first" : "no such club");
                }
                JSONArray joined = new JSONArray();
                for (JSONObject j : JOINS.getOrDefault(u.uid, List.of())) {
                    if (j.getString("club_id").equals(club.getString("club_id")) && j.getString("kind").equals(kind)) {
                        joined.put(j);
                    }
                }
                JSONObject reply = StandInServer.ok().put("joined", joined).put("lh_datas", new JSONArray())
                        .put("project_none_notify", "This club has no project to join").put("rule_name", "Membership rules")
                        .put("rule_url", "").put("invited", invited.isEmpty() ? new JSONObject() : new JSONObject().put("club_name", club.get("club_name"))
                                .put("project_id", club.get("project_id")).put("project_name", club.get("project_name"))).put("datas", new JSONObject().put("real_name", u.name).put("phone", u.mob));
                return r.getInt("get_project") == 1 ? reply.put("club_project", new JSONArray().put(new JSONObject()
                        .put("project_id", club.getString("project_id")).put("project_name", club.getString("project_name")))) : reply;
            });
            s.on("Apply_join_club_" + kind, r -> {
                AccountHandlers.User u = AccountHandlers.user(r);
                JSONObject club = find(s.data("clubs").getJSONArray("clubs"), "club_id", r.get("club_id"));
                if (u == null || club == null) {
                    return StandInServer.fail(1, u == null ? "Please log in first" : "no such club");
                }
                if (!club.getString("project_id").equals(r.get("project_id"))) {
                    return StandInServer.fail(1, "Choose a project of this club");
                }
                List<JSONObject> mine = JOINS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>());
                for (JSONObject j : mine) {
                    if (j.getString("club_id").equals(r.get("club_id")) && j.getString("project_id").equals(r.get("project_id"))
                            && j.getString("kind").equals(kind)) {
                        return StandInServer.fail(1, "You have applied to this club already");
                    }
                }
                String inviteId = kind.substring(0, 1).toUpperCase() + s.randomHex(8);
                mine.add(new JSONObject().put("kind", kind).put("club_id", r.get("club_id")).put("project_id", r.get("project_id"))
                        .put("state", 0).put("invite_id", inviteId).put("real_name", r.get("real_name")).put("phone", r.get("phone")));
                return StandInServer.ok().put("invite_id", inviteId).put("msg", "Application sent");
            });
        }
    }

    /**
     * Joining a club as a servant (coach, referee, volunteer) binds one of the user's servant identities to it
     * (MallHandlers.SERVANTS, kept by Servant_apply; servant_band_club binds); a type the user holds none of is
     * answered with band_notify.
     */
    static void registerServants(StandInServer s) {
        s.on("Can_join_club_servant", r -> {
            JSONObject club = find(s.data("clubs").getJSONArray("clubs"), "club_id", r.get("club_id"));
            if (AccountHandlers.user(r) == null || club == null) {
                return StandInServer.fail(1, club == null ? "no such club" : "Please log in first");
            }
            JSONArray types = new JSONArray();
            JSONArray all = s.data("servant_type").getJSONArray("datas");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                types.put(new JSONObject().put("id", t.get("base_code_id")).put("name", t.get("card_NAME")).put("if_project", t.get("if_project")));
            }
            return StandInServer.ok().put("type_datas", types).put("datas", MallHandlers.servantItems(r, r.get("club_id"))).put("rule_name", "Servant rules").put("rule_url", "")
                    .put("band_notify", "Register as this kind of servant first").put("project_none_notify", "This club has no project")
                    .put("project_datas", new JSONArray().put(new JSONObject().put("id", club.get("project_id")).put("name", club.get("project_name"))));
        });
        // A servant's binding to a club, by the invite_id that servant_band_club gave ("S" servant id "-" club id).
        s.on("Servant_band_club_detail", r -> {
            String[] ids = r.get("id").startsWith("S") ? r.get("id").substring(1).split("-", 2) : new String[0];
            JSONObject servant = ids.length < 2 ? null : MallHandlers.servant(r, "id", ids[0]);
            JSONObject club = ids.length < 2 ? null : find(s.data("clubs").getJSONArray("clubs"), "club_id", ids[1]);
            JSONArray clubs = servant == null ? null : servant.optJSONArray("clubs");
            if (club == null || clubs == null || !clubs.toString().contains("\"" + ids[1] + "\"")) {
                return StandInServer.fail(1, "No such binding");
            }
            boolean withdrawn = withdrawn(servant, ids[1]);
            return StandInServer.ok().put("datas", new JSONObject().put("id", r.get("id")).put("name", servant.get("apply_name")).put("sname", servant.get("show_name"))
                    .put("club_id", club.get("club_id")).put("club_name", club.get("club_name")).put("club_logo", club.get("club_logo")).put("club_type", club.get("club_type"))
                    .put("content", (withdrawn ? "You withdrew your application to join as " : "Waiting for the club to accept you as ") + servant.getString("show_name"))
                    .put("unband_autotime", "").put("control", withdrawn ? new JSONObject().put("2", "Delete") : new JSONObject().put("1", "Withdraw application")));
        });
        // The binding's controls: 1 withdraws the application to the club, 2 deletes a withdrawn one (the detail then closes).
        s.on("Servant_band_club_control", r -> {
            String[] ids = r.get("invite_id").startsWith("S") ? r.get("invite_id").substring(1).split("-", 2) : new String[0];
            JSONObject servant = ids.length < 2 ? null : MallHandlers.servant(r, "id", ids[0]);
            JSONArray clubs = servant == null ? new JSONArray() : servant.optJSONArray("clubs");
            int at = clubs == null ? -1 : indexOf(clubs, ids[1]);
            if (at < 0 || r.getInt("control") != (withdrawn(servant, ids[1]) ? 2 : 1)) {
                return StandInServer.fail(1, at < 0 ? "No such binding" : "This binding cannot do that now");
            }
            if (r.getInt("control") == 2) {
                clubs.remove(at);
                servant.getJSONArray("withdrawn").remove(indexOf(servant.getJSONArray("withdrawn"), ids[1]));
                return StandInServer.ok().put("msg", "Deleted");
            }
            servant.put("withdrawn", (servant.optJSONArray("withdrawn") == null ? new JSONArray() : servant.getJSONArray("withdrawn")).put(ids[1]));
            return StandInServer.ok().put("msg", "Application withdrawn");
        });
        // The bound-clubs tab of menu 34: each club a servant identity of the user is bound to, by the same id as the detail.
        s.on("Servant_band_club_list", r -> {
            JSONArray bands = new JSONArray();
            AccountHandlers.User user = AccountHandlers.user(r);
            for (JSONObject servant : user == null ? List.<JSONObject>of() : MallHandlers.SERVANTS.getOrDefault(user.uid, List.of())) {
                JSONArray clubs = servant.optJSONArray("clubs");
                for (int i = 0; clubs != null && i < clubs.length(); i++) {
                    JSONObject club = find(s.data("clubs").getJSONArray("clubs"), "club_id", clubs.getString(i));
                    bands.put(new JSONObject().put("id", "S" + servant.getString("id") + "-" + clubs.getString(i)).put("name", servant.get("apply_name"))
                            .put("sname", servant.get("show_name")).put("club_name", club.get("club_name")).put("club_logo", club.get("club_logo"))
                            .put("club_type", club.get("club_type")).put("state_name", withdrawn(servant, clubs.getString(i)) ? "Withdrawn" : "Waiting for the club")
                            .put("control_name", "").put("unband_autotime", ""));
                }
            }
            return page(r, bands).put("option_datas", new JSONArray()).put("msg", bands.length() == 0 ? "No club bound yet" : "ok");
        });
    }

    /** Whether the servant withdrew its application to the club (Servant_band_club_control 1). */
    private static boolean withdrawn(JSONObject servant, String clubId) throws Exception {
        return servant.optJSONArray("withdrawn") != null && indexOf(servant.getJSONArray("withdrawn"), clubId) >= 0;
    }

    private static int indexOf(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Course enrolments (Buy_course): a free course's is settled at once, a paid one's waits for the pay screen. */
    static void registerCourses(StandInServer s) {
        s.on("Buy_course", r -> {
            JSONObject course = find(s.data("courses").getJSONArray("courses"), "id", r.get("course_id"));
            AccountHandlers.User u = AccountHandlers.user(r);
            if (u == null || course == null) {
                return StandInServer.fail(1, u == null ? "Please log in first" : "no such course");
            }
            if (enrolled(r, u, course.getString("id")).length() > 0) {
                return StandInServer.fail(1, "You have already enrolled on this course");
            }
            boolean paid = Double.parseDouble(course.getString("fee")) > 0;
            String orderNum = "CO" + System.nanoTime();
            java.text.SimpleDateFormat payBy = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            payBy.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai")); // as the app reads times
            JSONObject e = new JSONObject().put("sign_id", orderNum.substring(2)).put("order_num", orderNum).put("course_id", course.get("id"))
                    .put("course_title", course.get("name")).put("course_logo", course.get("logo")).put("course_money", course.get("fee"))
                    .put("club_id", course.get("club_id")).put("club_name", course.get("club_name")).put("show_fee", course.get("fee")).put("settled", !paid).put("cancelled", false).put("pay_by", payBy.format(new java.util.Date(System.currentTimeMillis() + 1800000)));
            ENROLMENTS.computeIfAbsent(u.uid, k -> new CopyOnWriteArrayList<>()).add(e);
            return StandInServer.ok().put("msg", paid ? "Order placed" : "Enrolled").put("sign_id", e.get("sign_id")).put("order_type", COURSE_ORDER_TYPE)
                    .put("pay_order_num", paid ? orderNum : "").put("enter_order_num", orderNum);
        });
        // My courses by state tab: 0 all, 1 to pay, 2 enrolled, 3 cancelled.
        s.on("user_course_list", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject e : enrolments(r)) {
                JSONObject row = enrolmentRow(e);
                if ((r.get("state").isEmpty() || r.get("state").equals("0") || r.get("state").equals(row.getString("order_state")))
                        && e.getString("course_title").toLowerCase().contains(r.get("keyword").toLowerCase())) {
                    rows.put(row);
                }
            }
            JSONObject reply = page(r, rows).put("order_type", COURSE_ORDER_TYPE).put("cancel_state", "Cancelled").put("over_state", "Ended");
            return r.getInt("get_state") == 0 ? reply : reply.put("state_datas", new JSONArray().put(state("0", "All")).put(state("1", "To pay"))
                    .put(state("2", "Enrolled")).put(state("3", "Cancelled")));
        });
        s.on("User_course_detail", r -> {
            for (JSONObject e : enrolments(r)) {
                if (e.getString("sign_id").equals(r.get("sign_id"))) {
                    JSONObject row = enrolmentRow(e);
                    return StandInServer.ok().put("datas", row.put("course_mone", e.get("course_money")).put("cancel_state", "Cancelled").put("over_state", "Ended")
                            .put("control", e.getBoolean("cancelled") ? "3" : e.getBoolean("settled") ? "" : "1,2"));
                }
            }
            return StandInServer.fail(1, "no such enrolment");
        });
        // Type 1 cancels an unpaid enrolment, type 2 deletes a cancelled one.
        s.on("User_mall_control", r -> {
            for (JSONObject e : enrolments(r)) {
                if (e.getString("sign_id").equals(r.get("sign_id")) && !e.getBoolean("settled")) {
                    if (r.getInt("type") == 2 && e.getBoolean("cancelled")) {
                        enrolments(r).remove(e);
                    }
                    return StandInServer.ok().put("msg", "Done").put("datas", e.put("cancelled", true));
                }
            }
            return StandInServer.fail(1, "This order can't be changed");
        });
        // A course's videos: the list for anyone, a video itself only for those enrolled.
        s.on("get_course_content", r -> {
            JSONObject course = find(s.data("courses").getJSONArray("courses"), "id", r.get("course_id"));
            return course == null ? StandInServer.fail(1, "no such course") : page(r, course.optJSONArray("videos") == null ? new JSONArray() : course.getJSONArray("videos"))
                    .put("is_sign", enrolled(r, AccountHandlers.user(r), course.getString("id")).length()).put("sign_notify", "Enrol to watch the videos");
        });
        for (String method : new String[] {"Get_course_video", "Get_course_video_list"}) {
            s.on(method, r -> {
                JSONArray courses = s.data("courses").getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject course = courses.getJSONObject(i);
                    JSONArray videos = course.optJSONArray("videos") == null ? new JSONArray() : course.getJSONArray("videos");
                    JSONObject video = find(videos, "id", r.get("course_video_id"));
                    if (course.getString("id").equals(r.get("course_id")) || video != null) {
                        if (enrolled(r, AccountHandlers.user(r), course.getString("id")).length() == 0) {
                            return StandInServer.fail(1, "Enrol on the course to watch its videos");
                        }
                        JSONObject reply = page(r, videos);
                        return reply.put("video_datas", reply.get("datas")).put("datas", video == null ? new JSONObject() : new JSONObject(video.toString())
                                .put("course_id", course.get("id")).put("course_title", course.get("name")).put("share_type_id", "4").put("share_content", course.get("course_intro")));
                    }
                }
                return StandInServer.fail(1, "no such video");
            });
        }
    }

    static List<JSONObject> enrolments(StandInServer.Request r) {
        return ENROLMENTS.computeIfAbsent(r.session == null ? 0 : r.session.userId, k -> new CopyOnWriteArrayList<>());
    }

    /** The settled enrolments on the course: the user's, or everyone's when user is null. */
    static JSONArray enrolled(StandInServer.Request r, AccountHandlers.User user, String courseId) throws Exception {
        JSONArray found = new JSONArray();
        for (Map.Entry<Integer, List<JSONObject>> mine : ENROLMENTS.entrySet()) {
            for (JSONObject e : mine.getValue()) {
                if ((user == null || user.uid == mine.getKey()) && e.getString("course_id").equals(courseId) && e.getBoolean("settled")) {
                    found.put(e);
                }
            }
        }
        return found;
    }

    /** An enrolment as my courses show it: order state 1 to pay (within 30 minutes), 2 enrolled, 3 cancelled. */
    static JSONObject enrolmentRow(JSONObject e) throws Exception {
        int state = e.getBoolean("cancelled") ? 3 : e.getBoolean("settled") ? 2 : 1;
        return new JSONObject(e.toString()).put("order_state", state).put("order_state_name", new String[] {"", "To pay", "Enrolled", "Cancelled"}[state])
                .put("sign_show", state == 2 ? 1 : 0).put("pay_show", state == 1 ? 1 : 0).put("order_type", COURSE_ORDER_TYPE).put("servic_time_star", "").put("servic_time_end", "")
                .put("effective_time", e.getString("pay_by"));
    }

    /** The enrolment with the order number as the pay actions and the order list and detail read an order (PersonalHandlers.payable,
     *  all_order_list, all_order_detail): its fee, its state as the order list numbers them (1 to pay, 4 finished: enrolled, 5 cancelled), Pay (control 2) while to pay; null if none. */
    static JSONObject courseOrder(String orderNum) throws Exception {
        for (Map.Entry<Integer, List<JSONObject>> mine : ENROLMENTS.entrySet()) {
            for (JSONObject e : mine.getValue()) {
                if (e.getString("order_num").equals(orderNum)) {
                    JSONObject row = enrolmentRow(e);
                    return row.put("buy_amount", e.get("course_money")).put("state_name", row.get("order_state_name")).put("uid", mine.getKey()).put("id", orderNum)
                            .put("order_state", new int[] {0, 1, 4, 5}[row.getInt("order_state")]).put("order_type_name", "Course").put("product_title", e.get("course_title"))
                            .put("product_logo", e.get("course_logo")).put("product_price", e.get("course_money")).put("count", 1).put("show_fee", "Total " + e.get("course_money"))
                            .put("order_detail", "Order number: " + orderNum).put("control", row.getInt("order_state") == 1 ? "2" : "");
                }
            }
        }
        return null;
    }

    static JSONObject state(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name);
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

    /** The club page's modules with the user's own settings (Set_club_sector) laid over them. */
    static JSONArray sectors(StandInServer.Request r, JSONArray all) throws Exception {
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject sector = new JSONObject(all.getJSONObject(i).toString());
            JSONObject set = SECTORS.get((r.session == null ? 0 : r.session.userId) + ":" + r.get("club_id") + ":" + sector.getString("id"));
            mine.put(set == null ? sector : sector.put("is_show", set.get("is_show")).put("show_no", set.get("show_no")));
        }
        return mine;
    }

    /** The entries of the array that belong to the club. */
    static JSONArray byClub(JSONArray array, String clubId) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString("club_id").equals(clubId)) {
                found.put(array.getJSONObject(i));
            }
        }
        return found;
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
