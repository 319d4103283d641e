/*
 * Loads the club settlement application form on a background thread and turns it into the field
 * rows in SettledClubInfo.datas. run() sends the cached form version, reuses the locally cached
 * form array when the server returns the same version, and otherwise caches the fresh array and
 * its version. fillFormData then builds one BaseTypeInforBean per form entry. It loads option
 * lists through parseTypeList and pre-fills values from the server's saved apply record or from a
 * locally saved draft. The handler gets arg1 as the server error code, or 1 when no response
 * arrives.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledClubInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入驻申请表单请求任务
 */
public class ApplyFormTask extends Thread {

    SettledClubInfo clubInfo;
    Handler handler;
    int what;

    public ApplyFormTask(SettledClubInfo clubInfo, Handler handler, int what) {
        this.clubInfo = clubInfo;
        this.handler = handler;
        this.what = what;
    }

    /**
     * 解析类型列表数据
     */
    private void parseTypeList(JSONObject json, String type_key) {
        // club_type options keep the server's string id and content image, and are also indexed in
        // type_map by that id, which fillFormData uses to resolve a saved club_type. Other keys
        // use the numeric id. Both branches append to the list already registered in typeist_map
        // under type_key, so the caller must put that list there first.
        if (type_key.equals("club_type")) {
            JSONArray de_array = JsonBeanUtil.getJsonArray(json, type_key);
            int count = de_array.length();
            for (int i = 0; i < count; i++) {
                BaseTypeBean item = new BaseTypeBean();
                JSONObject object = JsonBeanUtil.getJsonObjectAt(de_array, i);
                item.setId(i);
                item.setTitle(JsonBeanUtil.getString(object, "name"));
                item.setImg(JsonBeanUtil.getString(object, "content"));
                item.setString_id(JsonBeanUtil.getString(object, "id"));
                item.setState(3);
                clubInfo.typeist_map.get(type_key).add(item);
                clubInfo.type_map.put(item.getString_id(), item);
            }
        } else {
            JSONArray de_array = JsonBeanUtil.getJsonArray(json, type_key);
            int count = de_array.length();
            for (int i = 0; i < count; i++) {
                BaseTypeBean item = new BaseTypeBean();
                JSONObject object = JsonBeanUtil.getJsonObjectAt(de_array, i);
                item.setId(JsonBeanUtil.getInt(object, "id"));
                item.setTitle(JsonBeanUtil.getString(object, "name"));
                item.setState(3);
                clubInfo.typeist_map.get(type_key).add(item);
            }
        }
    }

    /**
     * 填充表单数据（从服务器返回的 apply 数据或本地缓存恢复）
     */
    public void fillFormData(JSONObject menu, JSONArray de_array) {
        // data_map holds earlier input. It comes from the server's apply object when an existing
        // application is being edited (non-empty apply_id), otherwise from the draft saved under
        // clubInfo.tag for the current user. When neither exists it stays null and every row is
        // left unfilled.
        HashMap<String, String> data_map = null;
        if (clubInfo.apply_id.length() > 0 && !menu.isNull("apply")) {
            JSONObject apply_json = JsonBeanUtil.getJsonObject(menu, "apply");
            if (apply_json != null) {
                data_map = JsonBeanUtil.parseStringToMap(apply_json.toString());
                // Copying company_type under company_type_id_name lets a field whose param is
                // company_type_id find its display text through the param plus _name lookup.
                data_map.put("company_type_id_name", data_map.get("company_type"));
            }
        } else {
            JSONObject cache_json = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(null, AppState.userId, clubInfo.tag, ""));
            if (cache_json != null) {
                data_map = JsonBeanUtil.jsonObjectToMap(cache_json);
            }
        }
        if (data_map != null) {
            clubInfo.club_type = FormatUtils.parseInt(data_map.get("club_type"));
            clubInfo.individual_enterprise_id = FormatUtils.parseInt(data_map.get("individual_enterprise"));
            // club_type is rewritten as type-enterprise, and type 189 forces the enterprise part
            // to 404. For example, 189 becomes 189-404, and 12 with enterprise 3 becomes 12-3.
            // This combined string is the key later looked up in type_map.
            if (clubInfo.club_type == 189)
                clubInfo.individual_enterprise_id = 404;
            data_map.put("club_type", clubInfo.club_type + "-" + clubInfo.individual_enterprise_id);
        }

        int count = de_array.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = JsonBeanUtil.getJsonObjectAt(de_array, i);
            BaseTypeInforBean item = new BaseTypeInforBean();
            int state = JsonBeanUtil.getInt(object, "type_state");
            // type_no falls back to -i, so entries without one get 0, -1, -2… in form order.
            item.type_no = JsonBeanUtil.getIntOrDefault(object, "type_no", -i);
            item.setId(i);
            item.setState(state);
            item.setType_key(JsonBeanUtil.getString(object, "param"));
            item.setType_title(JsonBeanUtil.getString(object, "type_title"));
            item.setType_notify(JsonBeanUtil.getString(object, "type_notify"));
            item.setOptional(JsonBeanUtil.getInt(object, "optional"));
            // For state 111, param_title names a second data_map key that is read during pre-fill.
            if (state == 111)
                item.setTitle(JsonBeanUtil.getString(object, "param_title"));
            // Selection fields (state 6 or 36) other than project_id get a fresh option list,
            // registered before parseTypeList fills it from the menu response.
            if (!item.getType_key().equals("project_id")
                    && (state == 6 || state == 36)) {
                clubInfo.typeist_map.put(item.getType_key(), new ArrayList<BaseTypeBean>());
                parseTypeList(menu, item.getType_key());
            }
            if (data_map != null && data_map.size() > 0) {
                String param_key = JsonBeanUtil.getString(object, "param");
                if (data_map.containsKey(param_key)) {
                    if (state == 3) {
                        item.setType_title(data_map.get(param_key));
                    } else if (state == 36) {
                        item.setImgs(data_map.get(param_key));
                        item.setTitle(data_map.get(param_key + "_name"));
                    } else if (state == 8) {
                        item.getImgs().addAll(TextHelper.splitToList(data_map.get(param_key), ",", true));
                    } else if (state == 104) {
                        item.getImgs().addAll(TextHelper.splitToList(data_map.get(param_key), ",", true));
                    } else if (state == 111) {
                        // When the key named by param_title has a value, imgs becomes exactly
                        // [param value, that value]; otherwise the param value is split on commas.
                        if (data_map.get(item.getTitle()) != null) {
                            item.getImgs().clear();
                            item.getImgs().add(data_map.get(param_key));
                            item.getImgs().add(data_map.get(item.getTitle()));
                        } else
                            item.getImgs().addAll(TextHelper.splitToList(data_map.get(param_key), ",", state == 111 ? false : true));
                    } else if (state == 11) {
                        // The title prefers param_name, then the key with _code removed (city_code
                        // falls back to city); the raw code goes into img.
                        if (data_map.get(param_key + "_name") != null)
                            item.setTitle(data_map.get(param_key + "_name"));
                        else if (data_map.get(param_key.replace("_code", "")) != null)
                            item.setTitle(data_map.get(param_key.replace("_code", "")));
                        item.setImg(data_map.get(param_key));
                    } else if (state == 28) {
                        // min comes from param and max from param_max, but a non-empty valid_until
                        // overrides max. With no max at all, date_end_none becomes 1 and max an
                        // empty string.
                        item.min_date = data_map.get(param_key);
                        item.max_date = data_map.get(param_key + "_max");
                        if (data_map.containsKey("valid_until") && data_map.get("valid_until").length() > 0) {
                            item.max_date = data_map.get("valid_until");
                        }
                        if (item.max_date == null) {
                            item.date_end_none = 1;
                            item.max_date = "";
                        }
                    } else if (state == 109) {
                        // 此类型不回填
                    } else {
                        // The id goes into type_id. A club_type is resolved through type_map,
                        // which relies on the combined key built above and on the club_type row's
                        // options being parsed earlier in the form. The title comes from
                        // _id→_name, then _id removed, then param_name; each later match overrides
                        // the earlier one.
                        if (state == 101 || state == 6 || state == 33 || state == 36) {
                            if (param_key.equals("club_type")) {
                                BaseTypeBean type = clubInfo.type_map.get(data_map.get(param_key));
                                item.setType_id(type.id);
                                item.setString_id(type.getString_id());
                                data_map.put("club_type_name", type.title);
                            } else
                                item.setType_id(FormatUtils.parseInt(data_map.get(param_key)));
                            if (param_key.equals("project_id"))
                                item.setImgs(data_map.get(param_key));
                            if (data_map.containsKey(param_key.replace("_id", "_name")))
                                item.setTitle(data_map.get(param_key.replace("_id", "_name")));
                            if (data_map.containsKey(param_key.replace("_id", "")))
                                item.setTitle(data_map.get(param_key.replace("_id", "")));
                            if (data_map.containsKey(param_key + "_name"))
                                item.setTitle(data_map.get(param_key + "_name"));
                        } else {
                            // Plain fields show the value as title; states 12 and 13 also keep the
                            // param_unhide value in img.
                            item.setTitle(data_map.get(param_key));
                            if (state == 12 || state == 13)
                                item.setImg(data_map.get(param_key + "_unhide"));
                        }
                    }
                }
            }
            // Each form entry yields exactly one row, in server order, whether or not it was
            // pre-filled.
            clubInfo.datas.add(item);
        }
    }

    @Override
    public void run() {
        // 清理旧缓存
        ChatDao.deleteJsonTagAll(0, "Club_apply_form");
        // json1 is the cached version and json the cached form array; both are read before the
        // request so the version can be sent.
        String json1 = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "", "Club_apply_form_ver");
        String json = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "", "Club_apply_form2025");
        Message msg = handler.obtainMessage(what, 1, 1);

        SecureRequestParams params = new SecureRequestParams();
        params.putString("apply_id", clubInfo.apply_id);
        // 本地有表单缓存时提交缓存的版本号
        if (json.length() > 0) params.putString("ver", json1);

        JSONObject menu = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("Club_apply_form2025"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (menu != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(menu, "error", 1);
            if (msg.arg1 == 0) {
                clubInfo.title = JsonBeanUtil.getString(menu, "title");
                clubInfo.iwidth = JsonBeanUtil.getInt(menu, "title_width");
                clubInfo.rule_name = JsonBeanUtil.getString(menu, "rule_name");
                clubInfo.rule_url = JsonBeanUtil.getString(menu, "rule_url");
                clubInfo.agreement_url = JsonBeanUtil.getString(menu, "agreement_url");

                // 服务器返回的表单版本号
                String json12 = JsonBeanUtil.getString(menu, "ver");
                JSONArray de_array;
                // The cached array is reused only when the server's ver equals the cached one and
                // a cached array exists. Otherwise the response's form replaces the cache together
                // with its version.
                if (json12.equals(json1) && json.length() > 0) {
                    de_array = JsonBeanUtil.parseJsonArray(json);
                } else {
                    de_array = JsonBeanUtil.getJsonArray(menu, "form");
                    ChatDao.saveJsonData(0, "", "Club_apply_form2025", de_array.toString());// 缓存
                    ChatDao.saveJsonData(0, "", "Club_apply_form_ver", json12);// 缓存的数据版本号
                }

                // menu is passed as well because it carries the option arrays and the apply record
                // even when the form itself comes from cache.
                fillFormData(menu, de_array);
            }
        }

        handler.sendMessage(msg);
    }
}
