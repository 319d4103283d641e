/*
 * Submits and queries project upgrade orders and pages through the clubs that can be joined,
 * calling the club service with every request signed by the login credentials in AppState. Each
 * method sends exactly one Message to the given Handler, with arg1 holding the outcome and obj
 * holding either the parsed beans or the server's msg text. The handler must be non-null, since
 * every method calls obtainMessage on it before anything else.
 */
package app.api;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderProductBean;
import cn.pelranor.zsyl.qmdd.dalrizo.member.bean.SearchUnitBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目升级API工具类
 */
public abstract class ProjectUpgradeApi {
    /**
     * 升级
     *
     * @param member_project_id 项目id
     * @param jdata             提交数据
     */
    public static void upgradeProjectOrder(int member_project_id, AddOrderBean jdata, Handler handler, int what) {
        // The message starts as a failure (arg1 1, arg2 -3, obj the buy_fail string) and is left
        // that way when no reply arrives.
        Message msg = handler.obtainMessage(what, 1, -3, DateTimeUtils.getCurrentContext().getString(R.string.buy_fail));
        // 参数
        SecureRequestParams maps = new SecureRequestParams();

        maps.putString("action", "add_project_upgrade_order");
        maps.putInt("project_id", member_project_id);
        maps.putString("order_json", JsonBeanUtil.buildOrderProductsJson(member_project_id, jdata));
        // 个人
        maps.putInt("gfid", AppState.userId);

        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getClubServiceUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            // With a reply, obj becomes the server's msg. Success needs both error 0 and a
            // non-empty order_num, which sets arg1 to 10, arg2 to sign_state (default 0) and obj
            // to the order number.
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            String order_num = JsonBeanUtil.getString(jsonObject, "order_num");
            if (error == 0 && (order_num.length() > 0)) {
                msg.arg1 = 10;
                msg.arg2 = JsonBeanUtil.getIntOrDefault(jsonObject, "sign_state", 0);
                msg.obj = order_num;
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * 获取可以加入的俱乐部列表
     *
     * @return 总数，请求失败时为 -1
     */
    public static int fetchCanJoinClubs(
            int member_type, String keywords, int page, int pageSize, Handler handler, int what) {
        // arg1 starts at 1 and arg2 echoes the requested page.
        Message msg = handler.obtainMessage(what, 1, page);
        SecureRequestParams maps = new SecureRequestParams();

        maps.putString("action", "can_join_club_list");
        maps.putInt("member_type", member_type);

        maps.putString("keyword", keywords);
        maps.putInt("page", page);
        maps.putInt("pageSize", pageSize);

        // request
        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getClubServiceUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // data
        ArrayList<Object> records = new ArrayList<Object>();
        // total
        int total = -1;
        if (jsonObject != null) {
            // arg1 becomes the server's error code, so 0 means success; obj holds msg unless
            // records are parsed.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");

            total = JsonBeanUtil.getInt(jsonObject, "total_count");
            // Records are parsed only when total_count is positive and error is 0. Otherwise obj
            // stays the msg text, and the returned total is whatever total_count held.
            if (total > 0 && msg.arg1 == 0) {
                JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int dataArrayLen = dataArray.length();

                for (int i = 0; i < dataArrayLen; ++i) {
                    JSONObject dayjson = JsonBeanUtil.getJsonObjectAt(dataArray, i);
                    SearchUnitBean model = new SearchUnitBean();
                    JsonBeanUtil.populateFromJsonObject(dayjson, model);
                    records.add(model);
                }

                msg.obj = records;
            }
        }
        handler.sendMessage(msg);
        // Returns -1 only when no reply arrived.
        return total;
    }

    // 获取可以升级的数据
    public static void fetchProjectUpgradeOrder(int member_project_id, Handler handler, int what) {
        // arg1 starts at 1, meaning failure; with no reply, obj stays null.
        Message msg = handler.obtainMessage(what, 1, 1);
        // 参数
        SecureRequestParams maps = new SecureRequestParams();

        maps.putString("action", "get_project_upgrade_order");
        maps.putInt("project_id", member_project_id);

        // 个人
        maps.putInt("gfid", AppState.userId);

        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getClubServiceUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            if (msg.arg1 == 0) {
                AddOrderBean records = new AddOrderBean();
                // Top-level fields fill the AddOrderBean. Each datas entry then becomes a product
                // whose title, logo and jarr are overwritten from product_title, product_ico and
                // attr_json after the generic fill.
                JsonBeanUtil.populateFromJsonObject(jsonObject, records);
                // data
                JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int datasLen = datas.length();
                for (int i = 0; i < datasLen; ++i) {
                    JSONObject dayjson = JsonBeanUtil.getJsonObjectAt(datas, i);
                    AddOrderProductBean model = new AddOrderProductBean();
                    JsonBeanUtil.populateFromJsonObject(dayjson, model);
                    model.title = JsonBeanUtil.getString(dayjson, "product_title");      // 标题
                    model.logo = JsonBeanUtil.getString(dayjson, "product_ico");          // ico
                    model.jarr = JsonBeanUtil.getString(dayjson, "attr_json");             // 属性
                    records.products.add(model);
                }

                msg.obj = records;
            } else msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
        }
        handler.sendMessage(msg);
    }
}
