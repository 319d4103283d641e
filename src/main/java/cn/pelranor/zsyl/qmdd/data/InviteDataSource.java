package cn.pelranor.zsyl.qmdd.data;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.basetype.BaseTypeUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists that the servant application and the servant invite screens choose from.
 */
public abstract class InviteDataSource {

    /**
     * The fields of the servant invite form, built from the server's field definitions as the
     * other forms are (BaseTypeUtil.buildItems). Null without an answer or on an error.
     */
    public static ArrayList<BaseTypeInforBean> loadTypeList() {
        SecureRequestParams params = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_invite_form"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        return BaseTypeUtil.buildItems(JsonBeanUtil.getJsonArray(json, "datas"), null);
    }

    /**
     * The certificates under one certificate id, filled by field name (id, title, img: a positive
     * img means the certificate has choices of its own). Null without an answer or on an error,
     * so the screen keeps the rows it shows.
     */
    public static ArrayList<BaseTypeBean> getCertificateList(int certId) {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("cert_id", certId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_certificate_list"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        ArrayList<BaseTypeBean> list = new ArrayList<BaseTypeBean>();
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            BaseTypeBean item = new BaseTypeBean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), item);
            list.add(item);
        }
        return list;
    }
}
