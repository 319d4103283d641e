package cn.pelranor.zsyl.qmdd.api;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.SydeNexDetailInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.bean.VipDragonDetailBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderBean;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Consignment (shelves) goods of the VIP mall.
 */
public abstract class GoodsRepository {

    /**
     * One page of shelves goods of a project, beside the goods just put on the shelves (as
     * MallOrderRequests.searchShelvesProduct reads them). The handler gets what with arg1 the
     * server error (1 without an answer) and obj the goods list, or the server msg on an error.
     */
    public static void loadProducts(String productId, String projectId, int page, int pageSize, Handler handler, int what) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "search_shelves_product");
        params.putInt("gfid", AppState.userId);
        params.putString("product_id", productId);
        params.putString("project_id", projectId);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(what, 1, 0);
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                ArrayList<VipDragonDetailBean> list = new ArrayList<VipDragonDetailBean>();
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject info = JsonBeanUtil.getJsonObjectAt(datas, i);
                    VipDragonDetailBean item = new VipDragonDetailBean();
                    item.setId(JsonBeanUtil.getString(info, "id"));
                    item.setName(JsonBeanUtil.getString(info, "name"));
                    item.setPic(JsonBeanUtil.getString(info, "pic"));
                    item.setSale_price(JsonBeanUtil.getString(info, "sale_price"));
                    item.setSale_bean(JsonBeanUtil.getString(info, "sale_bean"));
                    item.setMin_profit(JsonBeanUtil.getString(info, "min_profit"));
                    item.setMax_profit(JsonBeanUtil.getString(info, "max_profit"));
                    item.setSale_count(JsonBeanUtil.getString(info, "sale_count"));
                    item.setTotal_count(JsonBeanUtil.getString(info, "total_count"));
                    list.add(item);
                }
                msg.obj = list;
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * A VIP goods item as members see it before putting it on their shelves: its fields, the
     * pictures (pics), the parameter rows (params: name, content) and the beans per grade
     * (beans_map: grade to beans). Null without an answer or on a server error.
     */
    public static SydeNexDetailInfo getGoodsDetail(String goodsId) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "vip_goods_detail");
        params.putInt("gfid", AppState.userId);
        params.putString("product_id", goodsId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
        SydeNexDetailInfo info = new SydeNexDetailInfo();
        JsonBeanUtil.populateFromJsonObject(datas, info);
        JSONArray pics = JsonBeanUtil.getJsonArray(datas, "pics");
        for (int i = 0; i < pics.length(); i++) {
            info.getPics().add(JsonBeanUtil.getStringAt(pics, i));
        }
        JSONArray rows = JsonBeanUtil.getJsonArray(datas, "params");
        for (int i = 0; i < rows.length(); i++) {
            SimpleBean row = new SimpleBean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(rows, i), row);
            info.getShevelsArray().add(row);
        }
        JSONObject beans = JsonBeanUtil.getJsonObject(datas, "beans_map");
        Iterator<String> grades = beans.keys();
        while (grades.hasNext()) {
            String grade = grades.next();
            info.getBeans_map().put(grade, JsonBeanUtil.getString(beans, grade));
        }
        return info;
    }

    /**
     * The html description of a VIP goods item; null without an answer, and on a server error
     * its msg goes to the handler as what 1.
     */
    public static String getGoodsDescription(String goodsId, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "vip_goods_description");
        params.putString("product_id", goodsId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null) {
            return null;
        }
        if (JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            handler.sendMessage(handler.obtainMessage(1, JsonBeanUtil.getString(json, "msg")));
            return null;
        }
        return JsonBeanUtil.getString(JsonBeanUtil.getJsonObject(json, "datas"), "description");
    }

    /**
     * Puts num pieces of a VIP goods item on the member's shelves; true on success, and on a
     * server error its msg goes to the handler as what 1.
     */
    public static boolean shelveGoods(String goodsId, String num, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "vip_goods_shelves");
        params.putInt("gfid", AppState.userId);
        params.putString("product_id", goodsId);
        params.putString("num", num);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null) {
            return false;
        }
        if (JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            handler.sendMessage(handler.obtainMessage(1, JsonBeanUtil.getString(json, "msg")));
            return false;
        }
        return true;
    }

    /**
     * One page of the user's orders (io_order all_order_list, as OrderListTask reads it), filtered
     * by keyword, info.order_type and info.order_state. The order types come along while
     * info.get_type is set and none are held yet, and info.total_count takes the total. The
     * handler gets what with arg1 the server error (-100 without an answer), arg2 the page and obj
     * the page's orders, or the server msg on an error.
     */
    public static void getOrderList(String keyword, OrderInfo info, int page, int pageSize, Handler handler, int what) {
        int option = info.get_type && info.type_array.size() == 0 ? 1 : 0;
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_type", info.order_type);
        params.putInt("order_state", info.order_state);
        params.putString("keywords", keyword);
        params.putInt("page", page);
        params.putInt("per_page", pageSize);
        params.putInt("get_option", option);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getOrderUrl("all_order_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message msg = handler.obtainMessage(what, -100, page);
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                info.total_count = JsonBeanUtil.getInt(json, "totalCount");
                if (option == 1) {
                    JSONArray types = JsonBeanUtil.getJsonArray(json, "order_type_list");
                    for (int i = 0; i < types.length(); i++) {
                        SimpleBean type = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(types, i), type);
                        info.type_array.add(type);
                    }
                }
                // control10 and control11 come once per answer and hold for every order of it.
                String control10 = JsonBeanUtil.getString(json, "control10");
                String control11 = JsonBeanUtil.getString(json, "control11");
                ArrayList<OrderBean> list = new ArrayList<OrderBean>();
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    OrderBean order = new OrderBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), order);
                    order.control10 = control10;
                    order.control11 = control11;
                    list.add(order);
                }
                msg.obj = list;
            }
        }
        handler.sendMessage(msg);
    }
}
