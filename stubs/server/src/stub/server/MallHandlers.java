// Stand-in server handlers for the mall: the mall home's menu and goods lists, search by
// tab code, brand or keyword (with each user's search history), shop pages and collected shops and goods, each signed-in user's cart, the product detail and collect state, delivery addresses
// placed orders and their refunds (kept in memory; orders go to PersonalHandlers.ORDERS, where the order screens
// read them). The goods come from data/mall_products.json (also those sold on a game's or event's page), the home menu from data/mall_home_menu.json.
// Also the services side: servant applications (kept as the user's servant identities, withdrawn, sent again or deleted, bound to clubs), the clubs a user
// is bound to as a member or student (with club invitations from data/member_invites.json; a student leaves) and the certificate search (data/certificates.json).
// The timed sales' slots and goods come from data/sale_slots.json; each slot's start reaches every user as a type-313 notice.
// Also: the goods panel of game/event pages (Get_sector_mall), order invoices, returned goods' parcels, evaluations shown,
// each user's VIP consignment goods and records (data/get_my_reshelves_products.json), their pieces taken off the shelf (listed as after-sale requests) and the VIP shelves' goods (the goods carrying "vip") with their adverts.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MallHandlers {
    /** One cart line: which product, how many, bought how (purpose) and at what price. */
    public static class CartLine {
        public int carId;
        public String productId;
        public int count;
        public int purpose;
        public String price;
    }

    /** Each user's cart lines by user id, in the order they were added. */
    public static final Map<Integer, List<CartLine>> CARTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_CAR_ID = new AtomicInteger(1);
    /** Each user's delivery addresses by user id; addr_level "0" marks the default one, "1" the others (as the app reads it). */
    public static final Map<Integer, List<JSONObject>> ADDRESSES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Refunds by their own order number (user_mall_return_detail). */
    public static final Map<String, JSONObject> REFUNDS = new ConcurrentHashMap<>();
    private static final JSONArray REFUND_REASONS = new JSONArray().put(new JSONObject(Map.of("id", "1", "name", "Wrong size")))
            .put(new JSONObject(Map.of("id", "2", "name", "Arrived damaged"))).put(new JSONObject(Map.of("id", "3", "name", "No longer needed")));
    /** The invoice form of an order preview (invoice_json, Base64): kind (filtered by the goods' kinds), made out to, title. */
    private static final JSONArray INVOICE_FORM = new JSONArray()
            .put(new JSONObject(Map.of("param", "invoice_category", "type_title", "Invoice kind", "type_state", 33, "type_list",
                    new JSONArray().put(new JSONObject(Map.of("id", 1, "title", "Paper"))).put(new JSONObject(Map.of("id", 2, "title", "Electronic"))))))
            .put(new JSONObject(Map.of("param", "company_personer", "type_title", "Made out to", "type_state", 33, "type_list",
                    new JSONArray().put(new JSONObject(Map.of("id", 1, "title", "Person"))).put(new JSONObject(Map.of("id", 2, "title", "Company"))))))
            .put(new JSONObject(Map.of("param", "receipt_head", "type_title", "*Invoice title", "type_state", 5, "type_notify", "Name on the invoice")));
    /** The marks an evaluation scores (id, name), each out of 5. */
    private static final String[][] MARKS = {{"1", "Quality"}, {"2", "Delivery"}};
    private static final JSONArray COURIERS = new JSONArray().put(new JSONObject(Map.of("f_id", "1", "f_name", "City Express")))
            .put(new JSONObject(Map.of("f_id", "2", "f_name", "Swift Parcel")));
    /** Each user's mall search keywords, newest first. */
    public static final Map<Integer, List<String>> SEARCHES = new ConcurrentHashMap<>();
    /** Each user's servant identities (Servant_apply): id, type, type_name, apply_name, state (1 under review). */
    public static final Map<Integer, List<JSONObject>> SERVANTS = new ConcurrentHashMap<>();
    /** Consigned goods' pieces taken off the shelf (shelf_product_param), as "Off shelf" records, by user and goods id ("uid:id"). */
    public static final Map<String, List<JSONObject>> TAKEN_OFF = new ConcurrentHashMap<>();
    /** Each user's after-sale requests as get_return_list lists them, newest first. */
    public static final Map<Integer, List<JSONObject>> RETURNS = new ConcurrentHashMap<>();
    /** Club invitations answered (member_band_club_control): invitation id -> 3 accepted / 4 refused. */
    public static final Map<String, Integer> ANSWERS = new ConcurrentHashMap<>();

    private MallHandlers() {
    }

    static void register(StandInServer s) {
        CARTS.clear();
        ADDRESSES.clear();
        SEARCHES.clear();
        REFUNDS.clear();
        SERVANTS.clear();
        ANSWERS.clear();
        TAKEN_OFF.clear();
        RETURNS.clear();
        s.on("mall_home_list", r -> page(r, goods(s, null)));
        // The mall home's menu, banner and tabs (data/mall_home_menu.json), each advert's picture a plain PNG naming it.
        s.on("mall_home_menu", r -> {
            JSONObject menu = s.data("mall_home_menu");
            JSONArray ads = menu.getJSONArray("adver");
            for (int i = 0; i < ads.length(); i++) {
                StandInServer.servePng(ads.getJSONObject(i).getString("advertisement_pic"), 540, 287, new java.awt.Color(0x1E88E5), ads.getJSONObject(i).getString("adver_title"));
            }
            return menu;
        });
        s.on("Get_sector_mall", r -> {
            // The goods sold on one page: a game (sector 1), event (2), training (3), course (4) or venue (7) by its id.
            List<JSONObject> found = goods(s, null);
            found.removeIf(g -> !String.valueOf(g.optJSONArray("sold_on")).contains("\"" + r.get("sector_id") + ":" + r.get("infor_id") + "\""));
            return page(r, found);
        });
        s.on("mall_search", r -> {
            // A keyword search is kept in the user's search history; no match offers all goods instead.
            String keyword = r.get("keyword").trim().toLowerCase();
            List<JSONObject> found = goods(s, r.get("type_code"));
            found.removeIf(g -> !g.optString("name").toLowerCase().contains(keyword)
                    || !r.get("brand_id").isEmpty() && !r.get("brand_id").equals(g.optString("brand_id")));
            AccountHandlers.User user = AccountHandlers.user(r);
            if (!keyword.isEmpty() && user != null) {
                List<String> history = SEARCHES.computeIfAbsent(user.uid, k -> new ArrayList<>());
                history.remove(r.get("keyword").trim());
                history.add(0, r.get("keyword").trim());
            }
            JSONObject reply = page(r, found).put("option_datas", new JSONArray());
            return found.isEmpty() ? reply.put("recommend_msg", "No goods match; you may like these")
                    .put("recommend_total", goods(s, null).size()).put("recommend_datas", new JSONArray(goods(s, null))) : reply;
        });
        // The search screen (MallSearchActivity): goods by key and price bounds (a max of 0, the price filter unset, bounds nothing), a page at a time,
        // ordered by search_type (2/1 price low/high first, 3 sales, 4 popularity: vip's hot, high first).
        s.on("search_product", r -> {
            String key = r.get("key").trim().toLowerCase();
            List<JSONObject> matched = goods(s, null);
            matched.removeIf(g -> !g.optString("name").toLowerCase().contains(key)
                    || !r.get("min_price").isEmpty() && Double.parseDouble(g.optString("fee")) < r.getInt("min_price")
                    || !r.get("max_price").isEmpty() && r.getInt("max_price") != 0 && Double.parseDouble(g.optString("fee")) > r.getInt("max_price"));
            int sort = r.getInt("search_type");
            if (sort >= 1 && sort <= 4) {
                matched.sort(java.util.Comparator.comparingDouble(g -> (sort == 2 ? 1 : -1) * (sort <= 2 ? Double.parseDouble(g.optString("fee"))
                        : sort == 3 ? g.optInt("saled") : g.optJSONObject("vip") == null ? 0 : g.optJSONObject("vip").optInt("hot"))));
            }
            JSONArray found = new JSONArray();
            for (JSONObject g : matched) {
                found.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                        .put("product_ICO", g.optString("logo")).put("sale_price", g.getString("fee")).put("sale_count", g.getString("saled"))
                        .put("achi_h_ratio", positive(reviewed(g.getString("id"), 361))));
            }
            int perPage = Math.max(1, r.getInt("pageSize"));
            int from = (Math.max(1, r.getInt("page")) - 1) * perPage;
            JSONArray datas = new JSONArray();
            for (int i = from; i < Math.min(found.length(), from + perPage); i++) {
                datas.put(found.get(i));
            }
            return StandInServer.ok().put("totalCount", String.valueOf(found.length())).put("datas", datas);
        });
        s.on("User_search_list", r -> {
            JSONArray datas = new JSONArray();
            AccountHandlers.User user = AccountHandlers.user(r);
            for (String key : user == null ? new ArrayList<String>() : SEARCHES.getOrDefault(user.uid, new ArrayList<>())) {
                datas.put(new JSONObject().put("search_key", key));
            }
            return StandInServer.ok().put("datas", datas);
        });
        s.on("Clear_search_history", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user != null) {
                SEARCHES.remove(user.uid);
            }
            return StandInServer.ok().put("msg", "Search history cleared");
        });
        s.on("get_shopping_car_num", r -> {
            int num = 0;
            for (CartLine line : cart(r)) {
                num += line.count;
            }
            return StandInServer.ok().put("num", num);
        });
        s.on("add_product_to_shopping_car", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "please log in first");
            }
            JSONObject product = product(s, r.get("product_id"));
            if (product == null) {
                return StandInServer.fail(1, "no such product");
            }
            List<CartLine> cart = CARTS.computeIfAbsent(user.uid, k -> new ArrayList<>());
            // A car_id names the line being changed (a new spec or count); otherwise the same
            // product bought the same way adds to its line.
            CartLine line = null;
            for (CartLine l : cart) {
                if (r.get("car_id").isEmpty() ? l.productId.equals(r.get("product_id")) && l.purpose == r.getInt("purpose")
                        : String.valueOf(l.carId).equals(r.get("car_id"))) {
                    line = l;
                }
            }
            int asked = Math.max(1, r.getInt("count"));
            int count = asked;
            if (line == null) {
                line = new CartLine();
                line.carId = NEXT_CAR_ID.getAndIncrement();
            } else if (r.get("car_id").isEmpty()) {
                count += line.count;
            }
            if (count > product.getInt("stock")) {
                return StandInServer.fail(1, "not enough stock");
            }
            if (!cart.contains(line)) {
                cart.add(line);
            }
            line.productId = r.get("product_id");
            line.count = count;
            line.purpose = r.getInt("purpose");
            line.price = r.get("price").isEmpty() ? product.getString("fee") : r.get("price");
            // The count this add made (the detail page adds it to its cart badge).
            return StandInServer.ok().put("msg", "Added to cart").put("count", asked);
        });
        s.on("get_shopping_car_products", r -> {
            if (AccountHandlers.user(r) == null) {
                return StandInServer.fail(1, "please log in first");
            }
            JSONArray datas = new JSONArray();
            for (CartLine line : cart(r)) {
                JSONObject p = product(s, line.productId);
                datas.put(new JSONObject().put("car_id", String.valueOf(line.carId)).put("product_id", line.productId)
                        .put("fx_product_id", line.productId).put("product_code", line.productId)
                        .put("product_title", p.getString("name")).put("product_ico", p.optString("logo"))
                        .put("product_price", line.price).put("num", line.count).put("purpose", line.purpose)
                        .put("count", p.getInt("stock")).put("supplier_id", p.getString("club_id"))
                        .put("supplier_name", p.getString("club_name")).put("post_price", "0.00").put("beans", 0)
                        .put("json_attr", p.getString("spec")).put("buy_type", "Cash"));
            }
            return StandInServer.ok().put("datas", datas).put("disabled_datas", new JSONArray()).put("none_postage_fee", "Free delivery");
        });
        s.on("Del_shopping_car", r -> {
            List<String> ids = Arrays.asList(r.get("car_id").split(","));
            return cart(r).removeIf(l -> ids.contains(String.valueOf(l.carId))) ? StandInServer.ok().put("msg", "Removed from the cart")
                    : StandInServer.fail(1, "no such cart item");
        });

        registerOrders(s);
        registerAfterSale(s);
        registerOrderDetail(s);
        registerServants(s);
        registerBands(s);
        // VIP consignment (data/get_my_reshelves_products.json): the user's goods with their pieces on the shelf, and the user's revenue.
        s.on("get_my_reshelves_products", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject all = s.data("get_my_reshelves_products");
            JSONArray datas = new JSONArray();
            for (int i = 0; i < all.getJSONArray("datas").length(); i++) {
                JSONObject g = all.getJSONArray("datas").getJSONObject(i);
                if (user != null && g.getInt("uid") == user.uid) {
                    datas.put(counted(g));
                }
            }
            JSONObject revenue = all.getJSONObject("revenue").optJSONObject(user == null ? "" : String.valueOf(user.uid));
            return StandInServer.ok().put("datas", datas).put("total_count", datas.length())
                    .put("total_revenue", revenue == null ? "0.00" : revenue.getString("total_revenue"))
                    .put("stay_revenue", revenue == null ? "0.00" : revenue.getString("stay_revenue"))
                    .put("finish_revenue", revenue == null ? "0.00" : revenue.getString("finish_revenue"));
        });
        // The user's consignment records (each goods' "records"): a goods' records, all (state -1) or of one shelves_state,
        // and one record's detail.
        s.on("get_reshelves_sales_record", r -> {
            JSONObject g = consigned(s, r, r.get("product_id"));
            if (g != null) {
                JSONArray records = new JSONArray();
                for (int k = 0; k < g.getJSONArray("records").length(); k++) {
                    JSONObject record = g.getJSONArray("records").getJSONObject(k);
                    if (r.getInt("state") == -1 || record.getInt("shelves_state") == r.getInt("state")) {
                        records.put(record);
                    }
                }
                for (JSONObject off : TAKEN_OFF.getOrDefault(g.getInt("uid") + ":" + g.getString("id"), new ArrayList<>())) {
                    if (r.getInt("state") == -1 || r.getInt("state") == 3) {
                        records.put(off);
                    }
                }
                return StandInServer.ok().put("product_detail", counted(g).put("product_code", g.getString("id"))).put("datas", records).put("total_count", records.length());
            }
            return StandInServer.fail(1, "no such goods");
        });
        s.on("get_shelves_sale_detail", r -> {
            JSONArray goods = s.data("get_my_reshelves_products").getJSONArray("datas");
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                JSONArray records = g.getJSONArray("records");
                for (JSONObject off : TAKEN_OFF.getOrDefault(g.getInt("uid") + ":" + g.getString("id"), new ArrayList<>())) {
                    records.put(off);
                }
                for (int k = 0; AccountHandlers.user(r) != null && g.getInt("uid") == AccountHandlers.user(r).uid && k < records.length(); k++) {
                    if (records.getJSONObject(k).getString("order_id").equals(r.get("order_id"))) {
                        return StandInServer.ok().put("datas", new JSONArray().put(records.getJSONObject(k)));
                    }
                }
            }
            return StandInServer.fail(1, "no such record");
        });
        // Taking consigned pieces off the shelf (MallOrderRefundActivity, refund_type 10): the goods' unsold pieces, less those
        // taken off, as one row; the pieces picked come off, as an "Off shelf" record (state 3) and an after-sale request.
        s.on("get_shelves_param_list", r -> {
            JSONObject g = consigned(s, r, r.get("product_id"));
            if (g == null) {
                return StandInServer.fail(1, "no such goods");
            }
            JSONArray datas = new JSONArray();
            if (onShelf(g) > 0) {
                datas.put(new JSONObject().put("id", g.getString("id")).put("data_id", g.getString("product_data_id")).put("ship_count", onShelf(g))
                        .put("service_code", g.getString("id")).put("name", g.getString("product_title")).put("buy_beans", 0)
                        .put("json_attr", g.getString("json_attr")).put("product_ICO", g.optString("small_pic")).put("if_return", 1).put("is_return", 0)
                        .put("pay_money", "0.00").put("project_id", 0).put("return_product_data", new JSONArray()));
            }
            return StandInServer.ok().put("datas", datas).put("reason_datas", new JSONArray()
                    .put(new JSONObject().put("id", 1).put("return_reason", "No longer selling").put("return_float", "0")));
        });
        s.on("shelf_product_param", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject g = consigned(s, r, r.get("product_id"));
            if (user == null || g == null) {
                return StandInServer.fail(1, user == null ? "please log in first" : "no such goods");
            }
            int num = 0;
            JSONArray picked = new JSONArray(decode(r.get("shelf_param")));
            for (int i = 0; i < picked.length(); i++) {
                num += picked.getJSONObject(i).getString("id").equals(g.getString("product_data_id")) ? picked.getJSONObject(i).getInt("num") : 0;
            }
            if (num < 1 || num > onShelf(g)) {
                return StandInServer.fail(1, "Pick 1 to " + onShelf(g) + " pieces");
            }
            String orderNum = "T" + (2000 + NEXT_ID.getAndIncrement());
            TAKEN_OFF.computeIfAbsent(user.uid + ":" + g.getString("id"), k -> new ArrayList<>()).add(new JSONObject().put("order_id", orderNum).put("shelves_state", 3)
                    .put("shelves_state_name", "Off shelf").put("buy_count", num).put("time", SocialHandlers.now()).put("buy_price", "0.00")
                    .put("buy_bean", 0).put("new_order_num", orderNum));
            RETURNS.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(0, new JSONObject().put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 361).put("change_type_name", "Off shelf").put("order_state", 1).put("order_state_name", "Taken off")
                    .put("apply_return_date", SocialHandlers.now()).put("ship_amount", String.valueOf(num)).put("ret_money", "0.00").put("goods_datas", new JSONArray().put(new JSONObject()
                            .put("name", g.getString("product_title")).put("ship_price", g.getString("min_price")).put("json_attr", g.getString("json_attr")).put("product_ico", g.optString("small_pic")).put("ship_count", num))));
            return StandInServer.ok().put("msg", num + " taken off the shelf");
        });
        // The user's after-sale requests (AfterSaleOrderListActivity), newest first, a page at a time, those matching keyword.
        s.on("get_return_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            List<JSONObject> found = new ArrayList<>(user == null ? new ArrayList<>() : RETURNS.getOrDefault(user.uid, new ArrayList<>()));
            found.removeIf(row -> !row.toString().toLowerCase().contains(r.get("keyword").trim().toLowerCase()));
            int perPage = Math.max(1, r.getInt("pageSize"));
            int from = Math.min(found.size(), Math.max(0, r.getInt("page") - 1) * perPage);
            return StandInServer.ok().put("total_count", found.size()).put("datas", new JSONArray(found.subList(from, Math.min(found.size(), from + perPage))));
        });
        // The VIP shelves' goods (menu 40's types, VipDragonSearchActivity, VipDragonMall): the goods that carry "vip", by
        // goods type code (or the Filter's choice: its id in get_mall_type_list), whose name holds key, in stock when aviliable (in_stock) is 1, ordered by search_type (1/2 sales
        // low/high first, 3/4 popularity: vip's hot), and one of them with its spec, its one buy way and the stock and limit of that way.
        s.on("search_shelves_product", r -> {
            JSONObject chosen = ClubHandlers.find(s.data("get_mall_type_list").getJSONArray("datas"), "id", r.get("type_id"));
            List<JSONObject> found = goods(s, chosen == null ? r.get("type_id") : chosen.getString("tn_code"));
            found.removeIf(g -> g.optJSONObject("vip") == null || !g.optString("name").toLowerCase().contains(r.get("key").trim().toLowerCase())
                    || r.getInt("aviliable") == 1 && g.optInt("stock") < 1);
            int sort = r.getInt("search_type");
            if (sort >= 1 && sort <= 4) {
                found.sort(java.util.Comparator.comparingInt(g -> (sort % 2 == 0 ? -1 : 1) * (sort <= 2 ? g.optInt("saled") : g.optJSONObject("vip").optInt("hot"))));
            }
            JSONArray datas = new JSONArray();
            for (JSONObject g : found) {
                JSONObject vip = g.getJSONObject("vip");
                datas.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("pic", g.optString("logo"))
                        .put("sale_price", g.getString("fee")).put("min_profit", vip.getString("profit")).put("max_profit", vip.getString("profit"))
                        .put("sale_count", g.getString("saled")).put("total_count", String.valueOf(g.getInt("stock") + g.getInt("saled"))));
            }
            return StandInServer.ok().put("totalCount", datas.length()).put("datas", datas).put("price_range_datas", new JSONArray())
                    .put("product_type_datas", s.data("get_mall_type_list").getJSONArray("datas")).put("brand_datas", new JSONArray())
                    .put("type_datas", new JSONArray());
        });
        s.on("shelves_product_detail", r -> {
            JSONObject g = product(s, r.get("product_id"));
            if (g == null || g.optJSONObject("vip") == null) {
                return StandInServer.fail(1, "not on the VIP shelves");
            }
            JSONObject vip = g.getJSONObject("vip");
            JSONObject spec = new JSONObject().put("id", g.getString("id")).put("json_attr", g.getString("spec")).put("price4", g.getString("fee"))
                    .put("bean4", 0).put("post_price", "0.00").put("saled_count", g.getString("saled")).put("shelves_count", g.getInt("stock"))
                    .put("sale_max", vip.getInt("sale_max")).put("buy_datas", new JSONObject().put("1", new JSONObject().put("price", g.getString("fee"))
                            .put("bean", "0").put("count", g.getInt("stock")).put("level_id", vip.getInt("level")).put("profit", vip.getString("profit"))));
            JSONObject datas = new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("code", g.getString("id"))
                    .put("product_scroll", g.optString("logo")).put("product_ICO", g.optString("logo")).put("description", "")
                    .put("club_id", g.getString("club_id")).put("club_name", g.getString("club_name"))
                    .put("project_id", vip.getString("project_id")).put("project_name", vip.getString("project_name"))
                    .put("level", vip.getInt("level")).put("level_name", vip.getString("level_name"))
                    .put("min_sale_price", g.getString("fee")).put("max_sale_price", g.getString("fee"))
                    .put("min_profit", vip.getString("profit")).put("max_profit", vip.getString("profit"))
                    .put("is_favorites", 0).put("attr_datas", new JSONArray()).put("json_attr", new JSONArray().put(spec));
            return StandInServer.ok().put("buy_type", new JSONArray().put(new JSONObject().put("id", "1").put("name", "Buy to sell on"))).put("datas", datas);
        });
        // The VIP shelves' adverts (type 3, VipDragonActivity's banner): one a VIP goods of the project, its picture a plain
        // PNG naming it; a tap opens its VIP goods page (link type 1, datas' type 1). The mall home's banner comes with its menu.
        s.on("get_advertisements", r -> {
            JSONArray ads = new JSONArray();
            for (JSONObject g : goods(s, null)) {
                JSONObject vip = g.optJSONObject("vip");
                if (r.get("type").equals("3") && vip != null && vip.getString("project_id").equals(r.get("project_id"))) {
                    String pic = s.baseUrl() + "ads/vip-" + g.getString("id") + ".png";
                    StandInServer.servePng(pic, 540, 92, new java.awt.Color(0xF57C00), g.getString("name"));
                    ads.put(new JSONObject().put("id", g.getString("id")).put("adver_title", g.getString("name")).put("advertisement_pic", pic)
                            .put("adver_url", "").put("adver_url_id", "1").put("advertisement_number", String.valueOf(ads.length() + 1))
                            .put("datas", new JSONArray().put(new JSONObject().put("id", g.getString("id")).put("type", "1").put("name", g.getString("name")))));
                }
            }
            return StandInServer.ok().put("advertisements", ads);
        });
        s.on("Certificate_type", r -> StandInServer.ok().put("datas", s.data("certificates").getJSONArray("types")));
        // The timed sales (MallSaleActivity): every slot of data/sale_slots.json, timed from the whole hour the stand-in
        // started in, and one page of the goods of the slot star_time names (none named: the slot running now), matching keyword.
        long hour = 3600_000L;
        long base = saleBase = System.currentTimeMillis() / hour * hour;
        scheduleSales(s);
        s.on("get_product_list_on_reshelves", r -> {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
            JSONArray slots = s.data("sale_slots").getJSONArray("slots");
            JSONArray times = new JSONArray();
            JSONObject chosen = null;
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                long start = base + slot.getInt("start_hours") * hour;
                String star = format.format(new java.util.Date(start));
                String end = format.format(new java.util.Date(start + slot.getInt("hours") * hour));
                times.put(new JSONObject().put("star_time", star).put("end_time", end));
                boolean running = start <= System.currentTimeMillis() && System.currentTimeMillis() < start + slot.getInt("hours") * hour;
                if (r.get("star_time").isEmpty() ? running : r.get("star_time").equals(star)) {
                    chosen = new JSONObject(slot.toString()).put("star_time", star).put("end_time", end);
                }
            }
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; chosen != null && i < chosen.getJSONArray("goods").length(); i++) {
                JSONObject sale = chosen.getJSONArray("goods").getJSONObject(i);
                JSONObject p = product(s, sale.getString("id"));
                if (p.getString("name").toLowerCase().contains(r.get("keyword").trim().toLowerCase())) {
                    found.add(new JSONObject(sale.toString()).put("name", p.getString("name")).put("product_ico", p.optString("pic"))
                            .put("price", p.getString("original_cost")).put("is_remind", 0)
                            .put("star_time", chosen.getString("star_time")).put("end_time", chosen.getString("end_time")));
                }
            }
            int perPage = r.getInt("pageSize") > 0 ? r.getInt("pageSize") : 15;
            int from = Math.min(found.size(), Math.max(0, r.getInt("page") - 1) * perPage);
            return StandInServer.ok().put("total_count", found.size()).put("time_slots", times)
                    .put("datas", new JSONArray(found.subList(from, Math.min(found.size(), from + perPage))));
        });
        s.on("Certificate_search", r -> {
            // A holder's certificates are found by name and ID card number together, of one type when asked.
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = s.data("certificates").getJSONArray("certificates");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (c.getString("holder").equalsIgnoreCase(r.get("name").trim()) && c.getString("id_card").equalsIgnoreCase(r.get("id_card").trim())
                        && (r.get("type").isEmpty() || r.get("type").equals(c.getString("type")))) {
                    found.add(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
                }
            }
            return page(r, found).put("total", found.size()).put("title", "Certificates").put("to_detail", "View")
                    .put("msg", found.isEmpty() ? "No certificate found for this name and ID card" : "ok");
        });
    }

    /**
     * Member bindings to clubs (menu 10; students' in menu 1): the user's own applications (ClubHandlers.JOINS) and the
     * invitations clubs sent (data/member_invites.json), accepted or refused, each one's details, and the clubs to apply to.
     */
    private static void registerBands(StandInServer s) {
        s.on("band_club_list", r -> page(r, bands(s, r)));
        s.on("Band_club_detail", r -> {
            for (JSONObject band : bands(s, r)) {
                if (band.getString("id").equals(r.get("id"))) {
                    return StandInServer.ok().put("datas", band);
                }
            }
            return StandInServer.fail(1, "No such binding");
        });
        // A student's record answered (StudentBandClubStateDetailActivity): 5 leaves the club, with the reason given.
        s.on("Student_band_club_control", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            List<JSONObject> joins = user == null ? new ArrayList<>() : ClubHandlers.JOINS.getOrDefault(user.uid, new ArrayList<>());
            if (r.getInt("control") == 5 && joins.removeIf(j -> j.optString("kind").equals("student") && j.optInt("state") == 1 && j.optString("invite_id").equals(r.get("invite_id")))) {
                return StandInServer.ok().put("msg", "You left the club");
            }
            return StandInServer.fail(1, user == null ? "Please log in first" : "This record can no longer be changed");
        });
        // A club's invitation answered: 3 accepts it with the member form (the user becomes a member), 4 refuses it; 5 leaves.
        s.on("member_band_club_control", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            String club = invitedClub(s, r);
            int control = r.getInt("control");
            List<JSONObject> joins = user == null ? new ArrayList<>() : ClubHandlers.JOINS.getOrDefault(user.uid, new ArrayList<>());
            if (control == 5 && joins.removeIf(j -> j.optInt("state") == 1 && j.optString("invite_id").equals(r.get("invite_id")))) {
                return StandInServer.ok().put("msg", "You left the club"); // 5: a member leaves
            }
            if (user == null || club.isEmpty() || ANSWERS.containsKey(r.get("invite_id"))) {
                return StandInServer.fail(1, user == null ? "Please log in first" : "This invitation is no longer open");
            }
            if (control == 3) {
                if (r.get("real_name").trim().isEmpty() || r.get("phone").trim().isEmpty()) {
                    return StandInServer.fail(1, "Enter your name and phone");
                }
                ClubHandlers.JOINS.computeIfAbsent(user.uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new JSONObject().put("kind", "member")
                        .put("club_id", club).put("project_id", ClubHandlers.find(s.data("clubs").getJSONArray("clubs"), "club_id", club).get("project_id"))
                        .put("state", 1).put("invite_id", r.get("invite_id")).put("real_name", r.get("real_name")).put("phone", r.get("phone")).put("time", SocialHandlers.now()));
            } else if (control != 4) {
                return StandInServer.fail(1, "Unknown control");
            }
            ANSWERS.put(r.get("invite_id"), control);
            return StandInServer.ok().put("msg", control == 3 ? "You joined the club" : "Invitation refused");
        });
        s.on("can_join_club_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            JSONArray clubs = s.data("clubs").getJSONArray("clubs");
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject c = clubs.getJSONObject(i);
                if (c.getString("club_name").toLowerCase().contains(r.get("keyword").trim().toLowerCase())) {
                    found.add(new JSONObject().put("id", c.get("club_id")).put("club_name", c.get("club_name")).put("club_logo_pic", c.get("club_logo"))
                            .put("member_type", r.getInt("member_type")).put("member_type_name", r.getInt("member_type") == 1 ? "Student" : "Member"));
                }
            }
            return page(r, found);
        });
    }

    /** The signed-in user's member (or student) bindings, as band_club_list and Band_club_detail give them. */
    private static List<JSONObject> bands(StandInServer s, StandInServer.Request r) throws Exception {
        AccountHandlers.User user = AccountHandlers.user(r);
        List<JSONObject> bands = new ArrayList<>();
        JSONArray clubs = s.data("clubs").getJSONArray("clubs");
        // The student module (menu 1, StudentBandClubStateDetailActivity) asks the same actions for the student records.
        String kind = r.get("r").startsWith("io_v3_club_student") ? "student" : "member";
        for (JSONObject j : user == null ? new ArrayList<JSONObject>() : ClubHandlers.JOINS.getOrDefault(user.uid, new ArrayList<>())) {
            if (j.getString("kind").equals(kind)) {
                boolean member = j.getInt("state") == 1;
                bands.add(band(ClubHandlers.find(clubs, "club_id", j.getString("club_id")), j.getString("invite_id"), j.optString("real_name"),
                        member ? (kind.equals("member") ? "Member" : "Student") : "Waiting for the club", member ? "You are a " + kind + " of this club" : "You applied to join as a " + kind,
                        member ? new JSONObject().put("5", "Leave the club") : new JSONObject()));
            }
        }
        JSONArray invites = s.data("member_invites").getJSONArray("invites");
        for (int i = 0; user != null && kind.equals("member") && i < invites.length(); i++) {
            JSONObject invite = invites.getJSONObject(i);
            Integer answer = ANSWERS.get(invite.getString("id"));
            if (invite.getInt("uid") == user.uid && (answer == null || answer == 4)) { // an accepted one is listed as the membership above
                bands.add(band(ClubHandlers.find(clubs, "club_id", invite.getString("club_id")), invite.getString("id"), user.name, answer == null ? "Invited" : "Refused",
                        answer == null ? invite.getString("content") : "You refused this invitation", answer == null ? new JSONObject().put("3", "Accept").put("4", "Refuse") : new JSONObject().put("9", "Refused")));
                // (the app keeps a detail's old controls when the new ones are empty; 9 is a control it only shows)
            }
        }
        return bands;
    }

    /** The club of the signed-in user's invitation named by invite_id, or "". */
    static String invitedClub(StandInServer s, StandInServer.Request r) throws Exception {
        AccountHandlers.User user = AccountHandlers.user(r);
        JSONObject invite = ClubHandlers.find(s.data("member_invites").getJSONArray("invites"), "id", r.get("invite_id"));
        return invite == null || user == null || invite.getInt("uid") != user.uid ? "" : invite.getString("club_id");
    }

    private static JSONObject band(JSONObject club, String id, String name, String state, String content, JSONObject control) throws Exception {
        return new JSONObject().put("id", id).put("club_id", club.get("club_id")).put("club_name", club.get("club_name")).put("club_logo", club.get("club_logo"))
                .put("club_type", club.get("club_type")).put("name", name).put("sname", club.get("project_name")).put("state_name", state)
                .put("control_name", "").put("content", content).put("unband_autotime", "").put("control", control)
                .put("apply_unband_title", "").put("apply_unband_notify", "").put("apply_unband_edit_notify", "").put("apply_unband_content", "");
    }

    /**
     * Servant applications: the form the server defines (types from data/servant_type.json; a type the user
     * already holds is not offered again), the application kept as the user's servant identity, and the list of them.
     */
    /** The controls a servant identity's state allows: under review (1) it is withdrawn, withdrawn (3) sent again or deleted. */
    private static JSONObject servantControls(int state) throws Exception {
        return state == 1 ? new JSONObject().put("1", "Withdraw application")
                : state == 3 ? new JSONObject().put("5", "Apply again").put("2", "Delete") : new JSONObject();
    }

    private static void registerServants(StandInServer s) {
        s.on("Servant_apply_form", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "Please log in first");
            }
            JSONArray types = new JSONArray();
            JSONArray join = new JSONArray();
            JSONArray all = s.data("servant_type").getJSONArray("datas");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                JSONObject held = servant(r, "type", t.getString("base_code_id"));
                types.put(new JSONObject().put("id", t.get("base_code_id")).put("name", t.get("card_NAME")).put("if_apply", held == null ? 1 : 0)
                        .put("apply_state_name", held == null ? "" : held.getString("show_state")).put("type_no", t.getInt("if_project") == 1 ? 1 : 2)
                        .put("certificate_level_type", new JSONArray()));
                if (held != null) {
                    join.put(new JSONObject().put("type", t.get("base_code_id")).put("project_id", held.optString("project_id")).put("apply_state_name", held.getString("show_state")));
                }
            }
            JSONArray form = new JSONArray()
                    .put(new JSONObject().put("param", "type").put("type_state", 102).put("type_title", "*Servant type").put("type_notify", "Choose the servant type"))
                    .put(new JSONObject().put("param", "project_id").put("type_state", 101).put("type_no", 1).put("type_title", "*Project").put("type_notify", "Choose the project"))
                    .put(new JSONObject().put("param", "apply_name").put("type_state", 5).put("type_title", "*Name").put("type_notify", "Your name"))
                    .put(new JSONObject().put("param", "").put("type_state", 32).put("type_title", "Submit"));
            return StandInServer.ok().put("ver", "2").put("form", form).put("join", join).put("datas", types).put("apply", new JSONObject())
                    .put("rule_name", "Servant rules").put("rule_url", "").put("agreement_name", "Servant agreement").put("agreement_url", "");
        });
        s.on("Servant_apply", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject type = ClubHandlers.find(s.data("servant_type").getJSONArray("datas"), "base_code_id", r.get("type"));
            if (user == null || type == null || r.get("apply_name").trim().isEmpty()) {
                return StandInServer.fail(1, user == null ? "Please log in first" : "Please fill in the servant type and name");
            }
            if (servant(r, "type", r.get("type")) != null) {
                return StandInServer.fail(1, "You have already applied as " + type.getString("card_NAME"));
            }
            String id = String.valueOf(NEXT_ID.getAndIncrement());
            SERVANTS.computeIfAbsent(user.uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new JSONObject().put("id", id)
                    .put("type", r.get("type")).put("project_id", r.get("project_id")).put("show_name", type.getString("card_NAME")).put("show_content", "Name: " + r.get("apply_name").trim())
                    .put("apply_name", r.get("apply_name").trim()).put("state", 1).put("show_state", "Under review").put("show_state1", "Under review")
                    .put("lock_time", "").put("effective_time", ""));
            return StandInServer.ok().put("servant_id", id).put("msg", "Application sent");
        });
        s.on("Get_servant_detail", r -> {
            JSONObject servant = servant(r, "id", r.get("id"));
            if (servant == null) {
                return StandInServer.fail(1, "No such servant identity");
            }
            JSONArray rows = new JSONArray().put(new JSONObject().put("type_title", "Servant type").put("type_state", 10).put("content", servant.getString("show_name")))
                    .put(new JSONObject().put("type_title", "Name").put("type_state", 10).put("content", servant.getString("apply_name")));
            return StandInServer.ok().put("datas", new JSONObject().put("id", servant.getString("id")).put("servant_name", servant.getString("show_name"))
                    .put("state", servant.getInt("state")).put("state_detail", servant.getString("show_state")).put("notify", "").put("order_num", "")
                    .put("control", servantControls(servant.getInt("state"))).put("customer_service_club", customerServiceClub(s, servant)).put("apply_detail", rows));
        });
        // The detail's controls (ServantDetailsActivity): 1 withdraws an application under review, 5 sends a withdrawn one
        // again, 2 deletes a withdrawn one (the detail then closes).
        s.on("Servant_control", r -> {
            JSONObject servant = servant(r, "id", r.get("id"));
            int control = r.getInt("control");
            if (servant == null || !servantControls(servant.getInt("state")).has(String.valueOf(control))) {
                return StandInServer.fail(1, servant == null ? "No such servant identity" : "This servant identity cannot do that now");
            }
            if (control == 2) {
                SERVANTS.get(AccountHandlers.user(r).uid).remove(servant);
                return StandInServer.ok().put("msg", "Deleted");
            }
            String state = control == 1 ? "Withdrawn" : "Under review";
            servant.put("state", control == 1 ? 3 : 1).put("show_state", state).put("show_state1", state);
            return StandInServer.ok().put("msg", control == 1 ? "Application withdrawn" : "Application sent again");
        });
        s.on("servant_band_club", r -> {
            JSONObject servant = servant(r, "id", r.get("servant_id"));
            JSONObject club = ClubHandlers.find(s.data("clubs").getJSONArray("clubs"), "club_id", r.get("club_id"));
            if (servant == null || club == null) {
                return StandInServer.fail(1, servant == null ? "No such servant identity" : "no such club");
            }
            if (bound(servant, r.get("club_id"))) {
                return StandInServer.fail(1, "Already bound to this club");
            }
            servant.put("clubs", (servant.optJSONArray("clubs") == null ? new JSONArray() : servant.getJSONArray("clubs")).put(r.get("club_id")));
            return StandInServer.ok().put("invite_id", "S" + servant.getString("id") + "-" + r.get("club_id")).put("msg", "Application sent");
        });
        s.on("servant_apply_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            return page(r, user == null ? new ArrayList<>() : SERVANTS.getOrDefault(user.uid, new ArrayList<>()));
        });
        // The reserved-services tab of menu 34: the user's venue bookings (Add_ddy_order, order type 353).
        s.on("Servant_ddy_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (user != null && o.getInt("uid") == user.uid && o.getInt("order_type") == 353) {
                    found.add(new JSONObject().put("show_order", "Order " + o.getString("order_num")).put("show_pay_order", "")
                            .put("show_content", o.getString("service_name") + " " + o.getString("service_content")).put("show_state", o.getString("state_name")));
                }
            }
            return page(r, found).put("option_datas", new JSONArray()).put("msg", found.isEmpty() ? "No booked service yet" : "ok");
        });
    }

    /** The signed-in user's servant identities as Can_join_club_servant lists them for the club (band_notify empty = can bind). */
    static JSONArray servantItems(StandInServer.Request r, String clubId) throws Exception {
        JSONArray items = new JSONArray();
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject servant : user == null ? new ArrayList<JSONObject>() : SERVANTS.getOrDefault(user.uid, new ArrayList<>())) {
            boolean bound = bound(servant, clubId);
            items.put(new JSONObject().put("club_id", clubId).put("type_id", servant.getString("type")).put("servant_id", servant.getString("id"))
                    .put("project_id", servant.optString("project_id")).put("band_notify", bound ? "Already bound to this club" : ""));
        }
        return items;
    }

    private static boolean bound(JSONObject servant, String clubId) {
        JSONArray clubs = servant.optJSONArray("clubs");
        for (int i = 0; clubs != null && i < clubs.length(); i++) {
            if (clubs.optString(i).equals(clubId)) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in user's servant identity whose key holds the value, or null. */
    static JSONObject servant(StandInServer.Request r, String key, String value) {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject servant : user == null ? new ArrayList<JSONObject>() : SERVANTS.getOrDefault(user.uid, new ArrayList<>())) {
            if (servant.optString(key).equals(value)) {
                return servant;
            }
        }
        return null;
    }

    /** A servant detail's Customer service: the club that the identity is bound to (none while unbound), whose web chat opens by the club's id. */
    private static JSONObject customerServiceClub(StandInServer s, JSONObject servant) throws Exception {
        JSONArray clubs = servant.optJSONArray("clubs");
        JSONObject club = clubs == null || clubs.length() == 0 ? null : ClubHandlers.find(s.data("clubs").getJSONArray("clubs"), "club_id", clubs.getString(0));
        return club == null ? new JSONObject() : new JSONObject().put("club_id", club.get("club_id")).put("club_name", club.get("club_name")).put("chat_id", club.get("club_id"));
    }

    /** Refunds of a user's paid orders (the order is marked returned, the refund kept by its own number), and evaluations. */
    private static void registerAfterSale(StandInServer s) {
        s.on("Get_mall_order_refund_type", r -> {
            JSONObject order = paidOrder(r);
            return order == null ? StandInServer.fail(1, "this order cannot be refunded") : StandInServer.ok().put("datas", goodsOf(order))
                    .put("type", new JSONArray().put(new JSONObject().put("id", "1").put("name", "Refund only"))
                            .put(new JSONObject().put("id", "2").put("name", "Return and refund")));
        });
        s.on("Get_mall_can_refund_list", r -> {
            JSONObject order = paidOrder(r);
            return order == null ? StandInServer.fail(1, "this order cannot be refunded")
                    : StandInServer.ok().put("datas", goodsOf(order)).put("refund_reason", REFUND_REASONS);
        });
        s.on("Apply_mall_order_return", r -> {
            JSONObject order = paidOrder(r);
            if (order == null) {
                return StandInServer.fail(1, "this order cannot be refunded");
            }
            String reason = null;
            for (int i = 0; i < REFUND_REASONS.length(); i++) {
                reason = REFUND_REASONS.getJSONObject(i).getString("id").equals(r.get("ret_id")) ? REFUND_REASONS.getJSONObject(i).getString("name") : reason;
            }
            if (reason == null) {
                return StandInServer.fail(1, "please choose a reason");
            }
            if (r.getInt("ret_count") < 1 || r.getInt("ret_count") > order.getInt("count")) {
                return StandInServer.fail(1, "wrong number of goods");
            }
            // refund_type 1 is a refund only, 2 a return and refund (MallRefundTypeSelectActivity); refund_content the user's words.
            String refundNum = refund(order, reason, r.get("ret_money"), r.getInt("ret_count"), r.getInt("refund_type") == 2, r.get("refund_content"));
            return StandInServer.ok().put("order_num", refundNum).put("order_id", order.getString("id"));
        });
        // Evaluating a finished order, once: a score per mark (f_mark, Base64 JSON) and a text.
        s.on("Get_mall_can_evaluate_list", r -> {
            JSONObject order = finishedOrder(r);
            if (order == null) {
                return StandInServer.fail(1, "this order cannot be evaluated");
            }
            JSONArray marks = new JSONArray();
            for (String[] mark : MARKS) {
                JSONArray scores = new JSONArray();
                for (int i = 1; i <= 5; i++) {
                    scores.put(new JSONObject().put("score", i).put("score_name", i + " of 5"));
                }
                marks.put(new JSONObject().put("mark_id", mark[0]).put("mark_name", mark[1]).put("max_score", 5).put("mark_datas", scores));
            }
            JSONObject reply = StandInServer.ok().put("datas", marks);
            JSONObject goods = goodsOf(order);
            for (Iterator<String> k = goods.keys(); k.hasNext(); ) {
                String key = k.next();
                reply.put(key, goods.get(key));
            }
            return reply;
        });
        s.on("Add_mall_evaluate", r -> {
            JSONObject order = finishedOrder(r);
            if (order == null) {
                return StandInServer.fail(1, "this order cannot be evaluated");
            }
            if (r.get("evaluate_info").trim().isEmpty()) {
                return StandInServer.fail(1, "please write a few words");
            }
            // is_evalua 1: the order list's evaluate button (control 7) then shows the evaluation.
            order.put("is_evalua", 1).put("evaluated", new JSONObject().put("marks", new JSONArray(decode(r.get("f_mark"))))
                    .put("text", r.get("evaluate_info")).put("anonymous", r.getInt("is_anonymity")).put("pics", r.get("evaluate_img")));
            return StandInServer.ok().put("msg", "Thank you for your evaluation");
        });
        s.on("mall_order_evaluate_detail", r -> {
            // An evaluated order's evaluation as Add_mall_evaluate kept it: the text, its pictures' addresses and each mark's score.
            AccountHandlers.User user = AccountHandlers.user(r);
            JSONObject order = null;
            for (JSONObject o : PersonalHandlers.ORDERS) {
                order = user != null && o.optInt("uid") == user.uid && o.optString("order_num").equals(r.get("order_num")) && o.has("evaluated") ? o : order;
            }
            if (order == null) {
                return StandInServer.fail(1, "this order has no evaluation");
            }
            JSONObject kept = order.getJSONObject("evaluated");
            JSONArray marks = new JSONArray();
            for (int i = 0; i < kept.getJSONArray("marks").length(); i++) {
                JSONObject m = kept.getJSONArray("marks").getJSONObject(i);
                for (String[] mark : MARKS) {
                    if (mark[0].equals(m.optString("mark_id"))) {
                        marks.put(new JSONObject().put("mark_id", mark[0]).put("mark_name", mark[1]).put("max_score", 5)
                                .put("set_score", m.getInt("mark_score")).put("set_score_name", m.getInt("mark_score") + " of 5"));
                    }
                }
            }
            JSONObject reply = StandInServer.ok().put("datas", marks).put("evaluate_content", kept.getString("text"))
                    .put("is_anonymity", kept.optInt("anonymous")).put("evaluate_img", kept.optString("pics"));
            JSONObject goods = goodsOf(order);
            for (Iterator<String> k = goods.keys(); k.hasNext(); ) {
                String key = k.next();
                reply.put(key, goods.get(key));
            }
            return reply;
        });
        s.on("Get_product_evaluate_list", r -> {
            // A product's evaluations as Add_mall_evaluate kept them (the order's id is the evaluation's; its pictures' addresses), and each mark's mean score.
            // A venue's page (server_type, its kind, above 0) lists the reviews of its bookings (Add_ddy_evaluate) instead.
            if (r.getInt("server_type") == 0) {
                List<JSONObject> reviewed = reviewed(r.get("product_id"), r.getInt("order_type"));
                return page(r, reviewRows(reviewed, reviewed.size())).put("eva_datas", markMeans(reviewed));
            }
            List<JSONObject> rows = new ArrayList<>();
            Map<String, JSONObject> venueMarks = new LinkedHashMap<>();
            for (JSONObject o : PersonalHandlers.ORDERS) {
                JSONObject review = MediaHandlers.REVIEWS.get(o.optString("order_num"));
                if (r.getInt("server_type") > 0 && review != null && o.optString("data_id").startsWith(r.get("product_id") + "_")) {
                    AccountHandlers.User u = AccountHandlers.USERS.get(o.optInt("uid"));
                    rows.add(new JSONObject().put("id", o.getString("id")).put("gf_id", o.optInt("uid")).put("evaluate_info", review.getString("evaluate_info"))
                            .put("gf_name", review.optInt("is_anonymity") == 1 || u == null ? "Anonymous" : u.name).put("evaluate_time", review.optString("evaluate_time")));
                    for (int i = 0; i < review.getJSONArray("evaluated").length(); i++) {
                        JSONObject m = review.getJSONArray("evaluated").getJSONObject(i);
                        JSONObject mark = venueMarks.getOrDefault(m.getString("f_achid"), new JSONObject().put("f_achid", m.getString("f_achid"))
                                .put("f_achid_name", m.optString("f_achievemen_name")).put("f_mark", 5).put("like_mark", 0));
                        venueMarks.put(m.getString("f_achid"), mark.put("like_mark", mark.getInt("like_mark") + m.getInt("f_mark1")));
                    }
                }
            }
            JSONArray marks = new JSONArray();
            for (JSONObject mark : venueMarks.values()) {
                int mean = mark.getInt("like_mark") / rows.size();
                marks.put(mark.put("like_mark", mean).put("like_percent", mean + " of 5"));
            }
            return page(r, rows).put("eva_datas", marks);
        });
        s.on("get_comments_list", r -> {
            // The VIP goods page's comments tab (app/detail EvaluateListPage): the product's kept evaluations, and the share
            // of them that average 4 of 5 or more.
            List<JSONObject> reviewed = new ArrayList<>();
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (o.optString("product_id").equals(r.get("product_id")) && o.has("evaluated")) {
                    reviewed.add(o);
                }
            }
            return page(r, reviewRows(reviewed, reviewed.size())).put("percent", positive(reviewed)).put("comment_type", new JSONArray());
        });
        s.on("Del_evaluate", r -> {
            // Only the user's own evaluation (or venue review) goes; its order may then be evaluated again.
            AccountHandlers.User user = AccountHandlers.user(r);
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (user != null && o.optInt("uid") == user.uid && o.optString("id").equals(r.get("id"))
                        && (o.remove("evaluated") != null || MediaHandlers.REVIEWS.remove(o.optString("order_num")) != null)) {
                    o.put("is_evalua", 0);
                    return StandInServer.ok().put("msg", "Evaluation deleted");
                }
            }
            return StandInServer.fail(1, "no such evaluation of yours");
        });
        // Goods of a refund go back to the shop: the couriers, the shop's return address, and the parcel's courier and number.
        s.on("get_mall_logistic_list", r -> StandInServer.ok().put("datas", COURIERS));
        s.on("Get_refund_logistics", r -> {
            // The goods go back to whoever sold the order that the refund belongs to: a mall product's shop, else the order's own club.
            JSONObject refund = REFUNDS.get(r.get("order_num"));
            JSONObject order = null;
            for (JSONObject o : PersonalHandlers.ORDERS) {
                order = refund != null && o.optString("order_num").equals(refund.optString("order_num")) ? o : order;
            }
            JSONObject p = order == null ? null : product(s, order.optString("product_id"));
            p = p == null ? order : p;
            return p == null ? StandInServer.fail(1, "no such refund") : StandInServer.ok().put("datas", new JSONObject()
                    .put("refund_address", p.getString("club_name") + ", " + p.optString("club_address"))
                    .put("ret_logistics_id", refund.optString("ret_logistics_id")).put("ret_logistics_name", refund.optString("ret_logistics_name"))
                    .put("ret_logistics", refund.optString("ret_logistics")));
        });
        s.on("Add_refund_logistics", r -> {
            JSONObject refund = REFUNDS.get(r.get("order_num"));
            if (refund == null) {
                return StandInServer.fail(1, "no such refund");
            }
            if (r.get("logistics_id").isEmpty() || r.get("logistics").isEmpty()) {
                return StandInServer.fail(1, "Please choose the courier and enter the tracking number");
            }
            refund.put("ret_logistics_id", r.get("logistics_id")).put("ret_logistics_name", r.get("logistics_name"))
                    .put("ret_logistics", r.get("logistics")).put("state_name", "Goods sent back")
                    .put("state_notify", "The goods are on their way back to the shop").put("control", "").remove("before");
            for (JSONObject o : PersonalHandlers.ORDERS) {
                if (r.get("order_num").equals(o.optString("r_order_num"))) {
                    o.put("control", "");
                }
            }
            return StandInServer.ok().put("msg", "Return sent by " + r.get("logistics_name") + ", No. " + r.get("logistics"));
        });
        s.on("user_mall_return_detail", r -> {
            JSONObject refund = REFUNDS.get(r.get("r_order_num"));
            return refund == null ? StandInServer.fail(1, "no such refund") : StandInServer.ok().put("datas", refund);
        });
    }

    /** Requests the refund of a paid order's goods, kept by its own number (returned when asked for), with the user's words. */
    private static String refund(JSONObject order, String reason, String money, int count, boolean returned, String words) throws Exception {
        String refundNum = "R" + (2000 + NEXT_ID.getAndIncrement());
        // Goods already sent (order state 3 or 4) whose return is asked for: the shop accepts their return, and the order and
        // refund offer the return courier (control 9) until the parcel is sent back; other refunds come on the shop's answer.
        boolean sent = returned && order.getInt("order_state") >= 3;
        JSONObject before = new JSONObject().put("is_return", 0).put("order_state", order.getInt("order_state"))
                .put("state_name", order.optString("state_name")).put("control", order.optString("control"));
        REFUNDS.put(refundNum, goodsOf(order).put("id", order.getString("id")).put("order_num", order.getString("order_num")).put("before", before)
                .put("club_id", order.optString("club_id")).put("club_name", order.optString("club_name"))
                .put("state_name", sent ? "Return accepted" : "Refund requested").put("apply_return_date", SocialHandlers.now())
                .put("state_notify", sent ? "Send the goods back to the shop" : "The shop answers within 3 days").put("control", sent ? "9" : "")
                .put("order_detail", "Refund " + money + " for " + count + " x " + order.optString("product_title") + " (" + reason + ")"
                        + (words.isEmpty() ? "" : "<br>" + words)));
        order.put("is_return", 1).put("r_order_num", refundNum).put("r_order_id", order.getString("id"))
                .put("order_state", 6).put("state_name", "Refunds").put("control", sent ? "9" : order.optString("control"));
        return refundNum;
    }

    /**
     * The mall order detail (MallOrderDetailActivity, from a consignment record's order) and its controls: the user's held
     * order in that screen's states (is_pay 0 unpaid, 1 to receive, 2 received, 3 in after-sale, 5 closed, 6 done) with the
     * actions its control allows (state_data), carried out as All_order_control does; a refund's detail (get_return_goods).
     */
    private static void registerOrderDetail(StandInServer s) {
        s.on("get_order_detail", r -> {
            JSONObject o = ownOrder(r);
            if (o == null) {
                return StandInServer.fail(1, "no such order");
            }
            String control = "," + o.optString("control") + ",";
            int state = o.optInt("order_state");
            boolean back = control.contains(",5,"), evaluate = control.contains(",7,");
            long left = state == 1 ? (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getString("effective_time")).getTime()
                    - System.currentTimeMillis()) / 1000 : 0;
            JSONArray reasons = new JSONArray();
            for (int i = 0; i < REFUND_REASONS.length(); i++) {
                reasons.put(new JSONObject().put("id", REFUND_REASONS.getJSONObject(i).getInt("id"))
                        .put("return_reason", REFUND_REASONS.getJSONObject(i).getString("name")).put("return_float", "0"));
            }
            return StandInServer.ok().put("order_num", o.getString("order_num")).put("order_Date", o.optString("pay_time"))
                    .put("order_type", o.getInt("order_type")).put("order_state_name", o.optString("state_name"))
                    .put("confirmation_code", o.optString("confirmation_code")).put("is_pay", state == 1 ? 0 : state <= 3 ? 1 : state == 4 ? (back || evaluate ? 2 : 6) : state == 5 ? 5 : 3)
                    .put("post_state", state == 3 || state == 4 ? 1 : 0).put("pay_end_time", left)
                    .put("receipt_rec_guy", o.optString("rec_name")).put("receipt_rec_phone", o.optString("rec_phone"))
                    .put("receipt_address", o.optString("rec_address")).put("total_money", o.optString("buy_amount"))
                    .put("ship_amount", o.optString("buy_amount")).put("sale_post", "0.00")
                    .put("state_data", new JSONObject().put("cancel", control.contains(",1,") ? 1 : 0).put("del", control.contains(",3,") ? 1 : 0)
                            .put("pay", control.contains(",2,") ? 1 : 0).put("sign", control.contains(",6,") ? 1 : 0).put("back", back ? 1 : 0)
                            .put("back_detail", o.optInt("is_return")).put("evaluate", evaluate ? 1 : 0))
                    .put("datas", new JSONArray().put(new JSONObject().put("data_id", o.optString("product_id")).put("is_return", o.optInt("is_return"))
                            .put("if_return", back ? 1 : 0).put("return_order_num", o.optString("r_order_num")).put("product_id", o.optString("product_id"))
                            .put("name", o.optString("product_title")).put("product_ico", o.optString("product_logo")).put("json_attr", o.optString("json_attr"))
                            .put("ship_price", o.optString("product_price")).put("ship_count", o.optInt("count"))))
                    .put("d_reason_datas", reasons);
        });
        s.on("back_order", r -> ownOrder(r) == null ? StandInServer.fail(1, "no such order") : PersonalHandlers.control(ownOrder(r), 1));
        s.on("delete_order", r -> ownOrder(r) == null ? StandInServer.fail(1, "no such order") : PersonalHandlers.control(ownOrder(r), 3));
        s.on("signed_package", r -> ownOrder(r) == null ? StandInServer.fail(1, "no such order") : PersonalHandlers.control(ownOrder(r), 4));
        // A paid order's refund before it is sent, for the reason picked (return_type_id).
        s.on("back_product", r -> {
            JSONObject order = paidOrder(r);
            JSONObject reason = ClubHandlers.find(REFUND_REASONS, "id", r.get("return_type_id"));
            if (order == null || reason == null || order.getInt("order_state") != 2) {
                return StandInServer.fail(1, "this order cannot be refunded");
            }
            refund(order, reason.getString("name"), order.optString("buy_amount"), order.optInt("count"), false, "");
            return StandInServer.ok().put("msg", "Refund requested");
        });
        // A refund as the after-sale detail (MallOrderRefundDetailActivity) shows it, with the withdraw button while it is open.
        s.on("get_return_goods", r -> {
            // Pieces taken off the VIP shelves (an Off shelf record's control) are after-sale requests of their own.
            for (List<JSONObject> rows : RETURNS.values()) {
                for (JSONObject row : rows) {
                    if (row.getString("order_num").equals(r.get("order_num"))) {
                        return StandInServer.ok().put("datas", new JSONArray().put(row));
                    }
                }
            }
            JSONObject order = refunded(r), refund = REFUNDS.get(r.get("order_num"));
            return order == null ? StandInServer.fail(1, "no such refund") : StandInServer.ok().put("datas", new JSONArray().put(new JSONObject()
                    .put("order_num", r.get("order_num")).put("order_type", order.getInt("order_type")).put("order_state_name", refund.getString("state_name"))
                    .put("desc", refund.getString("state_notify")).put("reason", refund.getString("order_detail"))
                    .put("apply_return_date", refund.optString("apply_return_date")).put("cancel_btn", refund.has("before") ? 1 : 0)
                    .put("goods_datas", new JSONArray().put(new JSONObject().put("name", refund.optString("product_title"))
                            .put("json_attr", refund.optString("json_attr")).put("ship_count", refund.optInt("count"))))));
        });
        // 0 withdraws an open refund: the order goes back to the state it had before it.
        s.on("control_refund_order", r -> {
            JSONObject order = refunded(r), refund = REFUNDS.get(r.get("order_num"));
            if (order == null || r.getInt("type") != 0 || !refund.has("before")) {
                return StandInServer.fail(1, "not allowed for this refund");
            }
            JSONObject before = refund.getJSONObject("before");
            for (String k : before.keySet()) {
                order.put(k, before.get(k));
            }
            order.remove("r_order_num");
            REFUNDS.remove(r.get("order_num"));
            return StandInServer.ok().put("msg", "Refund withdrawn");
        });
    }

    /** The user's order that the request names (order_num), or null. */
    private static JSONObject ownOrder(StandInServer.Request r) {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (user != null && o.optInt("uid") == user.uid && o.optString("order_num").equals(r.get("order_num"))) {
                return o;
            }
        }
        return null;
    }

    /** The user's order whose refund the request names (order_num), or null. */
    private static JSONObject refunded(StandInServer.Request r) {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (user != null && o.optInt("uid") == user.uid && o.optString("r_order_num").equals(r.get("order_num")) && REFUNDS.containsKey(r.get("order_num"))) {
                return o;
            }
        }
        return null;
    }

    /** The user's order that the request names (order_num), when it is paid and not yet returned; else null. */
    private static JSONObject paidOrder(StandInServer.Request r) {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (user != null && o.optInt("uid") == user.uid && o.optString("order_num").equals(r.get("order_num"))
                    && o.optInt("order_state") >= 2 && o.optInt("order_state") <= 4 && o.optInt("is_return") == 0) {
                return o;
            }
        }
        return null;
    }

    /** The user's finished order that the request names (order_num), not yet evaluated; else null. */
    private static JSONObject finishedOrder(StandInServer.Request r) {
        AccountHandlers.User user = AccountHandlers.user(r);
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (user != null && o.optInt("uid") == user.uid && o.optString("order_num").equals(r.get("order_num"))
                    && o.optInt("order_state") == 4 && !o.has("evaluated")) {
                return o;
            }
        }
        return null;
    }

    /** The signed-in user's consigned goods (data/get_my_reshelves_products.json) by id, or null. */
    private static JSONObject consigned(StandInServer s, StandInServer.Request r, String id) throws Exception {
        JSONArray goods = s.data("get_my_reshelves_products").getJSONArray("datas");
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getString("id").equals(id) && AccountHandlers.user(r) != null
                    && goods.getJSONObject(i).getInt("uid") == AccountHandlers.user(r).uid) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }

    /** The goods' pieces still on the shelf: those unsold, less those taken off. */
    private static int onShelf(JSONObject g) throws Exception {
        int left = g.getInt("reshelves_sell_none_num");
        for (JSONObject off : TAKEN_OFF.getOrDefault(g.getInt("uid") + ":" + g.getString("id"), new ArrayList<>())) {
            left -= off.getInt("buy_count");
        }
        return left;
    }

    /** The goods as the consignment list and its records show them: the pieces taken off no longer count. */
    private static JSONObject counted(JSONObject g) throws Exception {
        int left = onShelf(g);
        return g.put("all_num", String.valueOf(g.getInt("all_num") - g.getInt("reshelves_sell_none_num") + left)).put("reshelves_sell_none_num", String.valueOf(left));
    }

    /** The goods of an order as the after-sale screens show them (MallMineProductBean). */
    private static JSONObject goodsOf(JSONObject order) throws Exception {
        return new JSONObject().put("product_id", order.optString("product_id")).put("product_title", order.optString("product_title"))
                .put("product_logo", order.optString("product_logo")).put("product_price", order.optString("product_price"))
                .put("count", order.optInt("count")).put("post_price", "0.00").put("json_attr", order.optString("json_attr"));
    }

    /** Product detail, collect state, addresses and placing an order. */
    private static void registerOrders(StandInServer s) {
        s.on("Product_detail", r -> {
            JSONObject p = product(s, r.get("product_id"));
            if (p == null) {
                return StandInServer.fail(1, "no such product");
            }
            String fee = p.getString("fee");
            JSONObject attr = new JSONObject().put("id", p.getString("id")).put("product_code", p.getString("id"))
                    .put("attr_data", new JSONArray().put(p.getString("spec"))).put("original_cost", p.getString("original_cost"))
                    .put("post_price", "0.00").put("saled", p.getString("saled"))
                    .put("buy_datas", new JSONObject().put("1", new JSONObject().put("price", fee).put("count", p.getInt("stock")).put("bean", "0")));
            JSONObject datas = new JSONObject().put("code", p.getString("id")).put("name", p.getString("name"))
                    .put("product_ico", p.optString("logo")).put("min_price", fee).put("max_price", fee)
                    .put("original_cost", p.getString("original_cost")).put("sales_quantity", p.getString("saled"))
                    .put("supplier_id", p.getString("club_id")).put("supplier_name", p.getString("club_name")).put("brand_name", p.optString("brand_name"))
                    .put("product_show", "1").put("post_price", "0.00").put("cart_num", count(cart(r)))
                    // share_type 1 = goods, the type under which a shared link (LinkRouter) opens them.
                    .put("share_type", "1")
                    .put("is_subscribe", collected(r, p.getString("id")) ? 1 : 0)
                    .put("json_attr", new JSONArray().put(attr))
                    // The params panel: the goods' own parameters.
                    .put("parameter", new JSONArray().put(param("Brand", p.optString("brand_name"))).put(param("Spec", p.getString("spec"))).put(param("Shop", p.getString("club_name")))
                            .put(param("Ships from", p.optString("club_address"))).put(param("In stock", String.valueOf(p.getInt("stock")))))
                    .put("attr_datas", new JSONArray().put(new JSONObject().put("name", "Spec").put("datas", new JSONArray().put(p.getString("spec")))));
            JSONArray similar = new JSONArray();
            for (JSONObject g : goods(s, p.getString("type"))) {
                if (!g.getString("id").equals(p.getString("id"))) {
                    similar.put(g);
                }
            }
            JSONObject address = defaultAddress(r);
            // The goods' reviews as their evaluations list has them (order type 361, mall goods): their count, the first three and the marks' means.
            List<JSONObject> reviewed = reviewed(p.getString("id"), 361);
            return StandInServer.ok().put("datas", datas).put("buy_type", new JSONArray().put(new JSONObject().put("id", "1").put("name", "Cash")))
                    .put("project_datas", new JSONArray()).put("similar", similar)
                    .put("evaluate", new JSONObject().put("error", 0).put("total_count", reviewed.size()).put("datas", new JSONArray(reviewRows(reviewed, 3)))
                            .put("eva_datas", markMeans(reviewed)))
                    .put("address", address == null ? new JSONObject() : address);
        });
        // A shop's page: the shop (club) and its goods; collected shops are the follows "11:S<club id>".
        s.on("mall_shop", r -> {
            List<JSONObject> goods = goods(s, null);
            goods.removeIf(g -> !g.optString("club_id").equals(r.get("club_id")));
            if (goods.isEmpty()) {
                return StandInServer.fail(1, "no such shop");
            }
            int followers = 0;
            for (Set<String> f : ClubHandlers.FOLLOWS.values()) {
                followers += f.contains("11:S" + r.get("club_id")) ? 1 : 0;
            }
            JSONObject club = new JSONObject().put("club_name", goods.get(0).getString("club_name")).put("club_type", "Sports shop")
                    .put("subscribes", followers).put("is_subscribe", collected(r, "S" + r.get("club_id")) ? 1 : 0);
            return page(r, goods).put("club", club).put("option_datas", new JSONArray());
        });
        s.on("Collect_mall_list", r -> {
            List<JSONObject> shops = new ArrayList<>();
            for (String follow : new ArrayList<>(ClubHandlers.follows(r))) {
                List<JSONObject> goods = goods(s, null);
                goods.removeIf(g -> !follow.equals("11:S" + g.optString("club_id")));
                if (!goods.isEmpty()) {
                    JSONArray shown = new JSONArray();
                    for (JSONObject g : goods) {
                        shown.put(new JSONObject().put("goods_id", g.getString("id")).put("goods_name", g.getString("name")).put("goods_logo", g.optString("logo")));
                    }
                    shops.add(new JSONObject().put("id", follow.substring(3)).put("club_id", goods.get(0).getString("club_id"))
                            .put("name", goods.get(0).getString("club_name")).put("club_name", goods.get(0).getString("club_name"))
                            .put("goods_datas", shown));
                }
            }
            return page(r, shops).put("msg", shops.isEmpty() ? "No collected shops" : "ok");
        });
        s.on("Collect_product_list", r -> {
            List<JSONObject> goods = goods(s, null);
            goods.removeIf(g -> !collected(r, g.optString("id")));
            return page(r, goods).put("msg", goods.isEmpty() ? "No collected goods" : "ok");
        });
        // mall_id: a shop's "S<club id>" or a product id; several may come comma-separated.
        s.on("Delete_mall_collect", r -> {
            boolean removed = false;
            for (String id : r.get("mall_id").split(",")) {
                removed |= ClubHandlers.follows(r).remove("11:" + id.trim());
            }
            return removed ? StandInServer.ok().put("msg", "Removed from your collection") : StandInServer.fail(1, "not collected");
        });
        s.on("Product_collect_state", r -> StandInServer.ok().put("is_subscribe", collected(r, r.get("product_id")) ? 1 : 0));
        s.on("get_address_list", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "please log in first");
            }
            List<JSONObject> list = ADDRESSES.getOrDefault(user.uid, new ArrayList<>());
            return StandInServer.ok().put("datas", new JSONArray(list)).put("msg", list.isEmpty() ? "No addresses yet" : "ok");
        });
        // The addresses as the invoice and receipt screens ask for them (the app takes the default one).
        s.on("get_mall_address", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            return user == null ? StandInServer.fail(1, "please log in first")
                    : StandInServer.ok().put("datas", new JSONArray(ADDRESSES.getOrDefault(user.uid, new ArrayList<>())));
        });
        s.on("add_address", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "please log in first");
            }
            if (r.get("consignee").trim().isEmpty() || r.get("phone_mob").trim().isEmpty() || r.get("address").trim().isEmpty()) {
                return StandInServer.fail(1, "name, phone and address are required");
            }
            List<JSONObject> list = ADDRESSES.computeIfAbsent(user.uid, k -> new ArrayList<>());
            JSONObject address = null;
            for (JSONObject a : list) {
                address = a.getString("id").equals(r.get("id")) ? a : address;
            }
            if (address == null) {
                address = new JSONObject().put("id", String.valueOf(NEXT_ID.getAndIncrement()));
                list.add(address);
            }
            // The first address is the default one; a new default takes the mark from the others.
            boolean isDefault = r.get("addr_level").equals("0") || list.size() == 1;
            for (JSONObject a : list) {
                a.put("addr_level", isDefault ? "1" : a.optString("addr_level", "1"));
            }
            for (String k : new String[] {"consignee", "region_id", "region_name", "address", "address_xx", "phone_mob"}) {
                address.put(k, r.get(k));
            }
            address.put("addr_level", isDefault ? "0" : "1");
            return StandInServer.ok().put("msg", "Address saved").put("id", address.getString("id"));
        });
        s.on("get_add_order_info", r -> {
            JSONObject p = product(s, r.get("product_id"));
            if (p == null) {
                return StandInServer.fail(1, "no such product");
            }
            JSONObject line = orderLine(p, Math.max(1, r.getInt("count")), r.get("purpose"), "");
            return orderInfo(r, new JSONArray().put(line));
        });
        s.on("get_car_add_order_info", r -> {
            JSONArray car = new JSONArray(decode(r.get("car_json")));
            JSONArray lines = new JSONArray();
            for (int i = 0; i < car.length(); i++) {
                for (CartLine l : cart(r)) {
                    if (String.valueOf(l.carId).equals(car.getJSONObject(i).getString("car_id"))) {
                        lines.put(orderLine(product(s, l.productId), car.getJSONObject(i).getInt("buy_count"), String.valueOf(l.purpose), String.valueOf(l.carId)));
                    }
                }
            }
            return lines.length() == 0 ? StandInServer.fail(1, "these goods are no longer in the cart") : orderInfo(r, lines);
        });
        s.on("get_product_post_fee", r -> StandInServer.ok().put("post", "0.00"));
        s.on("add_mall_order", r -> {
            AccountHandlers.User user = AccountHandlers.user(r);
            if (user == null) {
                return StandInServer.fail(1, "please log in first");
            }
            String addressJson = decode(r.get("address_json"));
            if (!addressJson.startsWith("{")) {
                return StandInServer.fail(1, "please choose a delivery address");
            }
            JSONObject address = new JSONObject(addressJson);
            JSONArray lines = new JSONArray(decode(r.get("order_json")));
            double total = 0;
            JSONObject first = null;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject p = product(s, line.getString("product_id"));
                if (p == null) {
                    return StandInServer.fail(1, "no such product");
                }
                if (line.getInt("buy_count") > p.getInt("stock")) {
                    return StandInServer.fail(1, "not enough stock");
                }
                total += Double.parseDouble(p.getString("fee")) * line.getInt("buy_count");
                first = first == null ? p.put("count", line.getInt("buy_count")) : first;
            }
            if (first == null) {
                return StandInServer.fail(1, "no goods in this order");
            }
            List<String> carIds = new ArrayList<>();
            for (int i = 0; i < lines.length(); i++) {
                carIds.add(lines.getJSONObject(i).optString("car_id"));
            }
            cart(r).removeIf(l -> carIds.contains(String.valueOf(l.carId)));
            String amount = String.format("%.2f", total);
            String orderNum = "M" + (2000 + NEXT_ID.getAndIncrement());
            PersonalHandlers.ORDERS.add(PersonalHandlers.unpaid(new JSONObject()).put("uid", user.uid).put("id", orderNum).put("order_num", orderNum)
                    .put("order_type", 361).put("order_type_name", "Mall").put("club_id", first.getString("club_id"))
                    .put("club_name", first.getString("club_name")).put("product_id", first.getString("id"))
                    .put("product_title", first.getString("name")).put("product_price", first.getString("fee"))
                    .put("count", first.getInt("count")).put("order_state", 1).put("state_name", "Unpaid")
                    .put("show_fee", "Total " + amount).put("buy_amount", amount).put("json_attr", first.getString("spec")).put("buy_type", "Cash")
                    .put("rec_name", address.optString("rec_name")).put("rec_address", address.optString("rec_address"))
                    .put("rec_phone", address.optString("rec_phone")).put("leaving_message", r.get("leaving_message"))
                    .put("invoice_json", r.get("invoice_json")));
            return StandInServer.ok().put("order_num", orderNum);
        });
    }

    /** One goods line of an order preview (MallAddOrderProductBean). */
    private static JSONObject orderLine(JSONObject p, int count, String purpose, String carId) throws Exception {
        return new JSONObject().put("product_id", p.getString("id")).put("product_title", p.getString("name"))
                .put("product_logo", p.optString("logo")).put("product_price", p.getString("fee")).put("count", count)
                .put("buy_type", "Cash").put("purpose", purpose).put("order_type", "361").put("order_source", "-1")
                .put("project_id", "0").put("car_id", carId).put("club_id", p.getString("club_id"))
                .put("club_name", p.getString("club_name")).put("post_price", "0.00").put("json_attr", p.getString("spec"))
                .put("invoice_category", p.optString("invoice_category"));
    }

    /** The order preview of get_add_order_info and get_car_add_order_info: goods, totals and the default address. */
    private static JSONObject orderInfo(StandInServer.Request r, JSONArray lines) throws Exception {
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            total += Double.parseDouble(lines.getJSONObject(i).getString("product_price")) * lines.getJSONObject(i).getInt("count");
        }
        String amount = String.format("%.2f", total);
        JSONObject address = defaultAddress(r);
        // An invoice is offered when the (first) goods name the invoice kinds they may have.
        String invoiceKinds = lines.length() == 0 ? "" : lines.getJSONObject(0).optString("invoice_category");
        return StandInServer.ok().put("datas", lines).put("post_fee", "0.00").put("pay_fee", amount).put("total_fee", amount)
                .put("total_bean", 0).put("show_post", "Free delivery").put("show_total", amount).put("set_address", 1)
                .put("address", address == null ? new JSONObject() : address)
                .put("is_invoice", invoiceKinds.isEmpty() ? 0 : 1).put("invoice_category", invoiceKinds)
                .put("invoice_json", Base64.getEncoder().encodeToString(INVOICE_FORM.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject defaultAddress(StandInServer.Request r) {
        AccountHandlers.User user = AccountHandlers.user(r);
        JSONObject found = null;
        for (JSONObject a : user == null ? new ArrayList<JSONObject>() : ADDRESSES.getOrDefault(user.uid, new ArrayList<>())) {
            found = found == null || a.optString("addr_level").equals("0") ? a : found;
        }
        return found;
    }

    /** Collected goods share the sector follows: sector 11 (mall), the product's id. */
    private static boolean collected(StandInServer.Request r, String productId) {
        return ClubHandlers.follows(r).contains("11:" + productId);
    }

    private static JSONObject param(String name, String value) throws Exception {
        return new JSONObject().put("name", name).put("value", value);
    }

    private static int count(List<CartLine> cart) {
        int num = 0;
        for (CartLine l : cart) {
            num += l.count;
        }
        return num;
    }

    /** The app's Base64 payloads (order_json, address_json, car_json). */
    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8).trim();
    }

    private static List<CartLine> cart(StandInServer.Request r) {
        AccountHandlers.User user = AccountHandlers.user(r);
        return user == null ? new ArrayList<>() : CARTS.computeIfAbsent(user.uid, k -> new ArrayList<>());
    }

    /** The goods of one tab code as mall list items (MallBean); null: all of them. */
    private static List<JSONObject> goods(StandInServer s, String type) throws Exception {
        JSONArray products = s.data("mall_products").getJSONArray("products");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (type == null || type.isEmpty() || type.equals(p.getString("type"))) {
                list.add(new JSONObject(p.toString()).put("code", p.getString("id")).put("set_id", p.getString("id")));
            }
        }
        return list;
    }

    /** The whole hour the server started in, which the timed sales' slots count from. */
    static long saleBase;

    /** Each slot of data/sale_slots.json still ahead is announced (saleStarts) when it starts. */
    private static void scheduleSales(StandInServer s) {
        try {
            JSONArray slots = s.data("sale_slots").getJSONArray("slots");
            ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(task -> {
                Thread t = new Thread(task);
                t.setDaemon(true);
                return t;
            });
            for (int i = 0; i < slots.length(); i++) {
                long start = saleBase + slots.getJSONObject(i).getInt("start_hours") * 3600_000L;
                int slot = i;
                if (start > System.currentTimeMillis()) {
                    clock.schedule(() -> saleStarts(s, slot), start - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("data/sale_slots.json", e);
        }
    }

    /** A timed sale starts (slot i of data/sale_slots.json): every user gets a type-313 notice (the sale page) naming its goods and hours. */
    public static Void saleStarts(StandInServer s, int i) throws Exception {
        JSONObject slot = s.data("sale_slots").getJSONArray("slots").getJSONObject(i);
        StringBuilder goods = new StringBuilder();
        for (int k = 0; k < slot.getJSONArray("goods").length(); k++) {
            goods.append(k == 0 ? "" : ", ").append(product(s, slot.getJSONArray("goods").getJSONObject(k).getString("id")).getString("name"));
        }
        java.text.SimpleDateFormat hours = new java.text.SimpleDateFormat("HH:mm");
        hours.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        long start = saleBase + slot.getInt("start_hours") * 3600_000L;
        JSONObject json = new JSONObject().put("img", "").put("time", hours.format(start) + "-" + hours.format(start + slot.getInt("hours") * 3600_000L))
                .put("content", Base64.getEncoder().encodeToString(("Timed sale: " + goods).getBytes(StandardCharsets.UTF_8)));
        AccountHandlers.User shop = new AccountHandlers.User();
        for (AccountHandlers.User u : AccountHandlers.USERS.values()) {
            SocialHandlers.Message notice = new SocialHandlers.Message();
            notice.id = System.nanoTime();
            notice.to = u.uid;
            notice.type = 313;
            notice.time = SocialHandlers.now();
            notice.content = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
            SocialHandlers.sendNotice(s, notice, shop, u);
        }
        return null;
    }

    private static JSONObject product(StandInServer s, String id) throws Exception {
        for (JSONObject p : goods(s, null)) {
            if (p.getString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** A product's reviews: its evaluated orders of that type, as Add_mall_evaluate kept them (read by its goods page, its evaluations and the search rows). */
    private static List<JSONObject> reviewed(String productId, int orderType) {
        List<JSONObject> reviewed = new ArrayList<>();
        for (JSONObject o : PersonalHandlers.ORDERS) {
            if (o.optString("product_id").equals(productId) && o.optInt("order_type") == orderType && o.has("evaluated")) {
                reviewed.add(o);
            }
        }
        return reviewed;
    }

    /** The first rows of the reviews as the app lists them (the order's id is the review's; its pictures' addresses, split on "|"). */
    private static List<JSONObject> reviewRows(List<JSONObject> reviewed, int first) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : reviewed.subList(0, Math.min(first, reviewed.size()))) {
            JSONObject kept = o.getJSONObject("evaluated");
            AccountHandlers.User u = AccountHandlers.USERS.get(o.optInt("uid"));
            rows.add(new JSONObject().put("id", o.getString("id")).put("gf_id", o.optInt("uid")).put("evaluate_info", kept.getString("text"))
                    .put("gf_name", kept.optInt("anonymous") == 1 || u == null ? "Anonymous" : u.name).put("json_attr", o.optString("json_attr"))
                    .put("evaluate_img", kept.optString("pics").replace(",", "|")));
        }
        return rows;
    }

    /** Each mark's mean score over the reviews (none without reviews). */
    private static JSONArray markMeans(List<JSONObject> reviewed) throws Exception {
        JSONArray marks = new JSONArray();
        for (int k = 0; k < MARKS.length && !reviewed.isEmpty(); k++) {
            int sum = 0;
            for (JSONObject o : reviewed) {
                JSONArray kept = o.getJSONObject("evaluated").getJSONArray("marks");
                for (int i = 0; i < kept.length(); i++) {
                    sum += MARKS[k][0].equals(kept.getJSONObject(i).optString("mark_id")) ? kept.getJSONObject(i).getInt("mark_score") : 0;
                }
            }
            int mean = sum / reviewed.size();
            marks.put(new JSONObject().put("f_achid", MARKS[k][0]).put("f_achid_name", MARKS[k][1]).put("f_mark", 5)
                    .put("like_mark", mean).put("like_percent", mean + " of 5"));
        }
        return marks;
    }

    /** The positive rating: the share of the reviews whose marks average 4 of 5 or more, as "80%" ("0%" without reviews). */
    private static String positive(List<JSONObject> reviewed) throws Exception {
        int good = 0;
        for (JSONObject o : reviewed) {
            JSONArray marks = o.getJSONObject("evaluated").getJSONArray("marks");
            int sum = 0;
            for (int i = 0; i < marks.length(); i++) {
                sum += marks.getJSONObject(i).getInt("mark_score");
            }
            good += sum >= 4 * Math.max(1, marks.length()) ? 1 : 0;
        }
        return reviewed.isEmpty() ? "0%" : good * 100 / reviewed.size() + "%";
    }

    /** One page (page, per_page) of the list, with its total_count. */
    private static JSONObject page(StandInServer.Request r, List<JSONObject> all) throws Exception {
        int perPage = r.getInt("per_page") > 0 ? r.getInt("per_page") : 20;
        int from = Math.max(0, r.getInt("page") - 1) * perPage;
        JSONArray datas = new JSONArray();
        for (int i = from; i < all.size() && i < from + perPage; i++) {
            datas.put(all.get(i));
        }
        return StandInServer.ok().put("total_count", all.size()).put("datas", datas).put("adver", new JSONArray());
    }
}
