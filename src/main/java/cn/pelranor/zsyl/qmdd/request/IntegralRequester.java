package cn.pelranor.zsyl.qmdd.request;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.personal.Integral.IntegralInfo;
import cn.pelranor.zsyl.qmdd.personal.bean.RemovequalifacationReasonBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Credit requests of the older credit screens; removing a servant qualification from a club.
 */
public abstract class IntegralRequester {

    /**
     * One page of the credit record (Credit_list, with the exchange options). Returns null when
     * there is no answer or the server reports an error.
     */
    public static IntegralInfo requestIntegral(int page, int pageSize) {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("get_option", 1);
        params.putInt("page", page);
        params.putInt("per_page", pageSize);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("Credit_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        IntegralInfo info = new IntegralInfo();
        info.setUsableCredit(JsonBeanUtil.getString(json, "my_credit"));
        info.setAllIntegral(JsonBeanUtil.getInt(json, "all_integral"));
        info.setSendIntegral(JsonBeanUtil.getInt(json, "send_integral"));
        info.setTotal(JsonBeanUtil.getInt(json, "total_count"));
        JSONObject exchange = JsonBeanUtil.getJsonObject(json, "exchange");
        info.getExchangeRate().setCredit(JsonBeanUtil.getString(exchange, "credit"));
        info.getExchangeRate().setBeans(JsonBeanUtil.getString(exchange, "beans"));
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject row = JsonBeanUtil.getJsonObjectAt(datas, i);
            IntegralInfo.IntegralItem item = new IntegralInfo.IntegralItem();
            item.setTitle(JsonBeanUtil.getString(row, "reason"));
            item.setDate(JsonBeanUtil.getString(row, "time"));
            item.setType(JsonBeanUtil.getString(row, "add_or_reduce"));
            item.setIntegral(JsonBeanUtil.getString(row, "credit"));
            info.getItems().add(item);
        }
        return info;
    }

    /**
     * The reasons offered for removing a qualification from a club (id, name); null when there
     * is no answer or the server reports an error.
     */
    public static ArrayList<RemovequalifacationReasonBean> getRemoveReasons() {
        SecureRequestParams params = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_remove_reason"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        ArrayList<RemovequalifacationReasonBean> list = new ArrayList<RemovequalifacationReasonBean>();
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            RemovequalifacationReasonBean reason = new RemovequalifacationReasonBean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), reason);
            list.add(reason);
        }
        return list;
    }

    /**
     * Asks to remove a qualification from a club, with the chosen reason and the detail text;
     * true when the server accepts it.
     */
    public static boolean applyRemove(int qualificationId, int clubId, String reason, String detail) {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("qualification_id", qualificationId);
        params.putInt("club_id", clubId);
        params.putString("reason", reason);
        params.putString("detail", detail);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_remove_club"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        return json != null && JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0;
    }
}
