// Stand-in server handlers for the web pages the app's web views open (EventWebview, AgreementActivity): plain
// HTML pages built from the request and what the server keeps: the rule pages of the gateway (c=info&a=rule, by
// page), the real-name page, the app's versions (menu 96), the app's website, a share link's page (gf/share-views, naming
// the shared item) and each sports project's page (info page_switch by the project's id); and the
// close-account application (close_account_apply, action UserCloseAccount), whose confirmation closes the account.
package stub.server;

import java.util.Map;

import org.json.JSONObject;

final class PageHandlers {
    private PageHandlers() {
    }

    /** A plain HTML page with its title as heading and the body given. */
    static JSONObject page(String title, String body) throws Exception {
        return StandInServer.ok().put("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    static void register(StandInServer s) {
        // The app's own pages (qmdd_...) are titled as the About row and the menu (98) that open them name them; the others by their key.
        s.on("info/rule", r -> {
            String title = Map.of("qmdd_gf_qualifications", "Qualifications", "qmdd_function_introduction", "Features")
                    .getOrDefault(r.get("page"), "Rules: " + r.get("page").replace('_', ' '));
            return page(title, "<p>The " + title.replace("Rules: ", "").toLowerCase() + " of this service.</p>");
        });
        s.on("io/authentication", r -> page("Real-name certification", "<p>Certification needs the ID card of the account holder.</p>"));
        s.on("android_version_list", r -> {
            JSONObject held = s.data("qmdd_vesion").getJSONObject("app_datas").getJSONObject("version");
            JSONObject latest = HomeHandlers.release == null ? held : HomeHandlers.release;
            return page("Versions", "<ul><li>" + latest.getString("version") + " (" + latest.getInt("version_code") + ")</li>"
                    + (latest == held ? "" : "<li>" + held.getString("version") + " (" + held.getInt("version_code") + ")</li>") + "</ul>");
        });
        s.on("", r -> page("Sports community", "<p>The app's website.</p>"));
        // A share link's page (ApiUrls.getShareUrl under gf_war): Code is the Base64 of the shared item's query (ChatShare.encodeQuery),
        // which names the item when its map held a name, else by its type_id (the feed's share_type) and id as the feed (data/GF_latest_data.json) holds it.
        s.on("gf/share-views", r -> {
            String query = new String(java.util.Base64.getMimeDecoder().decode(r.get("Code")), java.nio.charset.StandardCharsets.UTF_8);
            String name = "";
            for (String pair : query.split("&")) {
                name = pair.startsWith("name=") ? java.net.URLDecoder.decode(pair.substring(5), java.nio.charset.StandardCharsets.UTF_8) : name;
            }
            org.json.JSONArray feed = s.data("GF_latest_data").getJSONArray("datas");
            for (int i = 0; i < feed.length(); i++) {
                JSONObject post = feed.getJSONObject(i);
                boolean shared = ("&" + query + "&").contains("&type_id=" + post.getString("share_type") + "&")
                        && ("&" + query + "&").contains("&id=" + post.getString("data_id") + "&");
                name = name.isEmpty() && shared ? post.getString("data_title") : name;
            }
            return page(name.isEmpty() ? "Shared from the app" : name, "<p>Shared from the app.</p>");
        });
        // A certificate's page (the certificate search's rows): mkey, md5 of holder_id_ID card, shows it is the holder's search.
        s.on("Certificate_detail", r -> {
            org.json.JSONArray all = s.data("certificates").getJSONArray("certificates");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (c.getString("id").equals(r.get("id")) && StandInServer.md5(c.getString("holder") + "_" + c.getString("id") + "_" + c.getString("id_card")).equals(r.get("mkey"))) {
                    String type = ClubHandlers.find(s.data("certificates").getJSONArray("types"), "id", c.getString("type")).getString("name");
                    return page(c.getString("name"), "<p>" + type + " " + c.getString("id") + ", held by " + c.getString("holder") + ".</p>");
                }
            }
            return page("Certificate", "<p>No such certificate.</p>");
        });
        // A sports project's page (About > Sports projects, a row's title: c=info&a=page_switch&category=project&page=<id>).
        try {
            org.json.JSONArray projects = s.data("Get_project_list").getJSONArray("datas");
            for (int i = 0; i < projects.length(); i++) {
                String name = projects.getJSONObject(i).getString("name");
                s.on("page_switch/" + projects.getJSONObject(i).getString("id"), r -> page(name, "<p>The clubs, events, courses and ranks of "
                        + name + " in this community.</p>"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/Get_project_list.json", e);
        }
        // The application signed with the user's session; its form confirms (confirm=1) and the account is closed,
        // after which the page hands over to the app (login.closeAccount(), which asks check_weltetec).
        s.on("UserCloseAccount", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return page("Close account", "<p>Please log in first.</p>");
            }
            if (r.get("confirm").equals("1")) {
                user.closed = true;
                return page("Close account", "<p>Account " + user.account + " is closed.</p><script>login.closeAccount();</script>");
            }
            return page("Close account", "<p>Closing account " + user.account + " (" + user.name + ") ends its log-in for good.</p>"
                    + "<form method=\"post\" action=\"close_account_apply\"><input type=\"hidden\" name=\"action\" value=\"UserCloseAccount\">"
                    + "<input type=\"hidden\" name=\"visit_id\" value=\"" + r.session.signId + "\"><input type=\"hidden\" name=\"confirm\" value=\"1\">"
                    + "<button>Close my account</button></form>");
        });
    }
}
