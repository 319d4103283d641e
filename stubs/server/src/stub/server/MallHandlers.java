// Stand-in server handlers for the mall (part C): the mall home's menu and goods lists, search by
// tab code, and each signed-in user's cart (kept in memory). The goods come from
// data/mall_products.json, the home menu from data/mall_home_menu.json.
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

    private MallHandlers() {
    }

    static void register(StandInServer s) {
        s.on("mall_home_list", r -> page(r, goods(s, null)));
        s.on("mall_search", r -> page(r, goods(s, r.get("type_code"))).put("option_datas", new JSONArray()));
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
            int count = Math.max(1, r.getInt("count"));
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
            int num = 0;
            for (CartLine l : cart) {
                num += l.count;
            }
            return StandInServer.ok().put("count", num);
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
                        .put("supplier_name", p.getString("club_name")).put("post_price", "0.00").put("beans", 0));
            }
            return StandInServer.ok().put("datas", datas).put("disabled_datas", new JSONArray()).put("none_postage_fee", "Free delivery");
        });
        s.on("Del_shopping_car", r -> {
            List<String> ids = Arrays.asList(r.get("car_id").split(","));
            return cart(r).removeIf(l -> ids.contains(String.valueOf(l.carId))) ? StandInServer.ok()
                    : StandInServer.fail(1, "no such cart item");
        });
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

    private static JSONObject product(StandInServer s, String id) throws Exception {
        for (JSONObject p : goods(s, null)) {
            if (p.getString("id").equals(id)) {
                return p;
            }
        }
        return null;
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
