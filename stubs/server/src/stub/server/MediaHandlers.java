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
                    .put("program", new JSONArray().put(program)).put("tabs", new JSONArray()).put("tabs_id", "");
        });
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
