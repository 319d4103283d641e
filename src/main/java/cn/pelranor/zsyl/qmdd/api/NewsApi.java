package cn.pelranor.zsyl.qmdd.api;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.mall.bean.SoonMallDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brand store requests of the older mall screens.
 */
public abstract class NewsApi {

    /**
     * The goods types of one brand (id, title), for the brand filter; empty without an answer or
     * on a server error.
     */
    public static ArrayList<ClubProject> getBrandTypes(String brandId) {
        ArrayList<ClubProject> list = new ArrayList<ClubProject>();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("brand_id", brandId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_brand_type"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return list;
        }
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
            ClubProject type = new ClubProject();
            type.setId(JsonBeanUtil.getInt(item, "id"));
            type.setTitle(JsonBeanUtil.getString(item, "title"));
            list.add(type);
        }
        return list;
    }

    /**
     * One page of a brand store's goods of one type (-1 all), sorted by sortType (0 none, 1/2
     * price down/up, 3 none, 4/5 sales down/up), read as MallOrderRequests.getSameTypeProduct
     * reads goods. The total goes to the handler first as typesWhat (arg1), with the brand's types
     * (an "all" entry, id -1, is the screen's own) as obj when needTypes is 1, else null. Empty
     * without an answer or on an error.
     */
    public static ArrayList<ItemNews> getGoodsList(String storeId, int projectId, int typeId, int sortType, int page,
                                                   int pageSize, int needTypes, Handler handler, int typesWhat) {
        ArrayList<ItemNews> list = new ArrayList<ItemNews>();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("brand_id", storeId);
        params.putInt("project_id", projectId);
        params.putInt("type_id", typeId);
        params.putInt("sort", sortType);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        params.putInt("get_type", needTypes);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_brand_product"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return list;
        }
        ArrayList<ClubProject> types = null;
        if (needTypes == 1) {
            types = new ArrayList<ClubProject>();
            ClubProject all = new ClubProject();
            all.setId(-1);
            all.setTitle(JsonBeanUtil.getString(json, "all_title"));
            types.add(all);
            JSONArray typeDatas = JsonBeanUtil.getJsonArray(json, "type_datas");
            for (int i = 0; i < typeDatas.length(); i++) {
                JSONObject item = JsonBeanUtil.getJsonObjectAt(typeDatas, i);
                ClubProject type = new ClubProject();
                type.setId(JsonBeanUtil.getInt(item, "id"));
                type.setTitle(JsonBeanUtil.getString(item, "title"));
                types.add(type);
            }
        }
        handler.sendMessage(handler.obtainMessage(typesWhat, JsonBeanUtil.getInt(json, "total_count"), 0, types));
        addGoods(JsonBeanUtil.getJsonArray(json, "datas"), list);
        return list;
    }

    /** Adds the goods rows of a "datas" array to list. */
    private static void addGoods(JSONArray datas, ArrayList<ItemNews> list) {
        for (int i = 0; i < datas.length(); i++) {
            JSONObject temp = JsonBeanUtil.getJsonObjectAt(datas, i);
            ItemNews goods = new ItemNews();
            goods.setId(JsonBeanUtil.getString(temp, "id"));
            goods.setName(JsonBeanUtil.getString(temp, "name"));
            goods.setProduct_adviertisemen(JsonBeanUtil.getString(temp, "product_ICO"));
            goods.setSale_price(JsonBeanUtil.getStringOrDefault(temp, "min_price", "0.00"));
            goods.setSaled(JsonBeanUtil.getString(temp, "sale_count"));
            goods.setPraise(JsonBeanUtil.getString(temp, "achi_h_ratio"));
            list.add(goods);
        }
    }

    /**
     * One page of the goods sold with a game or news item: type 1 the goods it names, 2 its
     * value-added services. The total goes to the handler as what 1 (arg1), a server error's msg
     * as what 2; null without an answer or on an error.
     */
    public static ArrayList<ItemNews> getNewsList(String newsId, int type, int page, int pageSize, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("news_id", newsId);
        params.putInt("type", type);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_news_product"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null) {
            return null;
        }
        if (JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            handler.sendMessage(handler.obtainMessage(2, JsonBeanUtil.getString(json, "msg")));
            return null;
        }
        handler.sendMessage(handler.obtainMessage(1, JsonBeanUtil.getInt(json, "total_count"), 0));
        ArrayList<ItemNews> list = new ArrayList<ItemNews>();
        addGoods(JsonBeanUtil.getJsonArray(json, "datas"), list);
        return list;
    }

    /**
     * The detail of a goods item not yet on sale (prices, start time, remind and favourite flags,
     * pictures), as SaleRemindTask sets its reminder; null without an answer or on an error.
     */
    public static SoonMallDetailInfo getPresellDetail(String goodsId, int projectId) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "get_will_sale_goods_detail");
        params.putInt("gfid", AppState.userId);
        params.putString("product_id", goodsId);
        params.putInt("project_id", projectId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
        SoonMallDetailInfo info = new SoonMallDetailInfo();
        JsonBeanUtil.populateFromJsonObject(datas, info);
        JSONArray pics = JsonBeanUtil.getJsonArray(datas, "pics");
        for (int i = 0; i < pics.length(); i++) {
            info.getPics().add(JsonBeanUtil.getStringAt(pics, i));
        }
        return info;
    }
}
