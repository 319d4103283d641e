// Stand-in server handlers for live, live chat rooms, photo lives, coins, video, short
// videos, downloads and venue booking: lists and details from data/*.json, filtered and paged as the
// app asks; what the app writes (chat, reminders, watch history, orders, bookings, downloads) is
// kept in memory and read back (also venue cancellations, refunds, check-ins and reviews, gifts given for the live ranks
// and purchase records). Orders go to PersonalHandlers.ORDERS, unpaid, for the pay screen.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaHandlers {
    private MediaHandlers() {
    }

    static void register(StandInServer s) {
        s.on("gf_live", r -> {
            JSONObject data = s.data("lives");
            JSONArray found = new JSONArray();
            JSONArray lives = data.getJSONArray("lives");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject live = lives.getJSONObject(i);
                if (r.get("state_id").isEmpty() || r.get("state_id").equals(live.getString("state_id"))) {
                    found.put(withTimes(live));
                }
            }
            JSONObject reply = ClubHandlers.page(r, found);
            if (r.getInt("get_option") == 1) {
                reply.put("option_datas", data.getJSONArray("option_datas")).put("state", data.getJSONObject("state"));
            }
            return reply.put("adver", new JSONArray());
        });
        s.on("live_detail", r -> {
            JSONObject data = s.data("lives");
            JSONObject live = ClubHandlers.find(data.getJSONArray("lives"), "id", r.get("live_id"));
            if (live == null) {
                return StandInServer.fail(1, "no such live");
            }
            live = withTimes(live);
            boolean reminded = r.session != null && REMINDS.getOrDefault(r.session.userId, Set.of()).contains(live.getString("id") + "01");
            JSONObject program = new JSONObject().put("id", live.getString("id") + "01").put("title", live.getString("program_title")).put("is_position", reminded ? 1 : 0)
                    .put("program_time", live.getString("live_start")).put("program_end_time", live.getString("live_end"))
                    .put("live_im_key", "live" + live.getString("id")).put("definition_pos", 0).put("playback_url", live.optString("playback_url"))
                    .put("definition_data", new JSONArray().put(new JSONObject().put("name", "HD").put("url", live.getString("live_source_hls_h"))));
            live.put("share_type", "5").put("gf_price", live.getString("fee")).put("pay", Double.parseDouble(live.getString("fee")) > 0 && !boughtLive(r, live.getString("id")) ? 1 : 0);
            live.put("program_id", program.getString("id")).put("program_start_time", live.getString("live_start"))
                    .put("program_end_time", live.getString("live_end")).put("show_end", "2099-12-31 00:00:00");
            return StandInServer.ok().put("datas", live).put("state", data.getJSONObject("state"))
                    .put("program", new JSONArray().put(program)).put("speed_data", data.getJSONArray("speed_data")).put("speed_pos", 0).put("tabs", data.getJSONArray("tabs")).put("tabs_id", live.optString("tabs_id", data.getString("tabs_id")))
                    .put("enter_data", data.getJSONObject("enter_data")).put("statistics_menu", data.getJSONArray("statistics_menu"));
        });
        // A photo live's pictures (LivePicsLoader): newest first, a page at a time after last_id, with the
        // programme and order filters (option 1 programmes, option 2 order) when get_option is 1.
        s.on("Live_show_pics", r -> {
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("live_id"));
            if (live == null || !live.has("pics")) {
                return StandInServer.fail(1, "no pictures").put("notice", "This live has no pictures");
            }
            JSONArray pics = live.getJSONArray("pics");
            JSONArray found = new JSONArray();
            boolean oldestFirst = r.get("orderby").equals("1");
            for (int i = 0; i < pics.length(); i++) {
                JSONObject pic = new JSONObject(pics.getJSONObject(oldestFirst ? i : pics.length() - 1 - i).toString());
                found.put(pic.put("live_programs_id", "").put("l_pic", ""));
            }
            if (!r.get("last_id").isEmpty()) {
                JSONArray after = new JSONArray();
                boolean seen = false;
                for (int i = 0; i < found.length(); i++) {
                    if (seen) {
                        after.put(found.get(i));
                    }
                    seen |= found.getJSONObject(i).getString("id").equals(r.get("last_id"));
                }
                found = after;
                r.params.put("page", "1");
            }
            JSONObject reply = ClubHandlers.page(r, found).put("total_count", pics.length())
                    .put("programs_count", new JSONObject().put("0", pics.length()).put(live.getString("id") + "01", pics.length()));
            if (r.getInt("get_option") == 1) {
                reply.put("option_datas", new JSONArray()
                        .put(new JSONObject().put("option_id", "1").put("option_name", "All").put("param", "live_program_id").put("param_sel", -1))
                        .put(new JSONObject().put("option_id", "2").put("option_name", "Order").put("param", "orderby").put("param_sel", -1)
                                .put("type_datas", new JSONArray().put(new JSONObject().put("type_id", "0").put("type_name", "Newest"))
                                        .put(new JSONObject().put("type_id", "1").put("type_name", "Oldest")))));
            }
            return reply;
        });
        // Live coins (MyLiveActivity, VirtualCoinPopup): the balance, the packages, and an unpaid order (type 364) for one.
        // LiveDetailLoader2 asks get_user_coin, CoinBalanceLoader Get_user_coin: the same balance.
        StandInServer.Handler balance = r -> {
            int coins = r.session == null ? 0 : coins(r.session.userId);
            return StandInServer.ok().put("coin_name", "Coins").put("coin", String.valueOf(coins)).put("coin_show", coins + " coins")
                    .put("coin_remainder_name", "Balance").put("coin_logo", "").put("show_coin", r.session == null ? 0 : 1);
        };
        s.on("get_user_coin", balance);
        s.on("Get_user_coin", balance);
        s.on("virtual_coin_exchange_list", r -> {
            JSONObject coins = s.data("coins");
            return StandInServer.ok().put("rule_name", coins.getString("rule_name")).put("datas", coins.getJSONArray("datas"));
        });
        s.on("Virtual_coin_exchange_add_order", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject pack = ClubHandlers.find(s.data("coins").getJSONArray("datas"), "id", r.get("id"));
            if (user == null || pack == null || !pack.getString("shopping_price").equals(r.get("shopping_price"))) {
                return StandInServer.fail(1, "This package is not on sale");
            }
            String orderNum = "C" + (9000 + PersonalHandlers.ORDERS.size());
            PersonalHandlers.ORDERS.add(PersonalHandlers.unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 364).put("order_type_name", "Coins").put("product_id", pack.getString("id")).put("coins", pack.getInt("exchange_num"))
                    .put("product_title", pack.getString("exchange_num") + " coins").put("club_name", s.data("coins").getString("seller"))
                    .put("product_price", pack.getString("shopping_price")).put("count", 1).put("order_state", 1).put("state_name", "Unpaid")
                    .put("buy_amount", pack.getString("shopping_price")).put("show_fee", "Total " + pack.getString("shopping_price")));
            return StandInServer.ok().put("order_num", orderNum).put("sign_state", 2);
        });
        // Coin records (CoinRecordActivity, My live menu 168): the user's paid coin orders, newest first.
        s.on("Coin_exchange_recorde", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONArray found = new JSONArray();
            for (int i = PersonalHandlers.ORDERS.size() - 1; user != null && i >= 0; i--) {
                JSONObject o = PersonalHandlers.ORDERS.get(i);
                if (o.getInt("uid") == user.uid && o.getInt("order_type") == 364 && !o.optString("pay_time").isEmpty()
                        && o.getString("pay_time").startsWith(r.get("date"))) {
                    found.put(new JSONObject().put("id", o.getString("id")).put("pay_time", o.getString("pay_time"))
                            .put("coin_show", o.getInt("coins") + " coins").put("recharge_amount", o.getString("buy_amount")));
                }
            }
            return ClubHandlers.page(r, found).put("count", found.length());
        });
        // The gifts a live offers (LiveDetailLoader2), paid in coins when sent in its chat (message 32).
        s.on("getLiveReward", r -> {
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("video_live_id"));
            if (live == null || live.optInt("is_reward") != 1) {
                return StandInServer.fail(1, "Gifts are closed");
            }
            return StandInServer.ok().put("datas", s.data("lives").getJSONArray("rewards"));
        });
        s.on("Ddy_type", r -> StandInServer.ok().put("datas", s.data("venues").getJSONArray("types")));
        s.on("gf_ddy_list", r -> {
            JSONArray found = new JSONArray();
            JSONArray venues = s.data("venues").getJSONArray("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject v = new JSONObject(venues.getJSONObject(i).toString());
                if (r.get("t_typeid").equals(v.getString("t_typeid"))) {
                    v.remove("project_list");
                    found.put(v);
                }
            }
            return ClubHandlers.page(r, found);
        });
        s.on("get_ddy_detail", r -> {
            String nid = r.get("nid");
            JSONObject venue = ClubHandlers.find(s.data("venues").getJSONArray("venues"), "nid", nid.substring(nid.indexOf('-') + 1));
            if (venue == null) {
                return StandInServer.fail(1, "no such venue");
            }
            JSONArray dates = new JSONArray();
            for (int i = 0; i < 3; i++) {
                dates.put(day(i));
            }
            // id: the venue as its evaluations tab asks for them (Get_product_evaluate_list product_id).
            // share_type 18: LinkRouter opens a shared venue by it, with its nid and t_typeid.
            return new JSONObject(venue.toString()).put("id", venue.getString("nid")).put("nid", nid).put("levelname", venue.getString("level")).put("show_date", dates).put("show_date_num", dates.length())
                    .put("share_type", "18")
                    .put("stime_datas", s.data("venues").getJSONArray("times")).put("facility", new JSONArray())
                    .put("site_list", new JSONArray()).put("error", 0).put("msg", "ok");
        });
        // Booking: a venue's slots of one day (one a time of day, "Booked" once ordered), an order for
        // chosen slots (unpaid, in PersonalHandlers.ORDERS, so the pay screen finds it), the user's bookings.
        BOOKED.clear();
        SPENT.clear();
        GIVEN.clear();
        GIFT_LOG.clear();
        // The file server (app/upload/FileUploader): an ask names the files (comma lists of type = extensions, size and segs;
        // a video comes with its picture), sealed with the session key of addr; a one-segment file comes in the ask's body,
        // others a segment at a time in data requests. Bodies are XOR'd with the key. Stored files are served under upload/.
        s.on("upload_ask_encode", r -> {
            StandInServer.Session session = s.session(r.get("addr"));
            if (session == null) {
                return new JSONObject().put("code", 101);
            }
            String key = session.signKey;
            JSONObject ask = new JSONObject(StandInServer.aesDecrypt(r.get("data"), key.substring(0, 16), key.substring(key.length() - 16)));
            String[] types = ask.getString("type").split(",");
            String[] sizes = ask.getString("size").split(",");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < types.length; i++) {
                String id = "f" + UPLOAD_IDS.incrementAndGet();
                StandInServer.FILES.put("/upload/" + id + "." + types[i], new byte[Integer.parseInt(sizes[i].trim())]);
                UPLOADS.put(id, "/upload/" + id + "." + types[i]);
                ids.add(id);
            }
            if (ask.getString("segs").equals("1") && ask.getString("isdata").equals("true")) {
                System.arraycopy(xor(r.body, key), 0, StandInServer.FILES.get(UPLOADS.get(ids.get(0))), 0, r.body.length);
            }
            JSONObject more = new JSONObject().put("fileId", String.join("|", ids)).put("id", ids.get(0)).put("fileUrl", r.base + "upload/")
                    .put("filename", UPLOADS.get(ids.get(0)).substring("/upload/".length()));
            return new JSONObject().put("code", 0).put("moreInfo", StandInServer.aesEncrypt(more.toString(), key.substring(0, 16), key.substring(key.length() - 16)));
        });
        s.on("upload_data_encode", r -> {
            StandInServer.Session session = s.session(r.get("addr"));
            if (session == null) {
                return new JSONObject().put("code", 101);
            }
            String key = session.signKey;
            JSONObject seg = new JSONObject(StandInServer.aesDecrypt(r.get("data"), key.substring(0, 16), key.substring(key.length() - 16)));
            byte[] file = StandInServer.FILES.get(UPLOADS.getOrDefault(java.net.URLDecoder.decode(seg.getString("fileid"), StandardCharsets.UTF_8), ""));
            if (file == null || seg.getInt("start") + r.body.length > file.length) {
                return new JSONObject().put("code", 1);
            }
            System.arraycopy(xor(r.body, key), 0, file, seg.getInt("start"), r.body.length);
            return new JSONObject().put("code", 0);
        });
        // Publishing a short video (VideoPublishActivity, VideoCommitTask): save 1 keeps a draft, 2 sends it for review;
        // the video is the uploaded file video_source_id, its cover a picture served for it. My short videos (VideoWorkGridPage) lists the user's own, newest first.
        s.on("Get_short_video_notice", r -> StandInServer.ok().put("notice_title", "Notice").put("notice_datas", new JSONArray()));
        s.on("Gf_publish_short_video", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            String path = UPLOADS.get(r.get("video_source_id"));
            if (user == null || path == null) {
                return StandInServer.fail(1, user == null ? "not logged in" : "The video has not been uploaded");
            }
            boolean draft = r.get("save").equals("1");
            JSONObject old = myShort(r, r.get("id")); // a draft or withdrawn video of mine, saved or sent again
            String id = old != null ? old.getString("id") : String.valueOf(SHORTS.stream().mapToInt(v -> v.optInt("id")).max().orElse(9100) + 1);
            StandInServer.servePng(r.base + "media/short-" + id + ".png", 120, 160, new java.awt.Color(0x00897B), r.get("name")); // its cover, as the seeded ones have
            JSONObject video = new JSONObject().put("id", id)
                    .put("gfid", user.uid).put("video_title", r.get("name")).put("video_source_id", r.get("video_source_id"))
                    .put("video_logo", r.base + "media/short-" + id + ".png").put("video_url", r.base + path.substring(1)).put("clicks", 0).put("show_area", r.getInt("show_area"))
                    .put("state", draft ? 0 : 371).put("state_name", draft ? "Draft" : "Under review").put("state_time", day(0));
            if (old != null) {
                SHORTS.set(SHORTS.indexOf(old), video);
            } else {
                SHORTS.add(video);
            }
            return StandInServer.ok().put("id", video.getString("id")).put("state", video.getInt("state")).put("state_name", video.getString("state_name"));
        });
        s.on("User_short_video", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONArray found = new JSONArray();
            for (int i = SHORTS.size() - 1; user != null && i >= 0; i--) {
                if (SHORTS.get(i).optInt("gfid") == user.uid) {
                    found.put(SHORTS.get(i));
                }
            }
            return ClubHandlers.page(r, found);
        });
        // One of mine as VideoPublishActivity opens it from my short videos (video_id); its buttons (VideoControlTask sends the
        // state shown): 371 withdraws it from review to a draft, any other deletes it (no state in the reply: the page closes);
        // VideoPublishLimitActivity sets who sees it (show_area 1 public, 3 private).
        s.on("Get_short_video_info", r -> {
            JSONObject video = myShort(r, r.get("video_id"));
            return video == null ? StandInServer.fail(1, "no such video")
                    : StandInServer.ok().put("datas", video).put("notice_title", "Notice").put("notice_datas", new JSONArray());
        });
        s.on("Control_short_video", r -> {
            JSONObject video = myShort(r, r.get("video_id"));
            if (video == null || r.getInt("state") == 371 && video.getInt("state") != 371) {
                return StandInServer.fail(1, "This video can't be changed");
            }
            if (r.getInt("state") == 371) {
                video.put("state", 0).put("state_name", "Draft");
                return StandInServer.ok().put("state", 0).put("state_name", "Draft").put("msg", "Withdrawn");
            }
            SHORTS.remove(video);
            return StandInServer.ok().put("msg", "Deleted");
        });
        s.on("Set_short_video_show_area", r -> {
            JSONObject video = myShort(r, r.get("video_id"));
            if (video == null) {
                return StandInServer.fail(1, "no such video");
            }
            video.put("show_area", r.getInt("show_area"));
            return StandInServer.ok().put("msg", "Saved");
        });
        // Short videos (GfShortVideoActivity and its detail): a publisher's published videos, newest first, with their views (Qmdd_click, sector 6).
        s.on("Get_short_video", r -> {
            JSONArray found = new JSONArray();
            for (int i = SHORTS.size() - 1; i >= 0; i--) {
                JSONObject v = SHORTS.get(i);
                if (v.optString("gfid").equals(r.get("gfid")) && v.getInt("state") == 372) {
                    found.put(new JSONObject(v.toString()).put("clicks", v.getInt("clicks") + HomeHandlers.CLICKS.getOrDefault("6:" + v.getString("id"), 0)));
                }
            }
            return ClubHandlers.page(r, found).put("share_type", "0").put("report_type", "0");
        });
        WATCHED.clear();
        LIVE_WATCHED.clear();
        // Live watch history (WatchTimeRecordTask as LiveDetailActivity reports the time watched; WatchHistoryLoader
        // for My live's history row): one entry a programme, the last report kept, most recently watched first.
        s.on("user_watch_time_record", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("live_id"));
            if (user == null || live == null || !r.get("live_program_id").equals(live.getString("id") + "01")) {
                return StandInServer.fail(1, user == null ? "not logged in" : "no such programme");
            }
            Map<String, JSONObject> mine = LIVE_WATCHED.computeIfAbsent(user.uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
            mine.remove(r.get("live_program_id"));
            mine.put(r.get("live_program_id"), new JSONObject().put("live_id", r.get("live_id")).put("live_program_id", r.get("live_program_id"))
                    .put("last_time", r.get("last_time")).put("live_last_time", r.get("live_last_time")).put("s_time", SocialHandlers.now()));
            return StandInServer.ok();
        });
        s.on("My_video_watch_history", r -> {
            List<JSONObject> mine = r.session == null ? new ArrayList<>() : new ArrayList<>(LIVE_WATCHED.getOrDefault(r.session.userId, Map.of()).values());
            Collections.reverse(mine);
            JSONArray found = new JSONArray();
            for (JSONObject w : mine) {
                JSONObject live = withTimes(ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", w.getString("live_id")));
                found.put(new JSONObject(w.toString()).put("id", w.get("live_program_id")).put("live_title", live.get("title")).put("live_type", live.get("live_type"))
                        .put("logo", live.get("logo")).put("live_start", live.get("live_start")).put("live_end", live.get("live_end"))
                        .put("live_program_title", live.get("program_title")));
            }
            return ClubHandlers.page(r, found).put("count", found.length()).put("msg", found.length() == 0 ? "No watch history" : "ok");
        });
        // Its edit mode (DeleteWatchHistoryTask): the programme ids, comma-joined.
        s.on("delete_video_watch_history", r -> unwatch(r, LIVE_WATCHED, "live_program_id"));
        // Video watch history (AddWatchHistoryThread, WatchHistoryPage): one entry a video, the episode last watched, newest first.
        s.on("add_video_watch_history", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject video = ClubHandlers.find(s.data("videos").getJSONArray("videos"), "id", r.get("video_id"));
            if (user == null || video == null) {
                return StandInServer.fail(1, user == null ? "not logged in" : "no such video");
            }
            Map<String, JSONObject> mine = WATCHED.computeIfAbsent(user.uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
            mine.remove(video.getString("id"));
            mine.put(video.getString("id"), new JSONObject().put("id", video.getString("id")).put("video_title", video.getString("video_title"))
                    .put("video_logo", video.getString("video_logo")).put("area", video.getString("area")).put("year", video.getString("year"))
                    .put("video_series_id", r.get("video_series_id")).put("video_series_title", r.get("video_series_title"))
                    .put("last_time", r.getInt("last_time")).put("video_publish_time", day(0)));
            return StandInServer.ok();
        });
        // Buying a paid video (VideoBuyActivity): its product, an unpaid order (type 7) for PayActivity, and whether it is paid for.
        s.on("Get_video_product", r -> {
            JSONObject video = ClubHandlers.find(s.data("videos").getJSONArray("videos"), "id", r.get("video_id"));
            if (video == null || Double.parseDouble(video.getString("gf_price")) <= 0) {
                return StandInServer.fail(1, video == null ? "no such video" : "This video is free");
            }
            return StandInServer.ok().put("order_type", "7").put("post_fee", "0").put("datas", new JSONArray().put(new JSONObject()
                    .put("id", video.getString("id")).put("product_id", video.getString("id")).put("title", video.getString("video_title"))
                    .put("logo", video.getString("video_logo")).put("normal_price", video.getString("gf_price")).put("buy_count", 1)));
        });
        s.on("Add_video_order", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject video = ClubHandlers.find(s.data("videos").getJSONArray("videos"), "id", r.get("video_id"));
            if (user == null || video == null || Double.parseDouble(video.getString("gf_price")) <= 0) {
                return StandInServer.fail(1, "cannot buy this video");
            }
            String orderNum = "V" + (7000 + PersonalHandlers.ORDERS.size());
            PersonalHandlers.ORDERS.add(PersonalHandlers.unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 7).put("order_type_name", "Video").put("product_id", video.getString("id"))
                    .put("product_title", video.getString("video_title")).put("club_name", video.getString("club_name"))
                    .put("order_state", 1).put("state_name", "Unpaid").put("buy_amount", video.getString("gf_price"))
                    .put("show_fee", "Total " + video.getString("gf_price")).put("leaving_message", r.get("leave_a_message")));
            return StandInServer.ok().put("order_num", orderNum).put("sign_state", 2);
        });
        s.on("Is_buy_video", r -> boughtVideo(r, r.get("video_id")) ? StandInServer.ok() : StandInServer.fail(1, "Not bought yet"));
        s.on("get_video_watch_history", r -> {
            JSONArray found = new JSONArray();
            List<JSONObject> mine = r.session == null ? new ArrayList<>() : new ArrayList<>(WATCHED.getOrDefault(r.session.userId, Map.of()).values());
            for (int i = mine.size() - 1; i >= 0; i--) {
                found.put(mine.get(i));
            }
            r.params.put("per_page", r.get("pageSize")); // this list pages by pageSize
            JSONObject reply = ClubHandlers.page(r, found);
            return reply.put("msg", found.length() == 0 ? "No watch history" : "ok");
        });
        // Its edit mode (DeleteWatchHistoryThread): the video ids, comma-joined.
        s.on("del_video_watch_history", r -> unwatch(r, WATCHED, "video_id"));
        REMINDS.clear();
        // Reminders of coming programmes (LiveRemindSetter: actionType 0 sets, 1 cancels; ids comma-joined).
        s.on("set_live_remind", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "not logged in");
            }
            Set<String> mine = REMINDS.computeIfAbsent(user.uid, k -> ConcurrentHashMap.newKeySet());
            for (String id : r.get("live_program_id").split(",")) {
                JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", id.length() > 2 ? id.substring(0, id.length() - 2) : "");
                if (live == null || !id.endsWith("01")) {
                    return StandInServer.fail(1, "no such programme");
                }
                if (r.getInt("actionType") == 0) {
                    mine.add(id);
                } else {
                    mine.remove(id);
                }
            }
            return StandInServer.ok().put("msg", r.getInt("actionType") == 0 ? "Reminder set" : "Reminder cancelled");
        });
        s.on("live_remind_list", r -> {
            JSONArray found = new JSONArray();
            JSONArray lives = s.data("lives").getJSONArray("lives");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject live = withTimes(lives.getJSONObject(i));
                String programId = live.getString("id") + "01";
                if (r.session != null && REMINDS.getOrDefault(r.session.userId, Set.of()).contains(programId)) {
                    found.put(new JSONObject().put("id", programId).put("program_id", programId).put("live_id", live.getString("id"))
                            .put("live_title", live.getString("title")).put("live_logo", live.getString("logo")).put("live_type_name", live.getString("live_type"))
                            .put("live_start", live.getString("live_start")).put("live_end", live.getString("live_end")).put("program_title", live.getString("program_title")));
                }
            }
            return ClubHandlers.page(r, found);
        });
        // My live's attention list (menu 109): the clubs the user follows (sector 9 in ClubHandlers.FOLLOWS), as the lives'
        // promoters (author_type 502 opens the club), a page (page, pageSize) at a time; del_promugator_attention unfollows the ids.
        s.on("my_promugator_attention_list", r -> {
            if (r.session == null || r.session.userId == 0) {
                return StandInServer.fail(1, "not logged in");
            }
            JSONArray found = new JSONArray();
            JSONArray clubs = s.data("clubs").getJSONArray("clubs");
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject club = clubs.getJSONObject(i);
                String key = "9:" + club.getString("club_id");
                if (ClubHandlers.follows(r).contains(key)) {
                    long followers = ClubHandlers.FOLLOWS.values().stream().filter(f -> f.contains(key)).count();
                    found.put(new JSONObject().put("id", club.getString("club_id")).put("author_id", club.getString("club_id")).put("author_type", "502")
                            .put("author_name", club.getString("club_name")).put("author_logo", club.getString("club_logo")).put("attention_num", String.valueOf(followers)));
                }
            }
            int perPage = r.getInt("pageSize") > 0 ? r.getInt("pageSize") : 10;
            JSONArray datas = new JSONArray();
            for (int i = (Math.max(1, r.getInt("page")) - 1) * perPage; i < found.length() && datas.length() < perPage; i++) {
                datas.put(found.get(i));
            }
            return StandInServer.ok().put("datas", datas).put("count", found.length());
        });
        s.on("del_promugator_attention", r -> {
            if (r.session == null || r.session.userId == 0) {
                return StandInServer.fail(1, "not logged in");
            }
            for (String id : r.get("id").split(",")) {
                ClubHandlers.follows(r).remove("9:" + id.trim());
            }
            return StandInServer.ok().put("msg", "Unfollowed");
        });
        // Buying a paid live (VideoAddOrderActivity type 8): its product, an unpaid order (type 8) for PayActivity, and whether it is paid for.
        s.on("Get_video_live_product", r -> {
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("live_id"));
            if (live == null || Double.parseDouble(live.getString("fee")) <= 0) {
                return StandInServer.fail(1, live == null ? "no such live" : "This live is free");
            }
            return StandInServer.ok().put("order_type", "8").put("post_fee", "0").put("datas", new JSONArray().put(new JSONObject()
                    .put("id", live.getString("id")).put("product_id", live.getString("id")).put("title", live.getString("title"))
                    .put("logo", live.getString("logo")).put("normal_price", live.getString("fee")).put("buy_count", 1)));
        });
        s.on("Add_video_live_order", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("live_id"));
            if (user == null || live == null || Double.parseDouble(live.getString("fee")) <= 0) {
                return StandInServer.fail(1, "cannot buy this live");
            }
            String orderNum = "L" + (8000 + PersonalHandlers.ORDERS.size());
            PersonalHandlers.ORDERS.add(PersonalHandlers.unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 8).put("order_type_name", "Live").put("product_id", live.getString("id"))
                    .put("product_title", live.getString("title")).put("club_name", live.getString("club_name"))
                    .put("order_state", 1).put("state_name", "Unpaid").put("buy_amount", live.getString("fee"))
                    .put("show_fee", "Total " + live.getString("fee")).put("leaving_message", r.get("leave_a_message")));
            return StandInServer.ok().put("order_num", orderNum).put("sign_state", 2);
        });
        s.on("Is_buy_video_live", r -> boughtLive(r, r.get("live_id")) ? StandInServer.ok() : StandInServer.fail(1, "Not bought yet"));
        // Red packets (LiveDetailController v_hb): the amounts on offer, the programme's signed players they go to,
        // and an unpaid order (type 1424) for PayActivity: a listed amount, or another amount within min-max.
        s.on("get_envelopes", r -> StandInServer.ok().put("min_price", "1").put("max_price", "200").put("input_notify", "Enter an amount")
                .put("area_notify", "From 1 to 200").put("rule_name", "Rules").put("rule_url", "").put("reward_pic", "").put("reward_gif", "")
                .put("datas", s.data("lives").getJSONArray("envelopes")));
        s.on("get_live_sign", r -> {
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("video_live_id"));
            JSONArray datas = new JSONArray();
            JSONArray signs = live == null ? new JSONArray() : live.optJSONArray("signs") == null ? new JSONArray() : live.getJSONArray("signs");
            for (int i = 0; i < signs.length(); i++) {
                datas.put(new JSONObject(signs.getJSONObject(i).toString()).put("programs_id", live.getString("id") + "01"));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("send_red_envelopes_add_order", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("live_id"));
            JSONObject actor = live == null || live.optJSONArray("signs") == null ? null : ClubHandlers.find(live.getJSONArray("signs"), "id", r.get("live_reward_actor_id"));
            JSONObject offered = ClubHandlers.find(s.data("lives").getJSONArray("envelopes"), "id", r.get("live_reward_id"));
            double price = r.get("buy_price").isEmpty() ? 0 : Double.parseDouble(r.get("buy_price"));
            if (user == null || live == null || live.optInt("is_reward_red_packets") == 0 || !r.get("live_program_id").equals(live.getString("id") + "01")) {
                return StandInServer.fail(1, "Red packets are closed");
            } else if (actor == null) {
                return StandInServer.fail(1, "Choose a player");
            } else if (offered != null ? !offered.getString("reward_price").equals(r.get("buy_price")) : price < 1 || price > 200) {
                return StandInServer.fail(1, "From 1 to 200");
            }
            String orderNum = "R" + (1400 + PersonalHandlers.ORDERS.size());
            PersonalHandlers.ORDERS.add(PersonalHandlers.unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 1424).put("order_type_name", "Red packet").put("product_id", live.getString("id"))
                    .put("product_title", "Red packet for " + actor.getString("gf_name")).put("actor_id", actor.getString("id"))
                    .put("order_state", 1).put("state_name", "Unpaid").put("buy_amount", r.get("buy_price"))
                    .put("show_fee", "Total " + r.get("buy_price")));
            return StandInServer.ok().put("order_num", orderNum).put("sign_state", 2);
        });
        // The live's rank tab (LiveRankLoader): coins given in its room, red packets paid for it; shares are not counted.
        s.on("reward_rank", r -> rank(r, GIVEN.getOrDefault(r.get("live_id"), Map.of())));
        s.on("envelopes_rank", r -> {
            Map<Integer, double[]> paid = new ConcurrentHashMap<>();
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (o.optInt("order_type") == 1424 && o.optString("product_id").equals(r.get("live_id")) && o.optInt("order_state") != 1) {
                    paid.merge(o.getInt("uid"), new double[] {Double.parseDouble(o.getString("buy_amount")), 1}, (a, b) -> new double[] {a[0] + b[0], a[1] + b[1]});
                }
            }
            return rank(r, paid);
        });
        s.on("share_rank", r -> rank(r, Map.of()));
        // Purchase records (PuchaseRecordActivity, My live 112, a rank row): the user's gifts (1396) and paid red packets
        // (1394), newest first, of one programme and month when asked.
        s.on("my_reward_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            List<JSONObject> all = new ArrayList<>(GIFT_LOG);
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (o.optInt("order_type") == 1424 && o.optInt("order_state") != 1) {
                    JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", o.getString("product_id"));
                    JSONObject actor = live == null || !live.has("signs") ? null : ClubHandlers.find(live.getJSONArray("signs"), "id", o.optString("actor_id"));
                    all.add(new JSONObject().put("uid", o.getInt("uid")).put("interact_type", 1394).put("live_program_id", o.getString("product_id") + "01")
                            .put("live_program_title", live == null ? "" : live.getString("program_title")).put("live_reward_gf_name", "")
                            .put("live_reward_actor_name", actor == null ? "" : actor.getString("gf_name")).put("live_reward_name", "Red packet")
                            .put("live_reward_num", "1").put("live_reward_price", o.getString("buy_amount")).put("pay_total", o.getString("buy_amount"))
                            .put("reward_pic", "").put("pay_time", o.optString("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))));
                }
            }
            all.sort((a, b) -> b.optString("pay_time").compareTo(a.optString("pay_time")));
            JSONArray found = new JSONArray();
            for (JSONObject record : all) {
                if (user != null && record.getInt("uid") == user.uid && (r.get("interact_type").matches("0?") || r.get("interact_type").equals(record.optString("interact_type")))
                        && (r.get("live_program_id").isEmpty() || r.get("live_program_id").equals(record.getString("live_program_id")))
                        && record.getString("pay_time").startsWith(r.get("date"))) {
                    found.put(record);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found).put("count", found.length());
            return r.getInt("get_menu") == 1 ? reply.put("type", new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"))
                    .put(new JSONObject().put("id", "1396").put("name", "Gifts")).put(new JSONObject().put("id", "1394").put("name", "Red packets"))) : reply;
        });
        // The live's shop tab (LiveMallLoader): the goods it names, as the mall lists them.
        s.on("get_live_mall", r -> {
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", r.get("live_id"));
            JSONArray goods = new JSONArray();
            for (int i = 0; live != null && live.has("goods") && i < live.getJSONArray("goods").length(); i++) {
                JSONObject p = ClubHandlers.find(s.data("mall_products").getJSONArray("products"), "id", live.getJSONArray("goods").getString(i));
                goods.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")).put("logo", "")
                        .put("fee", p.getString("fee")).put("original_cost", p.getString("original_cost")));
            }
            return ClubHandlers.page(r, goods);
        });
        // The live notice calendar (LiveNoticeLoader): types, the days of a month that have lives, one day's lives.
        s.on("get_live_type", r -> StandInServer.ok().put("datas", s.data("lives").getJSONArray("types")));
        s.on("live_month_notice", r -> {
            JSONArray datas = new JSONArray();
            for (JSONObject live : livesOfType(s, r.get("type"))) {
                if (live.getString("live_start").startsWith(r.get("date")) || live.getString("live_end").startsWith(r.get("date"))) {
                    datas.put(new JSONObject().put("start_date", live.getString("live_start").substring(0, 10)).put("end_date", live.getString("live_end").substring(0, 10)));
                }
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("get_live_list", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject live : livesOfType(s, r.get("type"))) {
                if (live.getString("live_start").substring(0, 10).compareTo(r.get("date")) <= 0 && live.getString("live_end").substring(0, 10).compareTo(r.get("date")) >= 0) {
                    found.put(live);
                }
            }
            JSONObject reply = ClubHandlers.page(r, found).put("count", found.length()).put("msg", found.length() == 0 ? "No lives on this day" : "ok");
            return r.getInt("get_state") == 1 ? reply.put("state", s.data("lives").getJSONObject("state")) : reply;
        });
        ROOMS.clear();
        ROOM_TALK.clear();
        // Live chat history (LiveInteractionTask): newest first, older than pre_id when given.
        s.on("Live_interaction", r -> {
            List<JSONObject> talk = ROOM_TALK.getOrDefault(r.get("live_id"), new ArrayList<>());
            JSONArray datas = new JSONArray();
            int perPage = r.getInt("per_page") > 0 ? r.getInt("per_page") : 20;
            for (int i = talk.size() - 1; i >= 0 && datas.length() < perPage; i--) {
                if (r.getInt("pre_id") == 0 || talk.get(i).getLong("msg_id") < r.getInt("pre_id")) {
                    datas.put(talk.get(i));
                }
            }
            return StandInServer.ok().put("datas", datas).put("min_id", talk.isEmpty() ? 0 : talk.get(0).getLong("msg_id"));
        });
        s.on("get_ddy_data", r -> {
            JSONObject venue = venue(s, r.get("nid"));
            if (venue == null) {
                return StandInServer.fail(1, "no such venue");
            }
            JSONArray times = s.data("venues").getJSONArray("times");
            JSONArray datas = new JSONArray();
            for (int i = 0; i < times.length(); i++) {
                String time = times.getJSONObject(i).getString("timename");
                String id = venue.getString("nid") + "_" + r.get("date") + "_" + times.getJSONObject(i).getString("id");
                Integer by = BOOKED.get(id);
                datas.put(new JSONObject().put("id", id).put("list_id", "").put("s_timename", time).put("sale_price", venue.getString("price"))
                        .put("s_timestar", r.get("date") + " " + time.substring(0, 5) + ":00").put("order_gfid", by != null && r.session != null && by == r.session.userId ? by : 0)
                        .put("order_name", by == null ? "" : "Booked"));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("Add_ddy_order", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            String[] ids = r.get("data_id").split(",");
            JSONObject venue = venue(s, ids[0].split("_")[0]);
            if (user == null || venue == null || r.get("contact_phone").isEmpty()) {
                return StandInServer.fail(1, "cannot book");
            }
            synchronized (BOOKED) {
                for (String id : ids) {
                    if (BOOKED.containsKey(id) || !id.startsWith(venue.getString("nid") + "_")) {
                        return StandInServer.fail(1, "This time is already booked");
                    }
                }
                for (String id : ids) {
                    BOOKED.put(id, user.uid);
                }
            }
            String amount = String.format("%.2f", Double.parseDouble(venue.getString("price")) * ids.length);
            String orderNum = "D" + (5000 + PersonalHandlers.ORDERS.size());
            String when = ids[0].split("_")[1] + " " + ids.length + " slot(s)";
            PersonalHandlers.ORDERS.add(PersonalHandlers.unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 353).put("order_type_name", "Venue booking").put("product_title", venue.getString("name"))
                    .put("service_name", venue.getString("name")).put("service_content", when).put("show_type", venue.getString("type_name"))
                    .put("club_id", venue.getString("club_id")).put("club_name", venue.getString("club_name")).put("data_id", r.get("data_id"))
                    .put("service_id", venue.getString("nid")).put("t_typeid", venue.getInt("t_typeid"))
                    .put("contact_phone", r.get("contact_phone")).put("order_state", 1).put("state_name", "Unpaid")
                    .put("buy_amount", amount).put("show_fee", "Total " + amount));
            return StandInServer.ok().put("order_num", orderNum);
        });
        s.on("user_ddy_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONArray found = new JSONArray();
            for (JSONObject o : PersonalHandlers.ORDERS) {
                String state = r.get("order_state");
                if (user != null && o.getInt("uid") == user.uid && o.getInt("order_type") == 353
                        && (state.isEmpty() || state.equals("0") || state.equals(o.optString("order_state")))) {
                    found.put(booking(o));
                }
            }
            JSONObject reply = ClubHandlers.page(r, found).put("totalCount", found.length());
            return r.getInt("get_option") == 1 ? reply.put("order_state_list", s.data("venues").getJSONArray("order_states")) : reply;
        });
        serveBookingAfterSale(s);
        // Episodes of a video for the download picker (VideoSeriesLoader): the same episode list the detail gives.
        s.on("Video_series", r -> {
            JSONObject data = s.data("videos");
            JSONObject video = ClubHandlers.find(data.getJSONArray("videos"), "id", r.get("video_id"));
            if (video == null) {
                return StandInServer.fail(1, "no such video");
            }
            return StandInServer.ok().put("video_id", video.getString("id")).put("video_title", video.getString("video_title"))
                    .put("datas", video.getJSONArray("series")).put("definition_data", data.getJSONArray("definition_data")).put("definition_def_pos", 0);
        });
        // A download started (DownloadAddTask): counted per video; total is the video's download count.
        s.on("add_download_record", r -> {
            if (ClubHandlers.find(s.data("videos").getJSONArray("videos"), "id", r.get("video_id")) == null || r.session == null) {
                return StandInServer.fail(1, "no such video");
            }
            DOWNLOADS.computeIfAbsent(r.get("video_id"), k -> ConcurrentHashMap.newKeySet()).add(r.session.userId + ":" + r.get("video_series_id"));
            return StandInServer.ok().put("total", DOWNLOADS.get(r.get("video_id")).size());
        });
        // A replay's download started (LiveDetailAdapter's download icon, VideoDownloadReporter): counted per programme.
        s.on("add_video_download", r -> {
            if (r.session == null || r.get("live_program_id").isEmpty()) {
                return StandInServer.fail(1, "no such programme");
            }
            DOWNLOADS.computeIfAbsent(r.get("live_program_id"), k -> ConcurrentHashMap.newKeySet()).add(r.session.userId + ":" + r.get("video_url"));
            return StandInServer.ok().put("total", DOWNLOADS.get(r.get("live_program_id")).size());
        });
        serveEpisodes(s);
        servePictures(s);
        s.on("Gf_video_list", r -> {
            JSONObject reply = ClubHandlers.page(r, videos(s, 0)).put("adver", new JSONArray());
            return r.getInt("get_type") == 1 ? reply.put("type_datas", s.data("videos").getJSONArray("type_datas")) : reply;
        });
        // A type's videos, as its tab lists them and as the video screen's Filter (search_video) shows them.
        StandInServer.Handler typeVideos = r -> {
            JSONObject reply = ClubHandlers.page(r, videos(s, r.getInt("video_type")));
            return reply.put("totalCount", reply.getInt("total_count")).put("adver", new JSONArray())
                    .put("year_datas", new JSONArray()).put("area_datas", new JSONArray());
        };
        s.on("Gf_type_video_list", typeVideos);
        s.on("search_video", typeVideos);
        s.on("get_video_detail", r -> {
            JSONObject data = s.data("videos");
            JSONObject video = ClubHandlers.find(data.getJSONArray("videos"), "id", r.get("video_id"));
            // A short video (sector 6 of GfShortVideoDetailAdapter): one published, or the user's own; its one clip is the video.
            JSONObject clip = null;
            for (JSONObject v : SHORTS) {
                clip = v.optString("id").equals(r.get("video_id")) && (v.getInt("state") == 372 || myShort(r, r.get("video_id")) != null) ? v : clip;
            }
            if (video == null && clip != null) {
                video = new JSONObject(clip.toString()).put("series", new JSONArray()).put("video_url_hd", clip.getString("video_url"))
                        .put("bf_num", clip.getInt("clicks") + HomeHandlers.CLICKS.getOrDefault("6:" + clip.getString("id"), 0));
            }
            if (video == null) {
                return StandInServer.fail(1, "no such video");
            }
            JSONObject reply = new JSONObject(video.toString());
            JSONArray series = (JSONArray) reply.remove("series");
            // share_type 12 = a video, the type under which a shared link (LinkRouter) opens it.
            reply.put("video_id", video.getString("id")).put("share_type", "12").put("datas", series).put("show_series", "All episodes (" + series.length() + ")")
                    .put("definition_data", data.getJSONArray("definition_data")).put("definition_def_pos", 0)
                    .put("speed_data", data.getJSONArray("speed_data")).put("speed_pos", 0);
            // Each episode's size at the default definition (the data-usage prompt before playing off Wi-Fi).
            String size = data.getJSONArray("definition_data").getJSONObject(0).getString("size");
            for (int i = 0; i < reply.getJSONArray("datas").length(); i++) {
                reply.getJSONArray("datas").getJSONObject(i).put("v_file_size", reply.getJSONArray("datas").getJSONObject(i).optString(size));
            }
            // A priced video not yet bought asks for payment (pay 1) once its free minutes (t_duration) are watched.
            reply.put("pay", Double.parseDouble(video.optString("gf_price", "0")) > 0 && !boughtVideo(r, video.getString("id")) ? 1 : 0);
            return reply.put("error", 0).put("msg", "ok");
        });
    }

    /** Reviews of venue bookings (Add_ddy_evaluate), by order number. */
    public static final Map<String, JSONObject> REVIEWS = new ConcurrentHashMap<>();

    /**
     * A venue booking as the lists and details show it: its actions (control codes: 1 cancel,
     * 3 delete, 4 check-in code, 5 refund, 6 review, 7 withdraw the refund) follow its state:
     * 1 unpaid, 2 paid (checked in once the venue scanned its code), 6 refund requested, else
     * cancelled.
     */
    private static JSONObject booking(JSONObject o) throws Exception {
        int state = o.getInt("order_state");
        boolean signed = o.optInt("is_sign") == 1;
        String control = state == 1 ? "1" : state == 2 ? (signed ? "4,6" : "4,5") : state == 6 ? "7" : "3";
        String name = state == 1 ? "Unpaid" : state == 2 ? (signed ? "Checked in" : "Paid") : state == 6 ? "Refund requested" : "Cancelled";
        return new JSONObject(o.toString()).put("control", control).put("state_name", name).put("state_notify", "").put("is_pay", state == 2 || state == 6 ? 1 : 0)
                .put("is_evalua", REVIEWS.containsKey(o.getString("order_num")) ? 1 : -1).put("is_return", state == 6 ? 1 : -1)
                .put("order_fee", o.getString("buy_amount")).put("service_fee", o.getString("buy_amount")).put("order_fee_title", "Paid").put("service_type", o.optString("show_type"))
                .put("service_show_html", o.optString("service_content")).put("show_content", o.optString("service_content"))
                .put("sign_code", o.getString("order_num").substring(1) + "77").put("service_order_num", o.getString("order_num"))
                .put("order_detail", "Order " + o.getString("order_num")).put("r_order_num", o.optString("r_order_num"));
    }

    /** The signed-in user's venue booking with that number, or null. */
    private static JSONObject myBooking(StandInServer.Request r, String orderNum) throws Exception {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (user != null && o.getInt("uid") == user.uid && o.getInt("order_type") == 353 && o.getString("order_num").equals(orderNum)) {
                return o;
            }
        }
        return null;
    }

    /** The slots of the signed-in user's paid bookings not yet checked in, as sign list rows. */
    private static JSONArray toBeUsed(StandInServer s, StandInServer.Request r) throws Exception {
        AccountHandlers.User user = AccountHandlers.user(r);
        JSONArray rows = new JSONArray();
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (user != null && o.getInt("uid") == user.uid && o.getInt("order_type") == 353 && o.getInt("order_state") == 2 && o.optInt("is_sign") != 1) {
                JSONObject venue = venue(s, o.getString("data_id").split("_")[0]);
                JSONObject project = venue.getJSONArray("project_list").getJSONObject(0);
                JSONArray slots = slots(s, o);
                for (int i = 0; i < slots.length(); i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    rows.put(new JSONObject().put("id", slot.getString("id")).put("order_num", o.getString("order_num")).put("info_order_num", o.getString("order_num"))
                            .put("project_name", project.getString("project_name")).put("site_type_name", project.getJSONArray("site_type").getJSONObject(0).getString("site_type_name"))
                            .put("service_data_name", project.getString("project_name") + " " + slot.getString("service_content").split(" ")[1])
                            .put("servic_time_star", slot.getString("servic_time_star")).put("buy_price", slot.getString("buy_price")).put("service_ico", venue.getString("logo")));
                }
            }
        }
        return rows;
    }

    /** The booked slots of a booking as refund rows: "date time" at the venue's price, starting then. */
    private static JSONArray slots(StandInServer s, JSONObject o) throws Exception {
        JSONObject venue = venue(s, o.getString("data_id").split("_")[0]);
        JSONArray rows = new JSONArray();
        for (String id : o.getString("data_id").split(",")) {
            String[] part = id.split("_");
            String time = ClubHandlers.find(s.data("venues").getJSONArray("times"), "id", part[2]).getString("timename");
            rows.put(new JSONObject().put("id", id).put("service_content", part[1] + " " + time).put("buy_price", venue.getString("price"))
                    .put("servic_time_star", part[1] + " " + time.substring(0, 5) + ":00").put("is_refund", 1).put("buy_count", 1));
        }
        return rows;
    }

    /**
     * After a venue booking is paid: the refund of chosen slots less a 10% service charge, the
     * check-in code that the venue scans (scan_sign), the review of a checked-in booking.
     */
    private static void serveBookingAfterSale(StandInServer s) {
        REVIEWS.clear();
        // The venue sector's sign list (DdySignCountLoader, DdySignListLoader): the slots of the
        // user's paid bookings not yet checked in, one row a slot, opening the booking (user_ddy_detail).
        s.on("Ddy_to_be_used_num", r -> StandInServer.ok().put("count", toBeUsed(s, r).length()));
        s.on("Ddy_to_be_used_list", r -> {
            JSONArray rows = toBeUsed(s, r);
            return StandInServer.ok().put("datas", rows).put("totalCount", rows.length());
        });
        s.on("user_ddy_detail", r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            return o == null ? StandInServer.fail(1, "no such booking") : StandInServer.ok().put("datas", booking(o));
        });
        s.on("Get_ddy_can_refund_list", r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            if (o == null || !booking(o).getString("control").equals("4,5")) {
                return StandInServer.fail(1, "This booking cannot be refunded");
            }
            JSONObject b = booking(o);
            return StandInServer.ok().put("club_name", b.getString("club_name")).put("service_name", b.getString("service_name"))
                    .put("service_type", b.getString("service_type")).put("order_type_name", b.getString("order_type_name"))
                    .put("service_pic", "").put("refund_describe", "10% of each slot is kept as a service charge")
                    .put("refund_notice", "This slot cannot be refunded").put("service_fee_describe", "10% of each slot")
                    .put("refund_percent", new JSONArray().put(new JSONObject().put("return_start_time", 0).put("return_time", 0).put("return_float_Percentage", 10)))
                    .put("datas", slots(s, o));
        });
        StandInServer.Handler refundSlots = r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            if (o == null || !booking(o).getString("control").equals("4,5") || r.get("data_id").isEmpty()) {
                return StandInServer.fail(1, "This booking cannot be refunded");
            }
            double paid = 0;
            JSONArray rows = slots(s, o);
            for (String id : r.get("data_id").split(",")) {
                JSONObject row = ClubHandlers.find(rows, "id", id);
                if (row == null) {
                    return StandInServer.fail(1, "No such slot");
                }
                paid += Double.parseDouble(row.getString("buy_price"));
            }
            String refund = String.format("%.2f", paid * 0.9);
            synchronized (BOOKED) {
                for (String id : r.get("data_id").split(",")) {
                    BOOKED.remove(id);
                }
            }
            o.put("order_state", 6).put("state_name", "Refund requested").put("r_order_num", "R" + o.getString("order_num"))
                    .put("return_paid", String.format("%.2f", paid)).put("return_fee", refund).put("return_slots", r.get("data_id"));
            return StandInServer.ok().put("order_num", o.getString("r_order_num")).put("msg", "Refund requested");
        };
        s.on("Apply_ddy_order_return", refundSlots);
        // The order detail's refund (RefundApplyThread, by the booking's id): all its slots.
        s.on("Apply_refund_service", r -> {
            JSONObject o = myBooking(r, r.get("id"));
            r.params.put("order_num", r.get("id"));
            r.params.put("data_id", o == null ? "" : o.getString("data_id"));
            return refundSlots.handle(r);
        });
        // The refund of that detail (ServeRefundDetailLoader): 1150 requested, which its button withdraws (User_ddy_control 2).
        s.on("get_order_details", r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            if (o == null || o.getInt("order_state") != 6) {
                return StandInServer.fail(1, "no such refund");
            }
            double paid = Double.parseDouble(o.getString("return_paid"));
            return StandInServer.ok().put("after_sale_state", 1150).put("after_sale_state_name", "Refund requested").put("reurn_notify", "Waiting for the venue")
                    .put("order_num", o.getString("order_num")).put("info_order_num", o.getString("order_num")).put("return_order_num", o.getString("r_order_num"))
                    .put("s_name", o.getString("service_name")).put("show_name", o.getString("service_content")).put("logo", "").put("add_time", "")
                    .put("sale_money", o.getString("return_paid")).put("ret_money", o.getString("return_fee"))
                    .put("service_fee", String.format("%.2f", paid - Double.parseDouble(o.getString("return_fee"))));
        });
        s.on("User_ddy_return_detail", r -> {
            JSONObject o = myBooking(r, r.get("r_order_num").replaceFirst("^R", ""));
            if (o == null || o.getInt("order_state") != 6) {
                return StandInServer.fail(1, "no such refund");
            }
            JSONObject b = booking(o);
            double paid = Double.parseDouble(o.getString("return_paid"));
            return StandInServer.ok().put("datas", b.put("service_fee", o.getString("return_paid")).put("ret_money", o.getString("return_fee"))
                    .put("restocking_fee", String.format("%.2f", paid - Double.parseDouble(o.getString("return_fee"))))
                    .put("sale_money_title", "Paid").put("restocking_fee_title", "Service charge").put("ret_money_title", "Refund")
                    .put("order_detail_title", "Refund " + o.getString("r_order_num")).put("order_detail_notify", "Slots " + o.getString("return_slots")));
        });
        // My bookings' buttons (DdyControlTask): 1 cancels an unpaid booking and frees its slots, 2 withdraws a refund request
        // (by its refund number) and books its slots again, 5 deletes a cancelled booking.
        s.on("User_ddy_control", r -> {
            int type = r.getInt("type");
            JSONObject o = myBooking(r, type == 2 ? r.get("order_num").replaceFirst("^R", "") : r.get("order_num"));
            String control = o == null ? "" : booking(o).getString("control");
            if (type == 1 && control.equals("1") || type == 2 && control.equals("7")) {
                synchronized (BOOKED) {
                    String[] ids = o.getString(type == 1 ? "data_id" : "return_slots").split(",");
                    for (String id : ids) {
                        if (type == 2 && BOOKED.containsKey(id)) {
                            return StandInServer.fail(1, "This time has been booked meanwhile");
                        }
                    }
                    for (String id : ids) {
                        if (type == 1) {
                            BOOKED.remove(id);
                        } else {
                            BOOKED.put(id, o.getInt("uid"));
                        }
                    }
                }
                o.put("order_state", type == 1 ? 5 : 2).put("state_name", type == 1 ? "Cancelled" : "Paid").remove("r_order_num");
                return StandInServer.ok().put("msg", type == 1 ? "Booking cancelled" : "Refund withdrawn");
            }
            if (type == 5 && control.equals("3")) {
                PersonalHandlers.ORDERS.remove(o);
                return StandInServer.ok().put("msg", "Booking deleted");
            }
            return StandInServer.fail(1, "This booking can't be changed");
        });
        // The order detail that a booking's link or notice opens (DdyOrderDetailLoader): the
        // service order number is the booking's number.
        s.on("Get_ddy_service_order_detail", r -> {
            JSONObject o = myBooking(r, r.get("service_order_num"));
            if (o == null) {
                return StandInServer.fail(1, "no such booking");
            }
            // Its refund rule (10% kept until the first slot starts); a refund requested is code 5 with is_return 1 here.
            JSONObject b = booking(o).put("service_start_time", slots(s, o).getJSONObject(0).getString("servic_time_star")).put("service_fee", o.getString("buy_amount"))
                    .put("return_rule", new JSONArray().put(new JSONObject().put("min", 0).put("max", 8760).put("restocking", 10)))
                    .put("return_content", "Paid service_fee: restocking_fee kept, back_fee refunded").put("return_notify", "10% is kept as a service charge");
            if (o.getInt("order_state") == 6) {
                b.put("control", "5").put("actual_refund", o.getString("return_fee")).put("actual_refund_name", "Refund");
            }
            return StandInServer.ok().put("datas", b);
        });
        // The venue scans a paid booking's check-in code (ScanSignTask).
        s.on("scan_sign", r -> {
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (o.getInt("order_type") == 353 && o.getString("order_num").equals(r.get("service_order_num"))
                        && String.valueOf(o.getInt("uid")).equals(r.get("sign_gfid")) && booking(o).getString("sign_code").equals(r.get("sign_code"))) {
                    if (o.getInt("order_state") != 2) {
                        return StandInServer.fail(1, "This booking cannot be used");
                    }
                    o.put("is_sign", 1).put("state_name", "Checked in");
                    // The booking's user is told (notice 335: its order number as service_code, order type 353).
                    SocialHandlers.notice(s, 335, new AccountHandlers.User(), AccountHandlers.USERS.get(o.getInt("uid")),
                            new JSONObject().put("service_code", o.getString("order_num")).put("service_type", 353));
                    return StandInServer.ok().put("msg", "Checked in");
                }
            }
            return StandInServer.fail(1, "Wrong check-in code");
        });
        s.on("Get_ddy_can_evaluate_list", r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            if (o == null || !booking(o).getString("control").equals("4,6") || REVIEWS.containsKey(o.getString("order_num"))) {
                return StandInServer.fail(1, "This booking cannot be reviewed");
            }
            JSONArray marks = new JSONArray();
            for (String name : new String[] {"Venue", "Service"}) {
                JSONArray scores = new JSONArray();
                for (int i = 1; i <= 5; i++) {
                    scores.put(new JSONObject().put("score", i).put("score_name", i + " of 5"));
                }
                marks.put(new JSONObject().put("mark_id", String.valueOf(marks.length() + 1)).put("mark_name", name).put("max_score", 5).put("mark_datas", scores));
            }
            return booking(o).put("error", 0).put("msg", "ok").put("datas", marks);
        });
        s.on("Add_ddy_evaluate", r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            if (o == null || !booking(o).getString("control").equals("4,6") || REVIEWS.containsKey(o.getString("order_num"))) {
                return StandInServer.fail(1, "This booking cannot be reviewed");
            }
            JSONArray given = new JSONArray(new String(Base64.getDecoder().decode(r.get("f_mark")), StandardCharsets.UTF_8));
            JSONArray marks = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                int score = given.getJSONObject(i).getInt("mark_score");
                marks.put(new JSONObject().put("f_achid", given.getJSONObject(i).getString("mark_id")).put("f_achievemen_name", i == 0 ? "Venue" : "Service")
                        .put("max_score", 5).put("f_mark1", score).put("f_mark1_name", score + " of 5"));
            }
            REVIEWS.put(o.getString("order_num"), new JSONObject().put("evaluated", marks).put("evaluate_info", r.get("evaluate_info"))
                    .put("evaluate_img", r.get("evaluate_img")).put("is_anonymity", r.getInt("is_anonymity"))
                    .put("evaluate_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return StandInServer.ok().put("msg", "Thank you for your review");
        });
        s.on("Get_ddy_evaluate_detail", r -> {
            JSONObject o = myBooking(r, r.get("order_num"));
            JSONObject review = o == null ? null : REVIEWS.get(o.getString("order_num"));
            if (review == null) {
                return StandInServer.fail(1, "no such review");
            }
            JSONObject datas = booking(o);
            for (String key : review.keySet()) {
                datas.put(key, review.get(key));
            }
            datas.put("id", o.optString("service_id")); // the reviewed venue, which the review's row opens
            return StandInServer.ok().put("datas", datas);
        });
    }

    /** Booked slots (venue nid_date_time id) and who booked them. */
    public static final Map<String, Integer> BOOKED = new ConcurrentHashMap<>();

    /** Who downloaded which episode ("uid:series id"), by video id. */
    public static final Map<String, Set<String>> DOWNLOADS = new ConcurrentHashMap<>();

    /**
     * Serves each episode's HLS address (videos.json, url ending .m3u8) and each finished live's
     * replay (lives.json playback_url).
     */
    private static void serveEpisodes(StandInServer s) {
        DOWNLOADS.clear();
        try {
            JSONArray videos = s.data("videos").getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                JSONArray series = videos.getJSONObject(i).getJSONArray("series");
                for (int j = 0; j < series.length(); j++) {
                    serveHls(series.getJSONObject(j).getString("video_url_hd"), series.getJSONObject(j).getString("id"));
                    serveClip(series.getJSONObject(j).getString("video_url_hd"));
                }
            }
            JSONArray lives = s.data("lives").getJSONArray("lives");
            for (int i = 0; i < lives.length(); i++) {
                if (lives.getJSONObject(i).has("playback_url")) {
                    serveHls(lives.getJSONObject(i).getString("playback_url"), lives.getJSONObject(i).getString("id") + "01");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/videos.json, data/lives.json", e);
        }
    }

    /** Serves an address of a plain file (not .m3u8) as eight frames of silent mono AAC in ADTS, the least that a player can prepare. */
    private static void serveClip(String url) {
        String path = java.net.URI.create(url).getPath();
        if (path.endsWith(".m3u8")) {
            return;
        }
        int frame = 100;
        byte[] clip = new byte[8 * frame];
        for (int at = 0; at < clip.length; at += frame) {
            // ADTS header: MPEG-4 AAC LC, 44.1 kHz, one channel, no CRC, this frame's length.
            byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (frame >> 11)), (byte) (frame >> 3), (byte) (((frame & 7) << 5) | 0x1F), (byte) 0xFC};
            System.arraycopy(header, 0, clip, at, header.length);
        }
        StandInServer.FILES.put(path, clip);
    }

    /** Serves an address ending .m3u8 as a playlist of two segments, each two MPEG-TS packets (sync byte 0x47) that carry the id. */
    private static void serveHls(String url, String id) {
        String path = java.net.URI.create(url).getPath();
        if (!path.endsWith(".m3u8")) {
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int k = 0; k < 2; k++) {
            byte[] ts = new byte[2 * 188];
            byte[] mark = (id + "-" + k).getBytes(StandardCharsets.UTF_8);
            for (int at = 0; at < ts.length; at += 188) {
                ts[at] = 0x47;
                System.arraycopy(mark, 0, ts, at + 4, mark.length);
            }
            StandInServer.FILES.put(path.substring(0, path.lastIndexOf('/') + 1) + name + "-" + k + ".ts", ts);
            playlist.append("#EXTINF:10.0,\n").append(name).append("-").append(k).append(".ts\n");
        }
        StandInServer.FILES.put(path, playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves each photo live's pictures (lives.json "pics") as a solid PNG of the picture's width and height. */
    private static void servePictures(StandInServer s) {
        try {
            JSONArray lives = s.data("lives").getJSONArray("lives");
            for (int i = 0; i < lives.length(); i++) {
                JSONArray pics = lives.getJSONObject(i).optJSONArray("pics");
                for (int j = 0; pics != null && j < pics.length(); j++) {
                    JSONObject pic = pics.getJSONObject(j);
                    StandInServer.servePng(pic.getString("url"), pic.getInt("width"), pic.getInt("height"), new java.awt.Color(0x1E88E5));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/lives.json", e);
        }
    }

    /** Uploaded files: their id -> the path they are served under. */
    public static final Map<String, String> UPLOADS = new ConcurrentHashMap<>();
    private static final AtomicLong UPLOAD_IDS = new AtomicLong();

    /** The app's upload coding: each byte XOR'd with the key's bytes in turn (its own inverse). */
    private static byte[] xor(byte[] bytes, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = bytes.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= k[i % k.length];
        }
        return out;
    }

    /** Each user's coins spent on gifts. */
    public static final Map<Integer, Integer> SPENT = new ConcurrentHashMap<>();

    /** A user's live coins: those of the paid coin orders, less the gifts sent. */
    static int coins(int uid) {
        int coins = 0;
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (o.optInt("uid") == uid && o.optInt("order_type") == 364 && !o.optString("pay_time").isEmpty()) {
                coins += o.optInt("coins");
            }
        }
        return coins - SPENT.getOrDefault(uid, 0);
    }

    /** Short videos, in publishing order. */
    public static final List<JSONObject> SHORTS = new CopyOnWriteArrayList<>();

    /** Seeds the published short videos once the server knows its address (StandInServer.start), and serves each one's picture. */
    static void seedShorts(StandInServer s) {
        SHORTS.clear();
        try {
            JSONArray seeded = s.data("short_videos").getJSONArray("datas");
            for (int i = 0; i < seeded.length(); i++) {
                SHORTS.add(seeded.getJSONObject(i));
                StandInServer.servePng(seeded.getJSONObject(i).getString("video_logo"), 120, 160, new java.awt.Color(0x00897B), seeded.getJSONObject(i).getString("video_title"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/short_videos.json", e);
        }
    }

    /** Removes the user's watch-history entries named (comma-joined) by the request's parameter. */
    private static JSONObject unwatch(StandInServer.Request r, Map<Integer, Map<String, JSONObject>> history, String param) throws Exception {
        if (AccountHandlers.user(r) == null) {
            return StandInServer.fail(1, "not logged in");
        }
        for (String id : r.get(param).split(",")) {
            history.getOrDefault(r.session.userId, new LinkedHashMap<>()).remove(id.trim());
        }
        return StandInServer.ok().put("msg", "Deleted");
    }

    /** The signed-in user's short video with that id, or null. */
    private static JSONObject myShort(StandInServer.Request r, String id) {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject v : SHORTS) {
            if (user != null && v.optInt("gfid") == user.uid && v.optString("id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** Each user's watched live programmes by programme id, in watching order (user_watch_time_record). */
    public static final Map<Integer, Map<String, JSONObject>> LIVE_WATCHED = new ConcurrentHashMap<>();
    /** Each user's watched videos by video id, in watching order. */
    public static final Map<Integer, Map<String, JSONObject>> WATCHED = new ConcurrentHashMap<>();

    /** Each user's reminded programmes (programme id = live id + "01"). */
    public static final Map<Integer, Set<String>> REMINDS = new ConcurrentHashMap<>();

    /** Live rooms: who is in each (enter 33 / leave 34 messages) with their session keys, and what was said. */
    public static final Map<String, Map<Integer, String>> ROOMS = new ConcurrentHashMap<>();
    public static final Map<String, List<JSONObject>> ROOM_TALK = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_TALK = new AtomicLong(1);

    /**
     * A live room message that the app posts to im/ (s_g 20 to 23, r_gfid the live): kept for
     * Live_interaction and published to everyone else in the room on their own topic, its content
     * encrypted with each one's session key as LiveDetail_im decrypts it.
     */
    static JSONObject roomMessage(StandInServer s, StandInServer.Request r, AccountHandlers.User me) throws Exception {
        String liveId = r.get("r_gfid");
        if (ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", liveId) == null) {
            return StandInServer.fail(1, "no such live").put("messageType", "no such live");
        }
        Map<Integer, String> room = ROOMS.computeIfAbsent(liveId, k -> new ConcurrentHashMap<>());
        SocialHandlers.Message m = new SocialHandlers.Message();
        m.id = NEXT_TALK.getAndIncrement();
        m.from = me.uid;
        m.to = r.getInt("r_gfid");
        m.group = r.getInt("s_g");
        m.type = r.getInt("m_type");
        m.time = SocialHandlers.now();
        if (m.type == 34) {
            room.remove(me.uid);
        } else {
            room.put(me.uid, r.session.signKey);
        }
        if (m.type == 31 || m.type == 38) {
            JSONObject said = new JSONObject(new String(Base64.getMimeDecoder().decode(r.get("content")), StandardCharsets.UTF_8));
            String text = Base64.getEncoder().encodeToString(said.optString("content").getBytes(StandardCharsets.UTF_8));
            ROOM_TALK.computeIfAbsent(liveId, k -> new CopyOnWriteArrayList<>()).add(new JSONObject().put("msg_id", m.id)
                    .put("m_type", m.type).put("gf_name", me.name).put("gf_icon", "").put("content", text));
        }
        if (m.type == 32) {
            JSONObject said = new JSONObject(new String(Base64.getMimeDecoder().decode(r.get("content")), StandardCharsets.UTF_8));
            JSONObject gift = said.optString("content").startsWith("{") ? new JSONObject(said.getString("content")) : said;
            JSONObject item = null;
            JSONArray groups = s.data("lives").getJSONArray("rewards");
            for (int i = 0; i < groups.length() && item == null; i++) {
                item = ClubHandlers.find(groups.getJSONObject(i).getJSONArray("gift_data"), "id", gift.optString("id"));
            }
            int cost = item == null ? 0 : item.getInt("reward_price") * Math.max(1, gift.optInt("reward_num", 1));
            if (item == null || cost > coins(me.uid)) {
                return StandInServer.fail(1, item == null ? "no such gift" : "Not enough coins").put("messageType", item == null ? "no such gift" : "Not enough coins");
            }
            SPENT.merge(me.uid, cost, Integer::sum);
            GIVEN.computeIfAbsent(liveId, k -> new ConcurrentHashMap<>()).merge(me.uid, new double[] {cost, 1}, (a, b) -> new double[] {a[0] + b[0], a[1] + b[1]});
            JSONObject live = ClubHandlers.find(s.data("lives").getJSONArray("lives"), "id", liveId);
            GIFT_LOG.add(new JSONObject().put("uid", me.uid).put("interact_type", 1396).put("live_program_id", liveId + "01")
                    .put("live_program_title", live == null ? "" : live.getString("program_title")).put("live_reward_gf_name", me.name).put("live_reward_actor_name", "")
                    .put("live_reward_name", item.getString("reward_name")).put("live_reward_num", String.valueOf(Math.max(1, gift.optInt("reward_num", 1))))
                    .put("live_reward_price", item.getString("show_price")).put("pay_total", cost + " coins").put("reward_pic", "")
                    .put("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        for (Map.Entry<Integer, String> viewer : room.entrySet()) {
            if (viewer.getKey() != me.uid) {
                String key = viewer.getValue();
                m.content = StandInServer.aesEncrypt(r.get("content"), key.substring(0, 16), key.substring(key.length() - 16));
                SocialHandlers.publish("S" + viewer.getKey(), SocialHandlers.packet(m, me, r.getInt("r_weltetec"), 0, r.getInt("device")));
            }
        }
        return StandInServer.ok().put("id", String.valueOf(m.id)).put("s_Time", m.time).put("url", "");
    }

    /** Gifts sent in the live rooms, as purchase records. */
    public static final List<JSONObject> GIFT_LOG = new CopyOnWriteArrayList<>();

    /** Coins given as gifts in each live's room (total, gifts) by giver. */
    public static final Map<String, Map<Integer, double[]>> GIVEN = new ConcurrentHashMap<>();

    /** A rank of givers (total, count) by user, most first. */
    private static JSONObject rank(StandInServer.Request r, Map<Integer, double[]> by) throws Exception {
        List<Map.Entry<Integer, double[]>> sorted = new ArrayList<>(by.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
        JSONArray datas = new JSONArray();
        for (Map.Entry<Integer, double[]> e : sorted) {
            AccountHandlers.User user = AccountHandlers.USERS.get(e.getKey());
            datas.put(new JSONObject().put("no", datas.length() + 1).put("gf_id", e.getKey()).put("gf_name", user == null ? "" : user.name).put("gf_icon", "")
                    .put("reward_total", String.format("%.0f", e.getValue()[0])).put("total", String.format("%.0f", e.getValue()[1])));
        }
        return ClubHandlers.page(r, datas).put("count", datas.length());
    }

    /** The venue of a nid as the app sends it (type id-venue id, or the venue id alone). */
    private static JSONObject venue(StandInServer s, String nid) throws Exception {
        return ClubHandlers.find(s.data("venues").getJSONArray("venues"), "nid", nid.substring(nid.indexOf('-') + 1));
    }

    /** The date (yyyy-MM-dd) days from today. */
    private static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400_000L));
    }

    /** The videos of the recommended list (every video) or of one type, without their episodes. */
    private static JSONArray videos(StandInServer s, int type) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray videos = s.data("videos").getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = new JSONObject(videos.getJSONObject(i).toString());
            if (type == 0 || v.getInt("video_type") == type) {
                v.remove("series");
                found.put(v);
            }
        }
        return found;
    }

    /** Whether the signed-in user holds a paid (no longer unpaid) order of type 8 for the live. */
    private static boolean boughtLive(StandInServer.Request r, String liveId) throws Exception {
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (r.session != null && o.getInt("uid") == r.session.userId && o.getInt("order_type") == 8
                    && o.optString("product_id").equals(liveId) && o.getInt("order_state") != 1) {
                return true;
            }
        }
        return false;
    }

    private static boolean boughtVideo(StandInServer.Request r, String videoId) throws Exception {
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (r.session != null && o.getInt("uid") == r.session.userId && o.getInt("order_type") == 7
                    && o.optString("product_id").equals(videoId) && o.getInt("order_state") != 1) {
                return true;
            }
        }
        return false;
    }

    /** The lives with their times, of the type whose id is given (any type for "0", an empty or unknown id). */
    private static List<JSONObject> livesOfType(StandInServer s, String typeId) throws Exception {
        JSONObject type = ClubHandlers.find(s.data("lives").getJSONArray("types"), "id", typeId);
        JSONArray lives = s.data("lives").getJSONArray("lives");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < lives.length(); i++) {
            if (type == null || "0".equals(typeId) || type.getString("name").equals(lives.getJSONObject(i).getString("live_type"))) {
                found.add(withTimes(lives.getJSONObject(i)));
            }
        }
        return found;
    }

    /**
     * A copy of the live with its dates: on now for state 1, tomorrow for state -1, yesterday otherwise; its two hours
     * stay within that one day, so that a live never reaches into the next or the day before, whatever the hour.
     */
    private static JSONObject withTimes(JSONObject live) throws Exception {
        long hour = 3600_000L;
        long now = System.currentTimeMillis();
        long day = now + (live.getInt("state_id") == 1 ? 0 : live.getInt("state_id") == -1 ? 24 * hour : -24 * hour);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long dayStart = f.parse(f.format(new Date(day)).substring(0, 10) + " 00:00:00").getTime();
        long start = Math.max(dayStart, live.getInt("state_id") == 1 ? now - hour : day);
        long end = Math.min(dayStart + 24 * hour - 1000, start + 2 * hour);
        return new JSONObject(live.toString()).put("live_date", f.format(new Date(start)).substring(0, 10))
                .put("live_start", f.format(new Date(start))).put("live_end", f.format(new Date(end)));
    }
}
