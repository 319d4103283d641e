// Stand-in server handlers for chat, friends, groups, moods and the social pages: friend applications and
// replies, the friend list and profiles, groups, their members and administration, one-to-one, group
// and customer-service chat messages (posted to the im/ address and published to the receiver's MQTT
// topic on the local broker, as the app's app/connection reads them, or kept for a receiver who holds no session until the
// app fetches them after its log-in's sync, with recall, delete, read and clear),
// moods with likes, comments (their authors told over MQTT) and replies, covers, timelines and who sees them (set_friend_mood, each
// mood's range, friend labels), group nicknames,
// page comments with their praise and deletion, reports with withdrawal and appeal, subscriptions, realtime news, praise,
// and plain stand-ins for the AI chat proxy (no model runs) and chat translation (no engine runs). All kept in memory; fixed
// lists come from data/*.json.
package stub.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialHandlers {
    /** A friend application: from applies to to; state 0 pending, 1 accepted, 2 refused. */
    public static class Apply {
        public int id;
        public int from;
        public int to;
        public String msg;
        public int state;
        public String time;
        /** Users who deleted it from their own list (Del_add_friend_msg). */
        public final Set<Integer> deletedBy = ConcurrentHashMap.newKeySet();
    }

    public static class Crowd {
        public int id;
        public String name;
        public int creator;
        public String time;
        /** Member uid to admin level (2 creator, 0 member). */
        public final Map<Integer, Integer> members = new ConcurrentHashMap<>();
        /** Users who asked to join, with their message, waiting for the creator. */
        public final Map<Integer, String> applicants = new ConcurrentHashMap<>();
        /** Each application's id (audit_join_crowd_apply) to the applicant's uid. */
        public final Map<Integer, Integer> applyIds = new ConcurrentHashMap<>();
        /** Members who turned do-not-disturb on (Set_crowd_disturb), with its value. */
        public final Map<Integer, Integer> disturb = new ConcurrentHashMap<>();
        /** Members' nicknames in this group (set_crowd_member_name). */
        public final Map<Integer, String> nicknames = new ConcurrentHashMap<>();
        /** The group's chat key, answered to its members alone (get_crowd_info): the app takes a group with a key as one it is in. */
        public final String key = UUID.randomUUID().toString().replace("-", "");
    }

    public static class Message {
        public long id;
        public int from;
        public int to;
        public int group;
        public int type;
        public String content;
        public String time;
        /** A voice message's seconds (s_len). */
        public int seconds;
        /** Receivers who held no session when it was sent and have not fetched it (Get_offline_messages_by_count, Get_offline_msg_by_crowd_id). */
        public final Set<Integer> waiting = ConcurrentHashMap.newKeySet();
        /** Set when the receiver's app reports it read (Readed_single_message). */
        public boolean read;
        /** Set when the sender recalls it (recall_im_msg). */
        public boolean recalled;
        /** Users who deleted it from their own history (Delete_im_message). */
        public final Set<Integer> deletedBy = ConcurrentHashMap.newKeySet();
    }

    public static class Mood {
        public int id;
        public int gfid;
        public String content;
        public String address;
        public String media;
        public int pubType;
        public String time;
        /** Who sees it: 0 all, 2 only its author, 3 only showFriends, 4 all but showFriends (is_show, SetShowOrNot). */
        public int show;
        public final Set<Integer> showFriends = ConcurrentHashMap.newKeySet();
        /** uid to mType (1 liked). */
        public final Map<Integer, Integer> likes = new ConcurrentHashMap<>();
        public final List<JSONObject> comments = new CopyOnWriteArrayList<>();
    }

    /** The reply of an accepted application, which the accepting app puts as the new chat's first row. */
    private static final String ACCEPTED = "I accepted your friend request. Let's chat!";
    /** Each user's friends: uid to (friend uid to memo name). */
    public static final Map<Integer, Map<Integer, String>> FRIENDS = new ConcurrentHashMap<>();
    /** Each friendship's chat key ("low uid-high uid"): the app chats only with friends that have one. */
    public static final Map<String, String> FRIEND_KEYS = new ConcurrentHashMap<>();
    public static final List<Apply> APPLIES = new CopyOnWriteArrayList<>();
    public static final Map<Integer, Crowd> CROWDS = new ConcurrentHashMap<>();
    public static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();
    /** Notices kept for receivers who held no session when they were sent (sendNotice), answered once in their next sync. */
    public static final Map<Integer, List<JSONObject>> WAITING = new ConcurrentHashMap<>();
    public static final List<Mood> MOODS = new CopyOnWriteArrayList<>();
    /** Comments on news, events, courses and games: "type/news_id" to the comments, oldest first. */
    public static final Map<String, List<JSONObject>> COMMENTS = new ConcurrentHashMap<>();
    /** Who praised each of those comments: comment id to the praisers' gfids. */
    public static final Map<String, Set<Integer>> COMMENT_PRAISES = new ConcurrentHashMap<>();
    /** Reports as the app sends them (io_report Apply_report), with the reporter's uid as reporter_gfid. */
    public static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();
    /** Customer-service consultations (io_customer_service): cs_id to {gfid, club_id, project_id, is_solve, achievemen_mark}. */
    public static final Map<String, JSONObject> CONSULTATIONS = new ConcurrentHashMap<>();
    /** Each user's Subscriptions-tab sector settings (set_subscribe_sector_list): uid to sector id to {is_show, show_no}. */
    public static final Map<Integer, Map<String, JSONObject>> SUBSCRIBE_SECTORS = new ConcurrentHashMap<>();
    /** Praise (Set_praise): "sector_id:news_id" to the users who praised it. */
    public static final Map<String, Set<Integer>> PRAISES = new ConcurrentHashMap<>();
    /** Profile fields that users set on their own profile page (change_gfinfor): uid to field to value. */
    public static final Map<Integer, Map<String, String>> PROFILES = new ConcurrentHashMap<>();
    /** Mood visibility a user set for a friend (set_friend_mood): "uid>friend uid" to {show_mine, look_his}; 1 lets the moods through. */
    public static final Map<String, int[]> MOOD_SETTINGS = new ConcurrentHashMap<>();
    /** Each user's mood cover picture (Edit_mood_bg), as the file server named it. */
    public static final Map<Integer, String> MOOD_COVERS = new ConcurrentHashMap<>();
    /** Each user's friend labels, who may see a mood (SetGroupAuthority): uid to group_id to {group_name, gfids}. */
    public static final Map<Integer, Map<String, JSONObject>> LABELS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    /** Message ids of one width (ten digits): the app keeps them as text and orders a chat's messages of one second by them. */
    private static final AtomicLong NEXT_MESSAGE = new AtomicLong(1_000_000_000L);
    private static BlockingConnection broker;

    private SocialHandlers() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Lists the request's comment (Base64 content) under the mood, a reply to replyId (0: none); its new id. */
    private static int addComment(Mood m, AccountHandlers.User me, int replyId, StandInServer.Request r) throws Exception {
        int id = NEXT_ID.incrementAndGet();
        m.comments.add(new JSONObject().put("comment_id", id).put("comment_gfid", me.uid).put("GF_NAME", me.name)
                .put("reply_id", replyId).put("content", base64Text(r.get("content"))));
        return id;
    }

    static Map<Integer, String> friends(int uid) {
        return FRIENDS.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    static String friendKey(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    static int[] moodSettings(int uid, int friend) {
        return MOOD_SETTINGS.getOrDefault(uid + ">" + friend, new int[] {1, 1});
    }

    /** The mood settings between me and a friend as the friend list and profile read them; can_see is the friend's show_mine for me. */
    static JSONObject withMoods(JSONObject user, int me, int friend) throws Exception {
        return user.put("show_mine", moodSettings(me, friend)[0]).put("look_his", moodSettings(me, friend)[1])
                .put("can_see", moodSettings(friend, me)[0]);
    }

    /** A user as the friend list and profile read one; key is the friendship's chat key ("" for none). */
    static JSONObject userJson(AccountHandlers.User u, String memo, String key) throws Exception {
        return new JSONObject().put("gfid", u.uid).put("gf_name", u.name).put("gf_account", u.account)
                .put("gf_memo_name", memo).put("grqm", "").put("gf_icon", "").put("version", 1).put("aes_key", key)
                .put("look_his", 0).put("show_mine", 0).put("can_see", 0).put("sex", "0").put("passed", u.passed);
    }

    /** The profile's Moods and Short videos rows: the pictures of the user's moods that the viewer sees and the user's sent short videos, newest first. */
    static JSONObject withPics(JSONObject datas, StandInServer.Request r, int uid, int viewer) throws Exception {
        List<String> moodPics = new ArrayList<>();
        List<String> videoPics = new ArrayList<>();
        for (int i = MOODS.size() - 1; i >= 0; i--) {
            for (String pic : MOODS.get(i).gfid == uid && seenBy(MOODS.get(i), viewer) && MOODS.get(i).media != null ? MOODS.get(i).media.split("\\|") : new String[0]) {
                if (!pic.isBlank()) {
                    moodPics.add(pic);
                }
            }
        }
        for (int i = MediaHandlers.SHORTS.size() - 1; i >= 0; i--) {
            JSONObject v = MediaHandlers.SHORTS.get(i);
            if (v.optInt("gfid") == uid && v.getInt("state") != 0) {
                videoPics.add(v.optString("video_logo").isEmpty() ? v.getString("video_url") : v.getString("video_logo"));
            }
        }
        return datas.put("mood_pic", String.join(",", moodPics)).put("video_pic", String.join(",", videoPics));
    }

    static void register(StandInServer s) {
        registerComments(s);
        registerReports(s);
        s.on("get_friends", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = new JSONArray();
            for (Map.Entry<Integer, String> f : friends(me.uid).entrySet()) {
                datas.put(withMoods(userJson(AccountHandlers.USERS.get(f.getKey()), f.getValue(), FRIEND_KEYS.getOrDefault(friendKey(me.uid, f.getKey()), "")), me.uid, f.getKey()));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("get_user_info", r -> {
            AccountHandlers.User u = AccountHandlers.USERS.get(r.getInt("gfid"));
            AccountHandlers.User me = AccountHandlers.user(r);
            if (u == null) {
                return StandInServer.fail(1, "no such user");
            }
            String memo = me == null ? "" : friends(me.uid).getOrDefault(u.uid, "");
            String key = me == null ? "" : FRIEND_KEYS.getOrDefault(friendKey(me.uid, u.uid), "");
            // isshow: the user viewed shows the viewer their moods (that user's show_mine for the viewer).
            return StandInServer.ok().put("datas", withPics(withMoods(userJson(u, memo, key), me == null ? 0 : me.uid, u.uid), r, u.uid, me == null ? 0 : me.uid)
                    .put("isshow", me == null ? 0 : moodSettings(u.uid, me.uid)[0]));
        });
        s.on("search_user", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            String keyword = r.get("keyword").trim();
            JSONArray datas = new JSONArray();
            for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
                boolean match = String.valueOf(u.account).equals(keyword) || u.mob.equals(keyword)
                        || (!keyword.isEmpty() && u.name.contains(keyword));
                if (match && (me == null || u.uid != me.uid)) {
                    datas.put(userJson(u, "", "").put("user_state", 0).put("user_state_notice", ""));
                }
            }
            return StandInServer.ok().put("datas", datas).put("total_count", datas.length());
        });
        s.on("add_friend_apply", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            AccountHandlers.User to = AccountHandlers.USERS.get(r.getInt("gfid"));
            if (me == null || to == null || to.uid == me.uid) {
                return StandInServer.fail(1, "no such user");
            }
            if (friends(me.uid).containsKey(to.uid)) {
                return StandInServer.fail(1, "already friends");
            }
            for (Apply a : APPLIES) {
                // The other side has applied already: this application is the reply.
                if (a.from == to.uid && a.to == me.uid && a.state == 0) {
                    accept(a);
                    return StandInServer.ok().put("msg", "You are now friends").put("reply_id", String.valueOf(a.id)).put("reply_time", now()).put("reply_str", ACCEPTED);
                }
            }
            Apply a = new Apply();
            a.id = NEXT_ID.incrementAndGet();
            a.from = me.uid;
            a.to = to.uid;
            a.msg = r.get("ask_msg");
            a.time = now();
            APPLIES.add(a);
            return StandInServer.ok().put("msg", "Friend request sent").put("apply_id", String.valueOf(a.id)).put("apply_time", a.time);
        });
        s.on("get_add_friend", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = new JSONArray();
            for (Apply a : APPLIES) {
                if ((a.from == me.uid || a.to == me.uid) && !a.deletedBy.contains(me.uid)) {
                    AccountHandlers.User from = AccountHandlers.USERS.get(a.from);
                    AccountHandlers.User to = AccountHandlers.USERS.get(a.to);
                    datas.put(new JSONObject().put("id", String.valueOf(a.id)).put("apply_msg", a.msg).put("apply_state", a.state)
                            .put("apply_time", a.time).put("invalid_time", "")
                            .put("apply_gfid", from.uid).put("apply_account", from.account).put("apply_name", from.name).put("apply_icon", "")
                            .put("to_gfid", to.uid).put("to_account", to.account).put("to_name", to.name).put("to_icon", ""));
                }
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("reply_add_friend", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            for (Apply a : APPLIES) {
                if (String.valueOf(a.id).equals(r.get("id")) && me != null && a.to == me.uid) {
                    if (a.state != 0) {
                        return StandInServer.fail(1, "already answered");
                    }
                    if (r.getInt("reply") == 1) {
                        accept(a);
                    } else {
                        a.state = 2;
                    }
                    return StandInServer.ok().put("msg", a.state == 1 ? "Friend request accepted" : "Friend request declined")
                            .put("reply_time", now()).put("reply_str", a.state == 1 ? ACCEPTED : "refused");
                }
            }
            return StandInServer.fail(1, "no such application");
        });
        s.on("Del_add_friend_msg", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            for (Apply a : APPLIES) {
                if (String.valueOf(a.id).equals(r.get("id")) && me != null && (a.from == me.uid || a.to == me.uid)) {
                    a.deletedBy.add(me.uid);
                    return StandInServer.ok().put("msg", "Deleted");
                }
            }
            return StandInServer.fail(1, "no such application");
        });
        s.on("del_friend", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || friends(me.uid).remove(r.getInt("gfid")) == null) {
                return StandInServer.fail(1, "not a friend");
            }
            friends(r.getInt("gfid")).remove(me.uid);
            FRIEND_KEYS.remove(friendKey(me.uid, r.getInt("gfid")));
            return StandInServer.ok().put("msg", "Friend removed");
        });
        s.on("Set_friend_memo_info", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || !friends(me.uid).containsKey(r.getInt("gfid"))) {
                return StandInServer.fail(1, "not a friend");
            }
            friends(me.uid).put(r.getInt("gfid"), r.get("gf_memo_name"));
            return StandInServer.ok().put("msg", "Note saved");
        });
        s.on("set_friend_mood", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || !friends(me.uid).containsKey(r.getInt("gfid"))) {
                return StandInServer.fail(1, "not a friend");
            }
            // -1 leaves that setting as it was.
            int[] was = moodSettings(me.uid, r.getInt("gfid"));
            int show = r.getInt("is_show");
            int look = r.getInt("is_look");
            MOOD_SETTINGS.put(me.uid + ">" + r.getInt("gfid"), new int[] {show == -1 ? was[0] : show, look == -1 ? was[1] : look});
            return StandInServer.ok().put("msg", "Saved");
        });
        s.on("create_crowd", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || r.get("crowd_name").trim().isEmpty()) {
                return StandInServer.fail(1, me == null ? "not logged in" : "a group needs a name");
            }
            Crowd c = new Crowd();
            c.id = NEXT_ID.incrementAndGet();
            c.name = r.get("crowd_name").trim();
            c.creator = me.uid;
            c.time = now();
            c.members.put(me.uid, 2);
            CROWDS.put(c.id, c);
            return StandInServer.ok().put("msg", "Group created").put("crowd_id", c.id).put("crowd_num", String.valueOf(c.id)).put("aes_key", "");
        });
        s.on("Get_crowd", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            JSONArray datas = new JSONArray();
            for (Crowd c : CROWDS.values()) {
                if (me != null && c.members.containsKey(me.uid)) {
                    datas.put(crowdJson(c));
                }
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("search_crowd", r -> {
            String keyword = r.get("keyword").trim();
            JSONArray datas = new JSONArray();
            for (Crowd c : CROWDS.values()) {
                if (!keyword.isEmpty() && (c.name.contains(keyword) || String.valueOf(c.id).equals(keyword))) {
                    datas.put(crowdJson(c));
                }
            }
            return StandInServer.ok().put("datas", datas).put("total_count", datas.length());
        });
        s.on("apply_join_crowd", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (me == null || c == null) {
                return StandInServer.fail(1, "no such group");
            }
            if (c.members.containsKey(me.uid)) {
                return StandInServer.fail(1, "already a member");
            }
            c.applicants.put(me.uid, r.get("ask_msg"));
            int applyId = NEXT_ID.incrementAndGet();
            c.applyIds.put(applyId, me.uid);
            // The creator's notice (type 337), as app/message/MessageDispatcher reads it: Base64 of its JSON, naming its section (ImServerApi).
            notice(s, 337, me, AccountHandlers.USERS.get(c.creator), new JSONObject().put("id", String.valueOf(applyId)).put("crowd_id", String.valueOf(c.id))
                    .put("crowd_name", c.name).put("ask_msg", r.get("ask_msg")).put("title", "Join request").put("content", me.name + " asks to join " + c.name)
                    .put("section_code", "A02").put("section_name", "Group notices"));
            return StandInServer.ok().put("msg", "Application sent").put("apply_id", String.valueOf(applyId));
        });
        s.on("get_crowd_info", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            return c == null ? StandInServer.fail(1, "no such group") : StandInServer.ok().put("datas", crowdJson(c)
                    .put("crowd_member_num", c.members.size()).put("CREATE_GF_NAME", AccountHandlers.USERS.get(c.creator).name)
                    .put("crowd_member_memo", r.session == null ? "" : c.nicknames.getOrDefault(r.session.userId, "")).put("crowd_dont_disturb", r.session == null ? 0 : c.disturb.getOrDefault(r.session.userId, 0))
                    .put("aes_key", r.session != null && c.members.containsKey(r.session.userId) ? c.key : ""));
        });
        s.on("crowd_member", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null) {
                return StandInServer.fail(1, "no such group");
            }
            JSONArray datas = new JSONArray();
            for (Map.Entry<Integer, Integer> m : c.members.entrySet()) {
                AccountHandlers.User u = AccountHandlers.USERS.get(m.getKey());
                datas.put(new JSONObject().put("id", u.uid).put("gfid", u.uid).put("gf_account", u.account)
                        .put("crowd_member_admin", m.getValue()).put("gf_name", c.nicknames.getOrDefault(u.uid, u.name)).put("gf_icon", ""));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("set_crowd_member_name", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || !c.members.containsKey(r.session.userId) || r.get("member_name").trim().isEmpty()) {
                return StandInServer.fail(1, c == null || r.session == null ? "not a member" : "a nickname is needed");
            }
            c.nicknames.put(r.session.userId, r.get("member_name").trim());
            return StandInServer.ok().put("msg", "Saved");
        });
        registerCrowdAdmin(s);
        registerLabels(s);
        registerProfile(s);
        registerCustomerService(s);
        registerSubscriptions(s);
        registerNews(s);
        registerAi(s);
        // Chat messages: the app posts them to im/ (app/message/MqttSendQueue).
        s.on("im/", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in").put("messageType", "not logged in");
            }
            if (r.getInt("s_g") >= 20) {
                return MediaHandlers.roomMessage(s, r, me); // live room chat
            }
            Message m = new Message();
            m.id = NEXT_MESSAGE.incrementAndGet();
            m.from = me.uid;
            m.to = r.getInt("r_gfid");
            m.group = r.getInt("s_g");
            m.type = r.getInt("m_type");
            m.content = r.get("content");
            m.time = now();
            m.seconds = r.getInt("s_len");
            Crowd c = CROWDS.get(m.to);
            JSONObject cs = CONSULTATIONS.get(r.get("service_id"));
            if (m.group == 5 ? cs == null || cs.getInt("gfid") != me.uid || cs.getInt("club_id") != m.to
                    : m.group == 0 ? !AccountHandlers.USERS.containsKey(m.to) : c == null || !c.members.containsKey(me.uid)) {
                return StandInServer.fail(1, "no such receiver").put("messageType", "no such receiver");
            }
            MESSAGES.add(m);
            if (m.group == 5) {
                // The service desk reads consultations on its own side; nothing is published.
                return StandInServer.ok().put("id", String.valueOf(m.id)).put("s_Time", m.time).put("url", "");
            }
            // A receiver who holds no session gets it at the next log-in's sync, as notices (sendNotice).
            for (int uid : m.group == 0 ? Set.of(m.to) : c.members.keySet()) {
                if (uid != me.uid && !s.hasSession(uid)) {
                    m.waiting.add(uid);
                }
            }
            AccountHandlers.User to = AccountHandlers.USERS.get(m.to);
            byte[] packet = packet(m, me, to == null ? 0 : to.account, r.getInt("s_len"), r.getInt("device"));
            if (m.group != 0 || m.waiting.isEmpty()) {
                publish((m.group == 0 ? "S" : "SQ") + m.to, packet);
            }
            return StandInServer.ok().put("id", String.valueOf(m.id)).put("s_Time", m.time).put("url", "");
        });
        // The log-in's sync names the chats with messages waiting (waitingChats); the app fetches each chat's, given once.
        s.on("Get_offline_messages_by_count", r -> StandInServer.ok().put("datas", fetchWaiting(r, 0, r.getInt("s_gfid"), r.getInt("fetch_count"))));
        s.on("Get_offline_msg_by_crowd_id", r -> StandInServer.ok().put("datas", fetchWaiting(r, 1, r.getInt("CROWD_ID"), r.getInt("per_page"))));
        s.on("Readed_single_message", r -> {
            for (Message m : MESSAGES) {
                if (String.valueOf(m.id).equals(r.get("msg_id")) && r.session != null && m.to == r.session.userId) {
                    m.read = true;
                }
            }
            return StandInServer.ok();
        });
        // A chat opened (Readed_im_message) or cleared (Clear_im_message): s_g 0 a friend's chat, else a group's.
        s.on("Readed_im_message", r -> {
            for (Message m : chat(r)) {
                m.read |= m.to == r.session.userId;
            }
            return StandInServer.ok();
        });
        s.on("Clear_im_message", r -> {
            for (Message m : chat(r)) {
                m.deletedBy.add(r.session.userId);
            }
            return StandInServer.ok().put("msg", "Cleared");
        });
        s.on("recall_im_msg", r -> {
            Message m = message(r.get("message_id"));
            if (m == null || r.session == null || m.from != r.session.userId || m.to != r.getInt("r_gfid")) {
                return StandInServer.fail(1, "no such message of yours");
            }
            m.recalled = true;
            return StandInServer.ok().put("msg", "Recalled");
        });
        s.on("Delete_im_message", r -> {
            Message m = message(r.get("msg_id"));
            if (m == null || r.session == null || (m.from != r.session.userId && m.to != r.session.userId)) {
                return StandInServer.fail(1, "no such message");
            }
            m.deletedBy.add(r.session.userId);
            return StandInServer.ok();
        });
        s.on("Publish_ddq_message", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            Mood m = new Mood();
            m.id = NEXT_ID.incrementAndGet();
            m.gfid = me.uid;
            m.content = base64Text(r.get("content"));
            m.address = base64Text(r.get("address"));
            m.media = r.get("media_url");
            m.pubType = r.getInt("pubType");
            m.show = r.getInt("is_show");
            for (String f : r.get("show_friends").split(",")) {
                if (!f.isBlank()) {
                    m.showFriends.add(Integer.parseInt(f.trim()));
                }
            }
            m.time = now();
            MOODS.add(m);
            return StandInServer.ok().put("msg", "Published").put("id", m.id).put("add_time", m.time);
        });
        s.on("Get_ddq_message", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            // Newest first, the moods I see; with an id, the page older than it.
            List<Mood> seen = new ArrayList<>();
            for (Mood m : MOODS) {
                if (seenBy(m, me.uid) && (r.getInt("id") == 0 || m.id < r.getInt("id"))) {
                    seen.add(0, m);
                }
            }
            JSONArray datas = new JSONArray();
            for (Mood m : seen.subList(0, Math.min(seen.size(), Math.max(1, r.getInt("per_page"))))) {
                datas.put(moodJson(m));
            }
            int latest = MOODS.isEmpty() ? 0 : MOODS.get(MOODS.size() - 1).id;
            return StandInServer.ok().put("datas", datas).put("num", 0).put("lasted_xq_id", latest)
                    .put("mood_pic", MOOD_COVERS.getOrDefault(me.uid, ""));
        });
        s.on("PublishedList", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            // One user's moods that I see (a timeline), newest first, a page at a time.
            List<Mood> his = new ArrayList<>();
            for (Mood m : MOODS) {
                if (m.gfid == r.getInt("gfid") && seenBy(m, me.uid)) {
                    his.add(0, m);
                }
            }
            int per = Math.max(1, r.getInt("per_page"));
            int from = Math.min(his.size(), (Math.max(1, r.getInt("page")) - 1) * per);
            JSONArray datas = new JSONArray();
            for (Mood m : his.subList(from, Math.min(his.size(), from + per))) {
                datas.put(moodJson(m).put("data_comments", new JSONArray(m.comments)));
            }
            return StandInServer.ok().put("datas", datas).put("total", his.size())
                    .put("background_url", MOOD_COVERS.getOrDefault(r.getInt("gfid"), "")).put("media_url_dir", "");
        });
        s.on("GetMoodsDetail", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = mood(r.getInt("xq_id"));
            if (me == null || m == null || !seenBy(m, me.uid)) {
                return StandInServer.fail(1, "no such mood");
            }
            // The detail's text fields are base64, as the app decodes them.
            Base64.Encoder b64 = Base64.getEncoder();
            return StandInServer.ok().put("datas", new JSONArray().put(moodJson(m)
                    .put("content", b64.encodeToString(m.content.getBytes(StandardCharsets.UTF_8)))
                    .put("address", b64.encodeToString(m.address.getBytes(StandardCharsets.UTF_8)))));
        });
        s.on("SetShowOrNot", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = mood(r.getInt("xq_id"));
            if (me == null || m == null || m.gfid != me.uid) {
                return StandInServer.fail(1, "no such mood of yours");
            }
            // The app sends the visibility it shows; the other one is set.
            m.show = r.getInt("is_show") == 2 ? 0 : 2;
            return StandInServer.ok().put("is_show", String.valueOf(m.show)).put("msg", m.show == 2 ? "Private" : "Public");
        });
        s.on("Edit_mood_bg", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || !StandInServer.FILES.containsKey("/upload/" + r.get("pic"))) {
                return StandInServer.fail(1, me == null ? "not logged in" : "no such picture");
            }
            MOOD_COVERS.put(me.uid, r.base + "upload/" + r.get("pic"));
            return StandInServer.ok().put("msg", "Saved");
        });
        s.on("DelMyMood", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = mood(r.getInt("xq_id"));
            if (me == null || m == null || m.gfid != me.uid) {
                return StandInServer.fail(1, "no such mood of yours");
            }
            MOODS.remove(m);
            return StandInServer.ok().put("msg", "Deleted");
        });
        s.on("Like", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = mood(r.getInt("xq_id"));
            if (me == null || m == null) {
                return StandInServer.fail(1, "no such mood");
            }
            m.likes.put(me.uid, r.getInt("mType"));
            if (r.getInt("mType") == 1) {
                notifyAuthor(s, m, me, 349, "like" + me.uid, "");
            }
            return StandInServer.ok();
        });
        s.on("Comment", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = mood(r.getInt("xq_id"));
            if (me == null || m == null || base64Text(r.get("content")).trim().isEmpty()) {
                return StandInServer.fail(1, m == null ? "no such mood" : "empty comment");
            }
            int id = addComment(m, me, 0, r);
            notifyAuthor(s, m, me, 350, String.valueOf(id), base64Text(r.get("content")));
            return StandInServer.ok().put("id", id);
        });
        // A reply to a comment: listed in the comment's mood with reply_id the comment's id.
        s.on("ReplyComment", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = moodOfComment(r.getInt("comment_id"));
            if (me == null || m == null || base64Text(r.get("content")).trim().isEmpty()) {
                return StandInServer.fail(1, m == null ? "no such comment" : "empty reply");
            }
            return StandInServer.ok().put("id", addComment(m, me, r.getInt("comment_id"), r));
        });
        s.on("DelMyMoodComment", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Mood m = moodOfComment(r.getInt("comment_id"));
            for (JSONObject c : m == null ? List.<JSONObject>of() : m.comments) {
                if (c.getInt("comment_id") == r.getInt("comment_id") && me != null && c.getInt("comment_gfid") == me.uid) {
                    m.comments.remove(c);
                    return StandInServer.ok().put("msg", "Deleted").put("xq_id", m.id);
                }
            }
            return StandInServer.fail(1, "no such comment of yours");
        });
        // Mood notices are delivered live over MQTT (notifyAuthor): none wait for the user.
        s.on("GetOfflineMood", r -> r.session == null ? StandInServer.fail(1, "not logged in") : StandInServer.ok().put("mood_notify", new JSONArray()));
    }

    /** Friend labels (the moods' who-may-see pages): a named set of the user's friends. */
    static void registerLabels(StandInServer s) {
        s.on("GetGroupAuthority", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray datas = new JSONArray();
            for (Map.Entry<String, JSONObject> l : LABELS.getOrDefault(me.uid, Map.of()).entrySet()) {
                List<String> names = new ArrayList<>();
                for (String f : l.getValue().getString("gfids").split(",")) {
                    String memo = friends(me.uid).getOrDefault(Integer.parseInt(f), "");
                    names.add(memo.isEmpty() ? AccountHandlers.USERS.get(Integer.parseInt(f)).name : memo);
                }
                datas.put(new JSONObject().put("group_id", l.getKey()).put("group_name", l.getValue().getString("group_name"))
                        .put("member_name", String.join(",", names)).put("member_name_gfid", l.getValue().getString("gfids")));
            }
            return StandInServer.ok().put("datas", datas);
        });
        // group_id "" makes a new label; gfids are the user's friends in it.
        s.on("SetGroupAuthority", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            Map<String, JSONObject> mine = me == null ? Map.of() : LABELS.computeIfAbsent(me.uid, k -> new ConcurrentHashMap<>());
            List<String> gfids = new ArrayList<>();
            for (String f : r.get("gfids").split(",")) {
                if (!f.isBlank() && me != null && friends(me.uid).containsKey(Integer.parseInt(f.trim()))) {
                    gfids.add(f.trim());
                }
            }
            String id = r.get("group_id").isEmpty() ? String.valueOf(NEXT_ID.incrementAndGet()) : r.get("group_id");
            if (me == null || r.get("group_name").trim().isEmpty() || gfids.isEmpty() || !r.get("group_id").isEmpty() && !mine.containsKey(id)) {
                return StandInServer.fail(1, me == null ? "not logged in" : "a label needs a name and friends");
            }
            mine.put(id, new JSONObject().put("group_name", r.get("group_name").trim()).put("gfids", String.join(",", gfids)));
            return StandInServer.ok().put("msg", "Saved").put("group_id", id);
        });
        s.on("DelGroupAuthority", r -> {
            if (r.session == null || LABELS.computeIfAbsent(r.session.userId, k -> new ConcurrentHashMap<>()).remove(r.get("group_id")) == null) {
                return StandInServer.fail(1, "no such label");
            }
            return StandInServer.ok().put("msg", "Deleted");
        });
    }

    /** Group administration: the creator audits applications, renames, removes members or dissolves; members leave or mute. */
    static void registerCrowdAdmin(StandInServer s) {
        s.on("audit_join_crowd_apply", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            for (Crowd c : CROWDS.values()) {
                Integer uid = c.applyIds.get(r.getInt("id"));
                if (uid != null && me != null && c.creator == me.uid) {
                    c.applyIds.remove(r.getInt("id"));
                    c.applicants.remove(uid);
                    if (r.getInt("reply") == 1) {
                        c.members.put(uid, 0);
                    }
                    return StandInServer.ok().put("msg", r.getInt("reply") == 1 ? "Agreed" : "Refused");
                }
            }
            return StandInServer.fail(1, "no such application for your group");
        });
        s.on("creater_del_crowd", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || c.creator != r.session.userId) {
                return StandInServer.fail(1, "only the creator can dissolve the group");
            }
            CROWDS.remove(c.id);
            return StandInServer.ok().put("msg", "Group dissolved");
        });
        s.on("member_del_crowd", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || c.creator == r.session.userId || c.members.remove(r.session.userId) == null) {
                return StandInServer.fail(1, "not a member who can leave");
            }
            return StandInServer.ok().put("msg", "Left the group");
        });
        s.on("Set_crowd_disturb", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || !c.members.containsKey(r.session.userId)) {
                return StandInServer.fail(1, "not a member");
            }
            c.disturb.put(r.session.userId, r.getInt("disturb"));
            return StandInServer.ok().put("msg", r.getInt("disturb") == 1 ? "Group muted" : "Group unmuted");
        });
        s.on("edit_crowd", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || c.creator != r.session.userId || r.get("content").trim().isEmpty()) {
                return StandInServer.fail(1, "only the creator can edit the group");
            }
            if (r.getInt("type") == 1) {
                c.name = r.get("content").trim();
            }
            return StandInServer.ok().put("msg", "Saved");
        });
        // A member invites friends (GroupInviteMember): each named friend of theirs who is not yet in the group joins it,
        // told by the notice of being added (type 311, member_type 2), on which the app fetches the group and listens to it.
        s.on("invite_join_crowd", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || !c.members.containsKey(r.session.userId)) {
                return StandInServer.fail(1, "only members can invite to the group");
            }
            AccountHandlers.User me = AccountHandlers.user(r);
            int joined = 0;
            for (String uid : r.get("invite_gfid").split(",")) {
                if (!uid.trim().isEmpty() && friends(r.session.userId).containsKey(Integer.parseInt(uid.trim()))
                        && c.members.putIfAbsent(Integer.parseInt(uid.trim()), 0) == null) {
                    joined++;
                    AccountHandlers.User friend = AccountHandlers.USERS.get(Integer.parseInt(uid.trim()));
                    notice(s, 311, me, friend, new JSONObject().put("crowd_id", String.valueOf(c.id)).put("BASE_NAME", c.name).put("BASE_NUMBER", String.valueOf(c.id))
                            .put("BASE_CREATE_GFID", String.valueOf(c.creator)).put("member_type", "2").put("gfid", friend.uid).put("gfnick", friend.name)
                            .put("operate_gfid", me.uid).put("operate_name", me.name));
                }
            }
            return joined == 0 ? StandInServer.fail(1, "none of them can join") : StandInServer.ok().put("msg", joined + " joined the group");
        });
        s.on("del_crowd_member", r -> {
            Crowd c = CROWDS.get(r.getInt("crowd_id"));
            if (c == null || r.session == null || c.creator != r.session.userId) {
                return StandInServer.fail(1, "only the creator can remove members");
            }
            for (String uid : r.get("delete_gfid").split(",")) {
                if (!uid.trim().isEmpty() && Integer.parseInt(uid.trim()) != c.creator) {
                    c.members.remove(Integer.parseInt(uid.trim()));
                }
            }
            return StandInServer.ok().put("msg", "Removed");
        });
    }

    /** The own profile page (sj/MyInformationActivity): read it, change the name or the other fields. */
    static void registerProfile(StandInServer s) {
        s.on("Get_user_detail", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONObject datas = new JSONObject().put("gf_id", me.uid).put("gf_account", me.account).put("gf_name", me.name)
                    .put("gf_icon", me.icon).put("passed", me.passed).put("passed_name", "");
            withPics(datas, r, me.uid, me.uid);
            for (String f : new String[] {"grqm", "area", "country", "province", "city", "interest", "sex"}) {
                datas.put(f, PROFILES.getOrDefault(me.uid, Map.of()).getOrDefault(f, ""));
            }
            // Until the user picks a region, it is the country of the user's phone number.
            JSONObject country = ClubHandlers.find(s.data("Get_country_list").getJSONArray("datas"), "sms_code", me.mobCode);
            if (!PROFILES.getOrDefault(me.uid, Map.of()).containsKey("country") && country != null) {
                datas.put("country", country.getString("country_en"));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("change_gfname", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || r.get("gf_name").trim().isEmpty()) {
                return StandInServer.fail(1, me == null ? "not logged in" : "a name is needed");
            }
            me.name = r.get("gf_name").trim();
            return StandInServer.ok().put("msg", "Saved");
        });
        // The own picture (IconPreview through PersonalApi.changeIcon): a file that the file server holds becomes the user's icon.
        s.on("Change_icon", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || !StandInServer.FILES.containsKey("/upload/" + r.get("gf_icon"))) {
                return StandInServer.fail(1, me == null ? "not logged in" : "The picture has not been uploaded");
            }
            me.icon = r.base + "upload/" + r.get("gf_icon");
            return StandInServer.ok().put("msg", "Picture saved");
        });
        s.on("change_gfinfor", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            for (String f : new String[] {"grqm", "area", "country", "province", "city", "interest", "sex"}) {
                if (r.params.containsKey(f)) {
                    PROFILES.computeIfAbsent(me.uid, k -> new ConcurrentHashMap<>()).put(f, r.get(f));
                }
            }
            return StandInServer.ok().put("msg", "Saved");
        });
    }

    /** Customer service (ChatActivity group 5): a consultation opens with the chat and is rated at its end. */
    static void registerCustomerService(StandInServer s) {
        s.on("add_customer_service_consultation", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || r.getInt("club_id") == 0) {
                return StandInServer.fail(1, me == null ? "not logged in" : "no such service");
            }
            for (JSONObject cs : CONSULTATIONS.values()) {
                // One open consultation per user and service: the chat continues it.
                if (cs.getInt("gfid") == me.uid && cs.getInt("club_id") == r.getInt("club_id") && cs.getInt("is_solve") != 649) {
                    return StandInServer.ok().put("datas", cs);
                }
            }
            String id = String.valueOf(NEXT_ID.incrementAndGet());
            JSONObject cs = new JSONObject().put("cs_id", id).put("gfid", me.uid).put("club_id", r.getInt("club_id"))
                    .put("project_id", r.getInt("project_id")).put("problem_type", r.getInt("problem_type")).put("is_solve", 0)
                    .put("online", 1).put("aes_key", "").put("admin_gfnick", "Service desk").put("time", now());
            CONSULTATIONS.put(id, cs);
            return StandInServer.ok().put("datas", cs);
        });
        s.on("evaluation_consultation_service", r -> {
            JSONObject cs = CONSULTATIONS.get(r.get("cs_id"));
            if (cs == null || r.session == null || cs.getInt("gfid") != r.session.userId) {
                return StandInServer.fail(1, "no such consultation");
            }
            cs.put("is_solve", r.getInt("is_solve")).put("achievemen_mark", r.getInt("achievemen_mark"));
            return StandInServer.ok();
        });
        s.on("get_consultation_service_info", r -> {
            JSONObject cs = CONSULTATIONS.get(r.get("cs_id"));
            if (cs == null || r.session == null || cs.getInt("gfid") != r.session.userId) {
                return StandInServer.fail(1, "no such consultation");
            }
            return StandInServer.ok().put("datas", new JSONArray().put(cs));
        });
    }

    /**
     * The desk ends a consultation (its own side, which the app does not call): the rating request,
     * a type-1000 command with id 9, goes from the club's desk to the user's topic; a group-5 packet
     * carries 12 more bytes, its flag and the consultation id.
     */
    public static void endConsultation(String csId) throws Exception {
        JSONObject cs = CONSULTATIONS.get(csId);
        AccountHandlers.User desk = new AccountHandlers.User();
        desk.uid = cs.getInt("club_id");
        Message m = new Message();
        m.id = NEXT_MESSAGE.incrementAndGet();
        m.from = desk.uid;
        m.to = cs.getInt("gfid");
        m.group = 5;
        m.type = 1000;
        m.content = new JSONObject().put("id", 9).put("cs_id", csId).toString();
        m.time = now();
        byte[] body = packet(m, desk, AccountHandlers.USERS.get(m.to).account, 0, 0);
        publish("S" + m.to, ByteBuffer.allocate(body.length + 12).order(ByteOrder.LITTLE_ENDIAN).put(body).putInt(0)
                .putLong(Long.parseLong(csId)).array());
    }

    /** Subscriptions (tab 162): the sectors shown, the items followed in each (clubs are sector 9) and praise. */
    static void registerSubscriptions(StandInServer s) {
        s.on("get_subscribe_sector_list", r -> {
            JSONObject data = s.data("subscribe_sectors");
            Map<String, JSONObject> mine = SUBSCRIBE_SECTORS.getOrDefault(r.session == null ? 0 : r.session.userId, Map.of());
            JSONArray datas = data.getJSONArray("datas");
            for (int i = 0; i < datas.length(); i++) {
                JSONObject set = mine.get(datas.getJSONObject(i).getString("sector_id"));
                if (set != null) {
                    datas.getJSONObject(i).put("is_show", set.getInt("is_show")).put("show_no", set.getInt("show_no"));
                }
            }
            return StandInServer.ok().put("datas", datas).put("default_menu_id", data.getString("default_menu_id"))
                    .put("setting_name", data.getString("setting_name")).put("setting_noitfy", data.getString("setting_noitfy"))
                    .put("setting_content", data.getString("setting_content"));
        });
        s.on("set_subscribe_sector_list", r -> {
            if (r.session == null || r.get("sector_id").isEmpty()) {
                return StandInServer.fail(1, "not logged in");
            }
            SUBSCRIBE_SECTORS.computeIfAbsent(r.session.userId, k -> new ConcurrentHashMap<>())
                    .put(r.get("sector_id"), new JSONObject().put("is_show", r.getInt("is_show")).put("show_no", r.getInt("show_no")));
            return StandInServer.ok();
        });
        s.on("Sector_subscribe_list", r -> {
            if (r.session == null) {
                return StandInServer.fail(1, "not logged in");
            }
            Set<String> follows = ClubHandlers.follows(r);
            JSONArray datas = new JSONArray();
            JSONArray recommend = new JSONArray();
            JSONArray clubs = r.get("sector_id").equals("9") ? s.data("clubs").getJSONArray("clubs") : new JSONArray();
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject c = clubs.getJSONObject(i);
                JSONObject item = new JSONObject().put("id", c.getString("club_id")).put("name", c.getString("club_name"))
                        .put("logo", c.getString("club_logo")).put("tag_name", c.getString("club_type")).put("subscribes", c.getInt("subscribes")).put("time", "");
                (follows.contains("9:" + c.getString("club_id")) ? datas : recommend).put(item);
            }
            JSONObject reply = ClubHandlers.page(r, datas);
            return reply.put("msg", datas.length() == 0 ? "You follow nothing here yet" : "").put("recommen_name", "You may like")
                    .put("recommend_datas", reply.getInt("total_count") == 0 ? recommend : new JSONArray());
        });
        s.on("Set_praise", r -> {
            if (r.session == null) {
                return StandInServer.fail(1, "not logged in");
            }
            Set<Integer> praised = PRAISES.computeIfAbsent(r.get("sector_id") + ":" + r.get("news_id"), k -> ConcurrentHashMap.newKeySet());
            // The action is the caller's current state: 0 praises, 1 takes the praise back (sector 5 sends it as add_likes).
            int action = r.get("sector_id").equals("5") ? r.getInt("add_likes") : r.getInt("actionType");
            if (action == 0) {
                praised.add(r.session.userId);
            } else {
                praised.remove(r.session.userId);
            }
            return StandInServer.ok().put("add", 0).put("liked_num", praised.size());
        });
    }

    /** Realtime news (tab 163 and the club-news tab) from data/news.json, with each item's praise count. */
    static void registerNews(StandInServer s) {
        s.on("get_news_list", r -> {
            Map<Integer, JSONObject> sectors = new LinkedHashMap<>();
            for (JSONObject n : news(s, r)) {
                if (!sectors.containsKey(n.getInt("sector_id"))) {
                    sectors.put(n.getInt("sector_id"), new JSONObject().put("sector_id", n.getInt("sector_id"))
                            .put("sector_name", n.getString("sector_name")).put("sector_datas", new JSONArray()));
                }
                sectors.get(n.getInt("sector_id")).getJSONArray("sector_datas").put(n);
            }
            return StandInServer.ok().put("datas", new JSONArray(sectors.values())).put("adver", new JSONArray());
        });
        s.on("get_sector_news_list", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject n : news(s, r)) {
                if ((r.getInt("type_id") == 0 || n.getInt("sector_id") == r.getInt("type_id")) && n.getString("news_title").toLowerCase().contains(r.get("keyword").toLowerCase())) {
                    found.put(n);
                }
            }
            return ClubHandlers.page(r, found);
        });
        s.on("get_news", r -> {
            JSONArray sections = s.data("news").getJSONArray("sections");
            String section = r.get("section").isEmpty() ? sections.getJSONObject(0).getString("id") : r.get("section");
            JSONArray found = new JSONArray();
            for (JSONObject n : news(s, r)) {
                if (n.getString("section").equals(section) && (r.get("club_id").isEmpty() || n.getString("club_id").equals(r.get("club_id")))) {
                    found.put(n);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found);
            return r.getInt("get_section") == 1 ? reply.put("section", sections).put("adver", new JSONArray()).put("share_key", "news_title") : reply;
        });
        s.on("get_news_detail", r -> {
            for (JSONObject n : news(s, r)) {
                if (n.getString("news_id").equals(r.get("news_id"))) {
                    n.put("news_content", Base64.getEncoder().encodeToString(n.getString("news_content").getBytes(StandardCharsets.UTF_8)))
                            .put("likes", n.getInt("clicks")).put("liked", n.getInt("is_click"));
                    // The article's bottom bar (sector 8, as the home feed's news rows have it): praise, share.
                    JSONArray menu = new JSONArray().put(new JSONObject().put("sector_id", 8).put("ids", "184,185").put("ver", "1"));
                    return StandInServer.ok().put("datas", new JSONArray().put(n)).put("statistics_menu", menu);
                }
            }
            return StandInServer.fail(1, "This news was removed");
        });
    }

    /** The news items, each with its praise count and whether the caller praised it (Set_praise, sector 8). */
    private static List<JSONObject> news(StandInServer s, StandInServer.Request r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray items = s.data("news").getJSONArray("news");
        for (int i = 0; i < items.length(); i++) {
            JSONObject n = items.getJSONObject(i);
            Set<Integer> praised = PRAISES.getOrDefault("8:" + n.getString("news_id"), Set.of());
            all.add(n.put("news_logo", "").put("pics", "").put("clicks", praised.size())
                    .put("is_click", r.session != null && praised.contains(r.session.userId) ? 1 : 0));
        }
        return all;
    }

    /**
     * AI chat (tab 192, io_menu DeepSeek): the app asks the server's proxy for a streamed model reply. No model
     * runs here; this stand-in streams a plain reply that names the question, as server-sent events in the
     * form DeepSeekThread reads (data: chunks with choices[0].delta, then the end marker of data/Ai_menu.json).
     */
    static void registerAi(StandInServer s) {
        s.on("DeepSeek", r -> {
            // The app signs this request with an md5 of its parameters only (no session).
            // The messages come as Base64 of a JSON array, posted without URL encoding (a '+' arrives as a space).
            String sent = base64Text(r.get("messages").replace(' ', '+'));
            JSONArray messages = new JSONArray(sent.trim().startsWith("[") ? sent : "[]");
            String question = "";
            for (int i = 0; i < messages.length(); i++) {
                if ("user".equals(messages.getJSONObject(i).optString("role"))) {
                    question = messages.getJSONObject(i).optString("content");
                }
            }
            if (question.trim().isEmpty()) {
                return StandInServer.fail(1, "no question");
            }
            String id = "chat-" + NEXT_ID.incrementAndGet();
            long created = System.currentTimeMillis() / 1000;
            StringBuilder events = new StringBuilder();
            String[] words = ("No model runs on this stand-in server. You asked: " + question).split(" ");
            for (int i = 0; i < words.length; i++) {
                JSONObject delta = new JSONObject().put("content", (i == 0 ? "" : " ") + words[i]);
                if (i == 0) {
                    delta.put("role", "assistant").put("reasoning_content", "Stand-in reply.");
                }
                JSONObject choice = new JSONObject().put("index", 0).put("delta", delta).put("finish_reason", i == words.length - 1 ? "stop" : JSONObject.NULL);
                events.append("data: ").append(new JSONObject().put("id", id).put("model", r.get("model")).put("created", String.valueOf(created))
                        .put("choices", new JSONArray().put(choice))).append("\n\n");
            }
            return new JSONObject().put("event_stream", events.append(s.data("Ai_menu").getString("stream_end")).append("\n\n").toString());
        });
        // Chat translation (io_third Translate, TranslateTask): no translation engine runs here either; the
        // stand-in answers the text, marked with the language asked for, in base64 as the app decodes it.
        s.on("Translate", r -> {
            String text = base64Text(r.get("original"));
            if (text.trim().isEmpty()) {
                return StandInServer.fail(1, "nothing to translate");
            }
            String marked = "(" + r.get("to") + ") " + text;
            return StandInServer.ok().put("translation", Base64.getEncoder().encodeToString(marked.getBytes(StandardCharsets.UTF_8)));
        });
        // Voice to text (audio_word on the file server, SpeechRecognizeThread): no speech engine runs here; the
        // stand-in answers for a voice file it holds with the file's size, in the form that thread reads.
        s.on("audio_word", r -> {
            byte[] voice = StandInServer.FILES.get("/" + r.get("file"));
            if (voice == null) {
                return new JSONObject().put("code", 1).put("msg", "no such voice file");
            }
            return new JSONObject().put("code", 0).put("moreInfo", new JSONObject().put("content", "Voice message of " + voice.length + " bytes"));
        });
    }

    /** Comments (io_club): the comment pop-up of news, event, course and game pages. */
    static void registerComments(StandInServer s) {
        s.on("get_communication_wz", r -> {
            List<JSONObject> all = COMMENTS.getOrDefault(r.get("type") + "/" + r.get("news_id"), List.of());
            int size = Math.max(1, r.getInt("pageSize"));
            int from = Math.max(0, r.getInt("page") - 1) * size;
            JSONArray datas = new JSONArray();
            AccountHandlers.User me = AccountHandlers.user(r);
            for (int i = all.size() - 1 - from; i >= 0 && datas.length() < size; i--) {
                Set<Integer> praisers = COMMENT_PRAISES.getOrDefault(all.get(i).getString("id"), Set.of());
                datas.put(new JSONObject(all.get(i).toString()).put("communication_praise", String.valueOf(praisers.size()))
                        .put("is_praise", me != null && praisers.contains(me.uid) ? 1 : 0));
            }
            return StandInServer.ok().put("datas", datas).put("total_count", String.valueOf(all.size())).put("follow_datas", new JSONArray());
        });
        s.on("new_comment_action", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || r.get("content").trim().isEmpty()) {
                return StandInServer.fail(1, me == null ? "not logged in" : "empty comment");
            }
            JSONObject c = new JSONObject().put("id", String.valueOf(NEXT_ID.incrementAndGet())).put("communication_gfid", String.valueOf(me.uid))
                    .put("communication_weltetec", String.valueOf(me.account)).put("communication_gfnick", me.name).put("tx", "")
                    .put("communication_type", r.getInt("communication_type")).put("evaluate_img_url", r.get("url")).put("uDate", now())
                    .put("communication_content", Base64.getEncoder().encodeToString(r.get("content").getBytes(StandardCharsets.UTF_8)))
                    .put("communication_praise", "0").put("replay_total", 0).put("is_praise", 0);
            COMMENTS.computeIfAbsent(r.get("type") + "/" + r.get("news_id"), k -> new CopyOnWriteArrayList<>()).add(c);
            return StandInServer.ok().put("msg", "Comment posted");
        });
        s.on("praise_the_comment", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            boolean known = COMMENTS.values().stream().flatMap(List::stream).anyMatch(c -> c.optString("id").equals(r.get("discuss_id")));
            if (me == null || !known) {
                return StandInServer.fail(1, "no such comment");
            }
            if (!COMMENT_PRAISES.computeIfAbsent(r.get("discuss_id"), k -> ConcurrentHashMap.newKeySet()).add(me.uid)) {
                return StandInServer.fail(1, "Already praised");
            }
            return StandInServer.ok().put("msg", "Praised");
        });
        s.on("delete_comment", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            for (List<JSONObject> list : COMMENTS.values()) {
                for (JSONObject c : list) {
                    if (c.getString("id").equals(r.get("discuss_id")) && me != null && c.getString("communication_gfid").equals(String.valueOf(me.uid))) {
                        list.remove(c);
                        return StandInServer.ok().put("msg", "Comment deleted");
                    }
                }
            }
            return StandInServer.fail(1, "no such comment of yours");
        });
    }

    /** Reports (io_report): the reasons come from data/report_reason.json; a report needs a reason. */
    static void registerReports(StandInServer s) {
        s.on("Apply_report", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null || r.getInt("report_type_id") == 0) {
                return StandInServer.fail(1, me == null ? "not logged in" : "choose a reason");
            }
            int id = NEXT_ID.incrementAndGet();
            REPORTS.add(new JSONObject(r.params).put("reporter_gfid", me.uid).put("time", now()).put("id", String.valueOf(id))
                    .put("audit_status", 0));
            return StandInServer.ok().put("msg", "Report received");
        });
        // My reports, newest first. A report waits for review (0) and may be withdrawn (3) then; a
        // rejected one (2, by the platform's reviewer) may be appealed once.
        s.on("Get_report_list", r -> {
            AccountHandlers.User me = AccountHandlers.user(r);
            if (me == null) {
                return StandInServer.fail(1, "not logged in");
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject report : REPORTS) {
                if (report.getInt("reporter_gfid") == me.uid) {
                    mine.add(0, reportJson(s, report));
                }
            }
            int per = Math.max(1, r.getInt("per_page"));
            int from = Math.min(mine.size(), (Math.max(1, r.getInt("page")) - 1) * per);
            return StandInServer.ok().put("datas", new JSONArray(mine.subList(from, Math.min(mine.size(), from + per))))
                    .put("total_count", mine.size());
        });
        s.on("Get_report_detail", r -> {
            JSONObject report = report(r);
            if (report == null) {
                return StandInServer.fail(1, "no such report of yours");
            }
            int state = report.getInt("audit_status");
            int control = state == 0 ? 1 : state == 2 && !report.has("appeal") ? 2 : 0;
            JSONObject reply = StandInServer.ok().put("datas", reportJson(s, report).put("report_pic", report.optString("report_pic"))
                    .put("report_detail", report.optString("report_detail")).put("handle", report.optString("handle"))
                    .put("state_time", report.optString("state_time")))
                    .put("control", control).put("control_id", report.getString("id"))
                    .put("control_name", control == 1 ? "Withdraw" : control == 2 ? "Appeal" : "")
                    .put("report_title", "Report").put("appeal_title", "Appeal").put("is_appeal", report.has("appeal") ? 1 : 0);
            return report.has("appeal") ? reply.put("appeal_datas", report.getJSONObject("appeal")) : reply;
        });
        s.on("Report_control", r -> {
            JSONObject report = report(r);
            if (report == null || r.getInt("control") != 1 || report.getInt("audit_status") != 0) {
                return StandInServer.fail(1, "the report cannot be withdrawn");
            }
            report.put("audit_status", 3).put("state_time", now());
            return StandInServer.ok().put("msg", "Withdrawn");
        });
        s.on("appeal_commit", r -> {
            JSONObject report = report(r);
            if (report == null || report.getInt("audit_status") != 2 || report.has("appeal") || r.get("report_detail").trim().isEmpty()) {
                return StandInServer.fail(1, report != null && r.get("report_detail").trim().isEmpty() ? "say why" : "the report cannot be appealed");
            }
            report.put("appeal", new JSONObject().put("id", report.getString("id")).put("report_detail", r.get("report_detail"))
                    .put("report_pic", r.get("report_pic")).put("audit_status", "0").put("audit_status_name", "Pending")
                    .put("add_time", now()).put("handle", "").put("state_time", ""));
            return StandInServer.ok().put("msg", "Appeal received");
        });
    }

    /** The report that the request's id names, when the requesting user made it. */
    static JSONObject report(StandInServer.Request r) throws Exception {
        for (JSONObject report : REPORTS) {
            if (report.getString("id").equals(r.get("id")) && r.session != null && report.getInt("reporter_gfid") == r.session.userId) {
                return report;
            }
        }
        return null;
    }

    /** A report as the list and the detail read one. */
    static JSONObject reportJson(StandInServer s, JSONObject report) throws Exception {
        String reason = "";
        JSONArray reasons = s.data("report_reason").getJSONArray("datas");
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getJSONObject(i).getString("id").equals(report.optString("report_type_id"))) {
                reason = reasons.getJSONObject(i).getString("name");
            }
        }
        int state = report.getInt("audit_status");
        return new JSONObject().put("id", report.getString("id")).put("code", "R" + report.getString("id"))
                .put("report_type", report.optInt("type")).put("report_type_name", report.optInt("type") == 1 ? "Mood" : "Content")
                .put("connect_id", report.optString("content_id")).put("connect_title", report.optString("content_title"))
                .put("report_content", report.optString("content_title")).put("report_reason", report.optString("report_type_id"))
                .put("report_reason_name", reason).put("audit_status", String.valueOf(state))
                .put("audit_status_name", new String[] {"Pending", "Upheld", "Rejected", "Withdrawn"}[state])
                .put("add_time", report.getString("time"));
    }

    private static void accept(Apply a) {
        a.state = 1;
        friends(a.from).put(a.to, "");
        friends(a.to).put(a.from, "");
        FRIEND_KEYS.put(friendKey(a.from, a.to), UUID.randomUUID().toString().replace("-", ""));
    }

    /** The messages of the chat that the request names (s_g, gfid) with its user; none without a session. */
    static List<Message> chat(StandInServer.Request r) {
        List<Message> found = new ArrayList<>();
        int me = r.session == null ? -1 : r.session.userId;
        int other = r.getInt("gfid");
        for (Message m : MESSAGES) {
            if (r.getInt("s_g") == 0 ? m.group == 0 && (m.from == me && m.to == other || m.from == other && m.to == me)
                    : m.group != 0 && m.to == other && CROWDS.containsKey(other) && CROWDS.get(other).members.containsKey(me)) {
                found.add(m);
            }
        }
        return found;
    }

    /** The sync's chats with messages waiting for the user: single, each friend's newest with their count; crowd, each group's newest id. */
    static JSONObject waitingChats(int uid) throws Exception {
        Map<Integer, JSONObject> single = new LinkedHashMap<>(), crowd = new LinkedHashMap<>();
        for (Message m : MESSAGES) {
            if (m.waiting.contains(uid) && m.group == 0) {
                int count = single.containsKey(m.from) ? single.get(m.from).getInt("COUNT") : 0;
                single.put(m.from, offline(m).put("MAX_MESSAGE_ID", m.id).put("S_GFID", m.from).put("R_GFID", uid).put("COUNT", count + 1).put("F_TYPE", ""));
            } else if (m.waiting.contains(uid)) {
                crowd.put(m.to, new JSONObject().put("CROWD_ID", m.to).put("MEMBER_READED_LAST_ID", m.id));
            }
        }
        return new JSONObject().put("single", new JSONArray(single.values())).put("crowd", new JSONArray(crowd.values()));
    }

    /** The messages waiting for the request's user in a friend's chat (group 0) or a group's, newest first, up to count; each is given once. */
    private static JSONArray fetchWaiting(StandInServer.Request r, int group, int chat, int count) throws Exception {
        int me = r.session == null ? -1 : r.session.userId;
        JSONArray datas = new JSONArray();
        for (int i = MESSAGES.size() - 1; i >= 0 && datas.length() < count; i--) {
            Message m = MESSAGES.get(i);
            if ((group == 0 ? m.group == 0 && m.from == chat : m.group != 0 && m.to == chat) && m.waiting.remove(me)) {
                datas.put(offline(m));
            }
        }
        return datas;
    }

    /** A message kept for its receiver, as ImServerApi reads one from the sync or a fetch: its content in Base64 again. */
    private static JSONObject offline(Message m) throws Exception {
        AccountHandlers.User from = AccountHandlers.USERS.get(m.from), to = AccountHandlers.USERS.get(m.to);
        return new JSONObject().put("ID", String.valueOf(m.id)).put("S_GF_ID", m.from).put("S_GF_ACCOUNT", from == null ? 0 : from.account).put("R_GF_ID", m.to)
                .put("R_GF_ACCOUNT", to == null ? 0 : to.account).put("M_TYPE", m.type).put("S_TIME", m.time).put("S_LEN", m.seconds).put("S_G", m.group)
                .put("recall", m.recalled ? 1 : 0).put("is_read", m.read ? 1 : 0)
                .put("M_MESSAGE", Base64.getEncoder().encodeToString(m.content.getBytes(StandardCharsets.UTF_8)));
    }

    private static Message message(String id) {
        for (Message m : MESSAGES) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** A mood I see: my own, or a friend's that its range lets me see, when the friend shows me theirs and I look at them. */
    static boolean seenBy(Mood m, int me) {
        boolean inRange = m.show == 3 ? m.showFriends.contains(me) : m.show == 4 ? !m.showFriends.contains(me) : m.show != 2;
        return m.gfid == me || inRange && friends(me).containsKey(m.gfid) && moodSettings(me, m.gfid)[1] == 1
                && moodSettings(m.gfid, me)[0] == 1;
    }

    /** A mood as the feed, the timeline and the detail read one. */
    static JSONObject moodJson(Mood m) throws Exception {
        JSONArray likes = new JSONArray();
        for (Map.Entry<Integer, Integer> l : m.likes.entrySet()) {
            likes.put(new JSONObject().put("position_gfid", l.getKey()).put("mType", l.getValue())
                    .put("GF_NAME", AccountHandlers.USERS.get(l.getKey()).name));
        }
        return new JSONObject().put("xq_id", m.id).put("f_gfid", m.gfid).put("gf_icon", "")
                .put("GF_NAME", AccountHandlers.USERS.get(m.gfid).name).put("pubType", m.pubType).put("is_show", m.show)
                .put("content", m.content).put("address", m.address).put("ttime", m.time).put("if_remind", 0)
                .put("web_link", "").put("media_url", m.media).put("data_position", likes)
                .put("data_comment", new JSONArray(m.comments));
    }

    /**
     * Tells a mood's author of another user's like (type 349) or comment (350) on it (sendNotice), as the app's
     * MessageDispatcher.handleCareerMessage reads it: base64 JSON, its texts base64 again; type_id tells notices apart.
     */
    static void notifyAuthor(StandInServer s, Mood m, AccountHandlers.User from, int type, String typeId, String comment) throws Exception {
        if (from.uid == m.gfid) {
            return;
        }
        Base64.Encoder b64 = Base64.getEncoder();
        JSONObject json = new JSONObject().put("xq_id", m.id).put("f_gfid", m.gfid).put("type_id", typeId).put("gf_name", from.name)
                .put("gf_icon", "").put("ttime", now()).put("media_url", m.media == null ? "" : m.media).put("pubType", m.pubType)
                .put("content", b64.encodeToString(m.content.getBytes(StandardCharsets.UTF_8))).put("web_link", "").put("reply_content", "")
                .put("comment_content", b64.encodeToString(comment.getBytes(StandardCharsets.UTF_8)));
        notice(s, type, from, AccountHandlers.USERS.get(m.gfid), json);
    }

    private static Mood mood(int id) {
        for (Mood m : MOODS) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private static Mood moodOfComment(int commentId) {
        for (Mood m : MOODS) {
            if (m.comments.stream().anyMatch(c -> c.optInt("comment_id") == commentId)) {
                return m;
            }
        }
        return null;
    }

    private static String base64Text(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static JSONObject crowdJson(Crowd c) throws Exception {
        return new JSONObject().put("crowd_id", String.valueOf(c.id)).put("crowd_name", c.name).put("BASE_NUMBER", String.valueOf(c.id))
                .put("crowd_icon", "").put("BASE_MARK", "").put("crowd_bg", "").put("creater_gfid", String.valueOf(c.creator))
                .put("uDate", c.time).put("member_num", String.valueOf(c.members.size())).put("aes_key", "").put("crowd_version", 1);
    }

    /**
     * One message as app/connection/PacketReceiver reads a packet of kind 1 (little-endian):
     * 4 chat kind (0 one-to-one, 1 group), 20 time, 28 receiver (user or group), 32 its account,
     * 36 sender, 40 its account, 44 message type, 48 content length, 56 the date text (30 bytes),
     * 86 message id, 94 voice seconds, 98 device, 102 content.
     */
    static byte[] packet(Message m, AccountHandlers.User from, int toAccount, int soundSecs, int device) throws Exception {
        byte[] content = m.content.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(102 + content.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 1).putInt(4, m.group).putLong(20, System.currentTimeMillis()).putInt(28, m.to).putInt(32, toAccount)
                .putInt(36, from.uid).putInt(40, from.account).putInt(44, m.type).putInt(48, content.length);
        byte[] date = m.time.getBytes("GBK");
        b.position(56);
        b.put(date, 0, Math.min(30, date.length));
        b.putLong(86, m.id).putInt(94, soundSecs).putInt(98, device);
        b.position(102);
        b.put(content);
        return b.array();
    }

    /** A notice of the type from one user to another, its JSON in Base64 as app/message/MessageDispatcher reads it. */
    static void notice(StandInServer s, int type, AccountHandlers.User from, AccountHandlers.User to, JSONObject json) throws Exception {
        Message notice = new Message();
        notice.id = NEXT_MESSAGE.incrementAndGet();
        notice.from = from.uid;
        notice.to = to.uid;
        notice.type = type;
        notice.time = now();
        notice.content = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        sendNotice(s, notice, from, to);
    }

    /** A notice to a user: over MQTT while the user holds a session, else kept for the user's next sync (Get_offline_message_count3's notify). */
    static void sendNotice(StandInServer s, Message notice, AccountHandlers.User from, AccountHandlers.User to) throws Exception {
        if (s.hasSession(to.uid)) {
            publish("S" + to.uid, packet(notice, from, to.account, 0, 5));
            return;
        }
        WAITING.computeIfAbsent(to.uid, k -> new CopyOnWriteArrayList<>()).add(offline(notice));
    }

    /** Publishes to the local broker (Debian's mosquitto; port -Dqmdd.mqtt.port, 1883 by default). */
    static synchronized void publish(String topic, byte[] payload) {
        try {
            if (broker == null || !broker.isConnected()) {
                MQTT mqtt = new MQTT();
                mqtt.setHost("127.0.0.1", Integer.parseInt(System.getProperty("qmdd.mqtt.port", "1883")));
                mqtt.setClientId("stand-in-" + System.nanoTime());
                mqtt.setConnectAttemptsMax(1);
                mqtt.setReconnectAttemptsMax(0);
                broker = mqtt.blockingConnection();
                broker.connect();
            }
            broker.publish(topic, payload, QoS.AT_LEAST_ONCE, false);
        } catch (Exception e) {
            System.out.println("stand-in: no MQTT broker for " + topic + ": " + e);
        }
    }
}
