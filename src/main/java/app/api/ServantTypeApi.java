/*
 * Builds the list of service-identity categories for a servant type, reading a cached JSON blob
 * first and falling back to the network, which refills that cache. Both paths apply the same
 * filters and the same bean layout: type 2 keeps only project entries, and types 1 and 12 drop
 * base_code_id 335. Each bean gets the id, the title, a state that defaults to 3, and two marker
 * slots.
 */
package app.api;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.SecureRequestParams;
import app.text.ApiRequester;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【服务身份分类】
 * */
public abstract class ServantTypeApi {
    public static String getTitle(Context context) {
        return "";
    }

    /**
     * The device's address sent as user_ip (callers pass the current context, which getLocalIp reads itself).
     */
    public static String defaultServantTag(Context context) {
        return pay.WxPayThread.getLocalIp();
    }
    /**
     * 获取服务身份分类
     * */
    public static ArrayList<BaseTypeBean> getServantType(int servant_type) {
        ArrayList<BaseTypeBean> type_arr = new ArrayList<>();
        Context context = DateTimeUtils.getCurrentContext();
        String type_name = "servant_type" + servant_type;
        // The cache is keyed by the tag servant_typeN, for example servant_type12; when nothing
        // parseable is stored, the network is queried with gfid 0.
        JSONObject local_data = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(context, 0, type_name, "servant_type"));
        if(local_data != null) {
            JSONArray dates = JsonBeanUtil.getJsonArray(local_data, "datas");
            for (int i = 0, len = dates.length(); i < len; i++) {
                JSONObject item = JsonBeanUtil.getJsonObjectAt(dates, i);
                int if_project = JsonBeanUtil.getInt(item, "if_project");
                int base_code_id = JsonBeanUtil.getInt(item, "base_code_id");
                // Type 2 keeps only entries whose if_project is 1.
                if(if_project != 1 && servant_type == 2) {
                    continue;
                }
                // For types 1 and 12, base_code_id 335 is left out of this list.
                if((servant_type == 1 || servant_type == 12) && base_code_id == 335) {
                    continue;
                }
                BaseTypeBean btb = new BaseTypeBean();
                btb.setId(base_code_id);
                btb.setTitle(JsonBeanUtil.getString(item, "card_NAME"));
                btb.setState(JsonBeanUtil.getIntOrDefault(item, "type_state", 3));
                // imgs always gets two slots, "project" or empty, then "certificate" unless the id
                // is 335; for example, an item with if_project 1 and id 335 gives [project, ""]
                // under type 2, while type 1 skips it.
                btb.getImgs().add(if_project == 1 ? "project":"");
                btb.getImgs().add(base_code_id == 335 ? "":"certificate");
                type_arr.add(btb);
            }
        } else {
            type_arr = loadServantType(servant_type, 0);
        }
        return type_arr;
    }

    public static ArrayList<BaseTypeBean> loadServantType(int type, int g_id) {
        ArrayList<BaseTypeBean> type_arr = new ArrayList<>();
        SecureRequestParams srp = new SecureRequestParams();
        srp.putString("action", "servant_type");
        srp.putInt("gfid", g_id);
        // The request carries no type, so all filtering is local, and the whole response is cached
        // under this type's tag before parsing, whatever its error value.
        JSONObject data = ApiRequester.requestJson(ApiUrls.getServantUrl("servant_type"), srp.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            String type_name = "servant_type" + type;
            ChatDao.saveJsonData(0, type_name, "servant_type", data.toString());
            JSONArray dates = JsonBeanUtil.getJsonArray(data, "datas");
            for (int i = 0, len = dates.length(); i < len; i++) {
                JSONObject item = JsonBeanUtil.getJsonObjectAt(dates, i);
                int if_project = JsonBeanUtil.getInt(item, "if_project");
                int base_code_id = JsonBeanUtil.getInt(item, "base_code_id");
                if(if_project != 1 && type == 2) {
                    continue;
                }
                // For types 1 and 12, base_code_id 335 is left out of the returned list, though it stays
                // in the cache.
                if((type == 1 || type == 12) && base_code_id == 335) {
                    continue;
                }
                BaseTypeBean btb = new BaseTypeBean();
                btb.setId(base_code_id);
                btb.setTitle(JsonBeanUtil.getString(item, "card_NAME"));
                // A missing type_state defaults to 3, the same default used when reading from the
                // cache.
                btb.setState(JsonBeanUtil.getIntOrDefault(item, "type_state", 3));
                btb.getImgs().add(if_project == 1 ? "project":"");
                btb.getImgs().add(base_code_id == 335 ? "":"certificate");
                type_arr.add(btb);
            }
        }
        return type_arr;
    }
}
