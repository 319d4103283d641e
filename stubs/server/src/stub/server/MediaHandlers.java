// Stand-in server handlers for part D (live, video, venue booking): lists and details from
// data/*.json, filtered and paged as the app asks; what the app writes (watch history, orders,
// bookings) is kept in memory and read back.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.Date;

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
            JSONObject program = new JSONObject().put("id", live.getString("id") + "01").put("title", live.getString("program_title"))
                    .put("program_time", live.getString("live_start")).put("program_end_time", live.getString("live_end"))
                    .put("live_im_key", "live" + live.getString("id")).put("definition_pos", 0)
                    .put("definition_data", new JSONArray().put(new JSONObject().put("name", "HD").put("url", live.getString("live_source_hls_h"))));
            live.put("program_id", program.getString("id")).put("program_start_time", live.getString("live_start"))
                    .put("program_end_time", live.getString("live_end")).put("show_end", "2099-12-31 00:00:00");
            return StandInServer.ok().put("datas", live).put("state", data.getJSONObject("state"))
                    .put("program", new JSONArray().put(program)).put("speed_data", data.getJSONArray("speed_data")).put("speed_pos", 0).put("tabs", data.getJSONArray("tabs")).put("tabs_id", data.getString("tabs_id"));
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
            return new JSONObject(venue.toString()).put("nid", nid).put("show_date", new JSONArray()).put("facility", new JSONArray())
                    .put("site_list", new JSONArray()).put("error", 0).put("msg", "ok");
        });
        s.on("Gf_video_list", r -> {
            JSONObject reply = ClubHandlers.page(r, videos(s, 0)).put("adver", new JSONArray());
            return r.getInt("get_type") == 1 ? reply.put("type_datas", s.data("videos").getJSONArray("type_datas")) : reply;
        });
        s.on("Gf_type_video_list", r -> {
            JSONObject reply = ClubHandlers.page(r, videos(s, r.getInt("video_type")));
            return reply.put("totalCount", reply.getInt("total_count")).put("adver", new JSONArray())
                    .put("year_datas", new JSONArray()).put("area_datas", new JSONArray());
        });
        s.on("get_video_detail", r -> {
            JSONObject data = s.data("videos");
            JSONObject video = ClubHandlers.find(data.getJSONArray("videos"), "id", r.get("video_id"));
            if (video == null) {
                return StandInServer.fail(1, "no such video");
            }
            JSONObject reply = new JSONObject(video.toString());
            reply.put("video_id", video.getString("id")).put("datas", reply.remove("series"))
                    .put("definition_data", data.getJSONArray("definition_data")).put("definition_def_pos", 0)
                    .put("speed_data", data.getJSONArray("speed_data")).put("speed_pos", 0);
            return reply.put("error", 0).put("msg", "ok");
        });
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

    /** A copy of the live with its dates: on now for state 1, tomorrow for state -1, yesterday otherwise. */
    private static JSONObject withTimes(JSONObject live) throws Exception {
        long hour = 3600_000L;
        long start = System.currentTimeMillis() + (live.getInt("state_id") == 1 ? -hour : live.getInt("state_id") == -1 ? 24 * hour : -24 * hour);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return new JSONObject(live.toString()).put("live_date", f.format(new Date(start)).substring(0, 10))
                .put("live_start", f.format(new Date(start))).put("live_end", f.format(new Date(start + 2 * hour)));
    }
}
