/*
 * Loads the shopping cart on a background thread and groups it for display in the shared
 * MallCarInfo. run calls get_shopping_car_products with show_down = 1. When error is 0, it puts
 * each item with a positive num into one club per supplier, in order of first appearance, and
 * appends one extra club holding the disabled items. parsePostList turns each item's postage rules
 * into a sorted list. The handler gets a message with the error code in arg1 (1 when the request
 * fails) and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.mall.GoodsTypeComparator;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallGoodsTypePostInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车数据查询
 */
public class CartLoader extends Thread {
    public Handler handler;
    int what;
    MallCarInfo carInfo;

    /**
     * 查询购物车结果信息
     * @param info  查询条件参数
     * @param handler 回调Handler
     * @param what 返回消息类型
     */
    public CartLoader(MallCarInfo info, Handler handler, int what){
        super();
        this.carInfo = info;
        this.handler = handler;
        this.what = what;
    }

    /**
     * 解析商品邮费信息
     */
    public static ArrayList parsePostList(JSONArray post){
        ArrayList post_array = new ArrayList();
        int post_count = post.length();
        for (int j = 0 ; j < post_count ; j++) {
            JSONObject post_json = JsonBeanUtil.getJsonObjectAt(post, j);
            MallGoodsTypePostInfo info = new MallGoodsTypePostInfo();
            info.setProduct_code(JsonBeanUtil.getString(post_json, "code"));
            info.setOrder(JsonBeanUtil.getInt(post_json, "NO"));
            info.setPrice_mAX(JsonBeanUtil.getString(post_json, "price_mAX"));
            info.setPrice_min(JsonBeanUtil.getString(post_json, "price_min"));
            info.setCount_min(JsonBeanUtil.getString(post_json, "count_min"));
            info.setCount_mAX(JsonBeanUtil.getString(post_json, "count_mAX"));
            info.setPost_count(JsonBeanUtil.getString(post_json, "post_count"));
            info.setPost_price(JsonBeanUtil.getString(post_json, "post_price"));
            info.setPost_MAX(JsonBeanUtil.getString(post_json, "post_MAX"));
            info.setPost_money(JsonBeanUtil.getString(post_json, "post_money"));
            post_array.add(info);
            // The sort runs after every add, so the list stays ordered at each step and the final
            // order is the comparator's.
            Collections.sort(post_array, new GoodsTypeComparator());
        }
        return post_array;
    }
    @Override
    public void run(){
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putInt("show_down", 1);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_shopping_car_products"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                carInfo.none_postage_fee = JsonBeanUtil.getString(json, "none_postage_fee");
                // datas is read as a string and parsed again by parseJsonArray; when datas is
                // null, an empty string is parsed instead.
                String array_str = json.isNull("datas") ? "":JsonBeanUtil.getString(json, "datas");
                // supplier_id -> index of its club in carInfo.datas
                SimpleArrayMap map = new ArrayMap();
                JSONArray array = JsonBeanUtil.parseJsonArray(array_str);
                int count = array.length();
                for (int i = 0;i < count;i++) {
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallCarInfo.MallCarBean bean = new MallCarInfo.MallCarBean();
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    // Items with num of 0 or less are skipped entirely. Each kept item has cnum
                    // set to its num.
                    if (bean.num > 0) {
                        bean.cnum = bean.num;
                        // A null post field becomes an empty array, so every kept item gets a
                        // post_array.
                        JSONArray post = json_obj.isNull("post") ? new JSONArray() :JsonBeanUtil.getJsonArray(json_obj, "post");
                        bean.post_array = parsePostList(post);
                        // Example: suppliers A, B, A arrive in that order. This gives datas [club
                        // A with 2 goods, club B with 1] and map A->0, B->1. The stored index is
                        // the map size before the add, which equals the club's position only if
                        // carInfo.datas was empty when run began.
                        if (map.size() == 0 || map.get(bean.supplier_id) == null) {
                            int map_size = map.size();
                            MallCarInfo.MallCarClub club = new MallCarInfo.MallCarClub();
                            club.supplier_id = bean.supplier_id;
                            club.supplier_name = bean.supplier_name;
                            club.goods.add(bean);
                            carInfo.datas.add(club);
                            map.put(bean.supplier_id, map_size);
                        }else{
                            // Later items from a known supplier are looked up by the Integer index
                            // in the map and added to that club.
                            carInfo.datas.get((Integer) map.get(bean.supplier_id)).goods.add(bean);
                        }
                    }
                }
                // Disabled items are not filtered by num. All of them go into one club with
                // supplier_id "disabled" and disabled = 1, which is added after every supplier
                // club.
                JSONArray disabled_array = JsonBeanUtil.getJsonArray(json, "disabled_datas");
                if(disabled_array.length() > 0){

                    StringBuffer car_ids_sb = new StringBuffer();
                    MallCarInfo.MallCarClub club = new MallCarInfo.MallCarClub();
                    club.supplier_id = "disabled";
                    club.supplier_name = JsonBeanUtil.getString(json, "disabled_title");
                    club.disabled = 1;
                    int disabled_count = disabled_array.length();
                    for(int j=0;j<disabled_count;j++){
                        JSONObject disabled_obj = JsonBeanUtil.getJsonObjectAt(disabled_array, j);
                        MallCarInfo.MallCarBean disabled_bean = new MallCarInfo.MallCarBean();
                        JsonBeanUtil.populateFromJsonObject(disabled_obj, disabled_bean);
                        club.goods.add(disabled_bean);
                        // car_ids are joined with commas; for example, ids 5 and 9 give "5,9".
                        // disabled_id is left unchanged when there are no disabled items.
                        if(j > 0){
                            car_ids_sb.append(",");
                        }
                        car_ids_sb.append(disabled_bean.car_id);
                    }
                    carInfo.disabled_id = car_ids_sb.toString();
                    carInfo.datas.add(club);
                }
            }

        }
        // Sent even when json is null or error is nonzero; in that case carInfo is not changed at
        // all.
        handler.sendMessage(msg);
    }
}
