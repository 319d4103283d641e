/*
 * Wraps server calls and stored JSON replies for real-name details, ad URLs, location map images,
 * club project lists and payment methods, turning JSON into the app's bean objects. loadAds,
 * fetchClubProjects and fetchPaySet build a SecureRequestParams with an action, sign it with the
 * login credentials held in AppState and send it through ApiRequester; a reply counts as
 * successful when its error field is 0. fetchRealNameInfo, loadAds and fetchPaySet also read or
 * write stored copies of replies through ChatDao. loadAds and fetchPaySet serve the stored copy
 * while it is younger than a day or an hour of server time. The ad list lives in the shared static
 * adCache.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.FromWebPay;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBeanData;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.UserLoginDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.upload.FileUploader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道相关API工具类
 */
public abstract class ClubDataApi {
    /**
     * Shared, mutable list of ad URL strings. loadAds replaces it with a new list rather than
     * appending to it. While the stored copy is under a day old, a non-empty list lets loadAds
     * skip the network.
     */
    public static ArrayList<Object> adCache = new ArrayList<Object>();// 广告缓存

    /**
     * 获取实名信息数据对象(带项目数据)
     *
     * @param userId 实名认证用户ID
     * @return 实名信息数据对象
     */
    public static RealNameInfo fetchRealNameInfo(String json, int userId) {
        // Returned with no fields set when userId is 0, when neither the given JSON nor the stored
        // copy parses to an object, or when the reply carries a non-zero error.
        RealNameInfo realNameInfo = new RealNameInfo();
        if (userId == 0) return realNameInfo;
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(json);
        // A missing or failed reply falls back to the JSON last stored for this user under tag
        // "passed", and that stored text is parsed instead.
        if (jsonObject == null || JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) != 0) {
            json = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), userId, "", "passed");
            jsonObject = JsonBeanUtil.parseJsonObject(json);
        }
        if (jsonObject != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            // -1 marks a reply with no usable top-level passed value; the level is then read from
            // datas instead.
            int myRealPass = FormatUtils.parseIntOrDefault(JsonBeanUtil.getString(jsonObject, "passed"), -1);
            JSONObject passedData = JsonBeanUtil.getJsonObject(jsonObject, "datas");
            if (error != 0) {
                String msg = JsonBeanUtil.getString(jsonObject, "msg");
            } else {
                if (myRealPass == -1) {
                    // Example: with top-level passed absent and datas.passed "2", the level is 2;
                    // if datas.passed is absent or unparseable as well, the default 3 is used.
                    myRealPass = FormatUtils.parseIntOrDefault(JsonBeanUtil.getString(passedData, "passed"), 3);
                } else ChatDao.saveJsonData(userId, "", "passed", json);
                realNameInfo.setReal_pass(myRealPass);//用户当前实名级别
                realNameInfo.real_pass_name = JsonBeanUtil.getString(jsonObject, "passed_name");
                realNameInfo.setName(JsonBeanUtil.getString(passedData, "ZSXM"));
                realNameInfo.setBorn(JsonBeanUtil.getString(passedData, "birthday"));
                realNameInfo.setContact(JsonBeanUtil.getString(passedData, "contact"));
                realNameInfo.setAge(JsonBeanUtil.getInt(passedData, "age"));
                realNameInfo.setHealth_state(JsonBeanUtil.getStringOrDefault(passedData, "health_state", "1"));
                realNameInfo.setSex(FormatUtils.parseInt(JsonBeanUtil.getString(passedData, "sex")));
                realNameInfo.setId_card(JsonBeanUtil.getString(passedData, "id_card"));
                realNameInfo.id_card_type = JsonBeanUtil.getInt(passedData, "id_card_type");
                realNameInfo.id_card_type_name = JsonBeanUtil.getString(passedData, "id_card_type_name");
                realNameInfo.setNation(JsonBeanUtil.getString(passedData, "nation"));
                realNameInfo.setReal_native(JsonBeanUtil.getString(passedData, "native"));
                realNameInfo.security_phone = JsonBeanUtil.getString(passedData, "security_phone");
                realNameInfo.security_phone_country_code = JsonBeanUtil.getString(passedData, "security_phone_country_code");
                realNameInfo.pay_set = JsonBeanUtil.getInt(passedData, "pay_set");
                // 变更更新到数据库
                UserLoginDb.updatePassedAndPhone(userId, myRealPass, realNameInfo.security_phone_country_code, realNameInfo.security_phone);

                // Every project goes into getProjectArray, and those with a level above 5 also go
                // into getProjectLArray, so the same ClubProject object sits in both lists.
                // Example: levels 3 and 7 give two entries in the first list and one in the
                // second.
                JSONArray dataArray = JsonBeanUtil.getJsonArray(passedData, "project_datas");
                for (int j = 0; j < dataArray.length(); j++) {
                    ClubProject clubProject = new ClubProject();
                    JSONObject jb = JsonBeanUtil.getJsonObjectAt(dataArray, j);
                    String member_project_id = JsonBeanUtil.getString(jb, "member_project_id");
                    String member_project_name = JsonBeanUtil.getString(jb, "member_project_name");
                    clubProject.setId(FormatUtils.parseInt(member_project_id));
                    clubProject.setTitle(member_project_name);
                    clubProject.setLevel_id(FormatUtils.parseInt(JsonBeanUtil.getString(jb, "member_level")));
                    clubProject.setLevel_name(JsonBeanUtil.getString(jb, "level_name"));
                    clubProject.setLevel(JsonBeanUtil.getInt(jb, "level"));
                    clubProject.setClub_id(JsonBeanUtil.getString(jb, "club_id"));
                    clubProject.setClub_status(JsonBeanUtil.getInt(jb, "club_status"));
                    realNameInfo.getProjectArray().add(clubProject);
                    if (clubProject.getLevel() > 5)
                        realNameInfo.getProjectLArray().add(clubProject);
                }
            }
        }
        return realNameInfo;
    }

    /**
     * 载入广告列表
     */
    public static void loadAds() {
        // Stored ad reply for user 0 under key "get_ad_jsurl". "json_base" holds the reply text,
        // and "getjson" holds the save time written by the store call further down.
        HashMap<String, String> map = ChatDao.loadJsonMap(0, "get_ad_jsurl");
        // The stored copy counts as fresh for 24 hours (86,400,000 ms) of server time. For
        // example, a copy saved at 1,000 ms is still used at 86,400,999 ms.
        if (map != null && map.get("getjson") != null && (ApiRequester.getServerTime() - FormatUtils.parseLong(map.get("getjson"))) < 24 * 60 * 60 * 1000) {
            // Stored JSON is parsed only when the in-memory cache is empty; a filled cache is
            // reused as it is.
            if (adCache.size() == 0) {
                String json = map.get("json_base");
                JSONObject jsonObject = JsonBeanUtil.parseJsonObject(json);
                if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) == 0) {
                    ArrayList<Object> ads = new ArrayList<Object>();
                    JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                    int dataArrayLen = dataArray.length();
                    for (int i = 0; i < dataArrayLen; ++i) {
                        ads.add(JsonBeanUtil.getStringAt(dataArray, i));
                    }
                    adCache = ads;
                }
            }
            // Returns early only when fresh stored data yielded ads. A fresh copy that has an
            // error or an empty datas array still falls through to a server request.
            if (adCache.size() > 0) return;
        }
        // 缓存过期或为空时从服务器获取
        SecureRequestParams maps = new SecureRequestParams();
        maps.putString("action", "get_ad_jsurl");
        // On a failed request adCache keeps its previous contents and nothing is stored.
        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getPublicInfoUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) == 0) {
            JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
            ArrayList<Object> ads = new ArrayList<Object>();
            int dataArrayLen = dataArray.length();
            for (int i = 0; i < dataArrayLen; ++i) {
                ads.add(JsonBeanUtil.getStringAt(dataArray, i));
            }
            adCache = ads;
            // The new reply is saved under the current server time, and the earlier copy, keyed by
            // its old save time, is deleted, so one copy remains.
            ChatDao.saveJsonData(0, "get_ad_jsurl", ApiRequester.getServerTime() + "", jsonObject.toString());
            if (map != null && map.get("getjson") != null) {
                ChatDao.deleteJsonData(0, "get_ad_jsurl", map.get("getjson"));
            }
        }
    }

    /**
     * 获取位置地图图片地址，位置参数加密后提交
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @param address   地址
     * @return 地址URL
     */
    public static String getLocationPicUrl(String longitude, String latitude, String address) {
        // One timestamp goes into both the plain ts parameter and the encrypted block, so the two
        // values match.
        long ts = FileUploader.getSyncedTime();
        SecureRequestParams maps = new SecureRequestParams();
        maps.putString("action", "getLocationPic");
        maps.putString("db_num", ApiUrls.loadUrlConfig().db_num);
        maps.putString("ts", String.valueOf(ts));
        maps.putString("visit_id", AppState.loginSignId);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("address", address);
        map.put("ts", String.valueOf(ts));
        // Coordinates, address and ts are encrypted with the login sign key into enparams. This
        // request is not passed through withCredentials; it carries the user through visit_id
        // instead.
        String enparams = JsonBeanUtil.encryptMapToString(map, AppState.loginSignKey);
        maps.putString("enparams", enparams);

        // The request is sent without retry, and success here is signalled by a code of 0 rather
        // than by the error field used elsewhere.
        JSONObject jsonObject = ApiRequester.requestJsonNoRetry(ApiUrls.getFileResourceUrl(R.string.java_location_pic_file_http), maps);
        String mapurl = "";
        if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "code", 1) == 0) {
            // The map URL is fileUrl followed by filename; an empty string is returned when the
            // request fails.
            mapurl = JsonBeanUtil.getString(jsonObject, "fileUrl") + JsonBeanUtil.getString(jsonObject, "filename");
        }
        return mapurl;
    }

    /**
     * 获取指定渠道的所有项目列表
     *
     * @param club_id 渠道ID
     * @return 渠道项目列表
     */
    public static ArrayList fetchClubProjects(String club_id) {

        ArrayList<Object> records = new ArrayList<Object>();
        String cachedData = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "get_club_projects", club_id);
        JSONObject cachedJson = JsonBeanUtil.parseJsonObject(cachedData);
        int error = JsonBeanUtil.getIntOrDefault(cachedJson, "error", -100);
        SecureRequestParams maps = new SecureRequestParams();
        maps.putString("action", "get_club_projects");
        maps.putString("club_id", club_id);

        // The list is built only from the live reply, and a failed request returns an empty list.
        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getIoUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) == 0) {
            JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
            for (int i = 0; i < dataArray.length(); ++i) {
                JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(dataArray, i);
                ClubProject clubProject = new ClubProject();
                clubProject.setId(JsonBeanUtil.getInt(projectJson, "project_id"));
                String title = JsonBeanUtil.getString(projectJson, "project_name");
                clubProject.setShow(JsonBeanUtil.getInt(projectJson, "display"));
                clubProject.setTitle(title);
                clubProject.logo = JsonBeanUtil.getString(projectJson, "project_logo");
                // The sort letter is the upper-cased initial when it is exactly one A–Z letter,
                // otherwise "#". Example: "b" becomes "B"; "ab" or "3" becomes "#"; a missing
                // initial defaults to "#".
                String temp = JsonBeanUtil.getStringOrDefault(projectJson, "initial", "#").toUpperCase();
                if (!temp.matches("[A-Z]")) temp = "#";
                clubProject.setSortLetters(temp);// 设置排序字母
                records.add(clubProject);
            }
        }
        return records;
    }

    /**
     * 是否启用，当前始终返回 true
     *
     * @param type_key 类型键
     * @return 是否启用
     */
    public static boolean isEnabled(Context context, String type_key) {
        return true;
    }

    /**
     * 获取支付方式
     */
    public static void fetchPaySet(Handler handler, int msgWhat, int orderType) {
        // 参数
        SecureRequestParams maps = new SecureRequestParams();
        maps.putString("action", "pay_set");
        maps.putInt("return_type", 1);

        ArrayList<Object> records = new ArrayList<Object>();
        // The stored pay_set reply is reused for one hour (3,600,000 ms) of server time. Within
        // that window no request is made and the result is posted at once.
        HashMap<String, String> map = ChatDao.loadJsonMap(0, "pay_set");
        if (map != null && map.get("getjson") != null && (ApiRequester.getServerTime() - FormatUtils.parseLong(map.get("getjson"))) < 60 * 60 * 1000) {
            String cachedData = map.get("json_base");
            JSONObject jsonObject = JsonBeanUtil.parseJsonObject(cachedData);
            if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) == 0) {
                JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int dataArrayLen = dataArray.length();
                boolean TMFound = false;
                for (int i = 0; i < dataArrayLen; ++i) {
                    JSONObject dayjson = JsonBeanUtil.getJsonObjectAt(dataArray, i);
                    SimpleBeanData model = new SimpleBeanData();
                    model.id = JsonBeanUtil.getInt(dayjson, "id");
                    model.name = JsonBeanUtil.getString(dayjson, "name");
                    model.order_type = JsonBeanUtil.getString(dayjson, "order_type");

                    // When orderType is above 0, an entry with a non-empty order_type is kept only
                    // if orderType is one of its comma-separated values, and wrapping both sides
                    // in commas rules out partial matches. Example: order_type "2,13" keeps
                    // orderType 13 but drops 3, since ",2,13," lacks ",3,".
                    if (orderType > 0 && (!model.order_type.isEmpty())) {
                        String old = "," + model.order_type + ",";
                        if (old.indexOf("," + orderType + ",") == -1)
                            continue;
                    }
                    // On the cached path, ids 3 and 4 share one slot: whichever appears first is
                    // kept and the later one is skipped.
                    if (model.id == 3 || model.id == 4) {
                        if (TMFound) continue;
                        TMFound = true;
                    }

                    // Only ids 1, 3, 4 and 6 reach the cached result.
                    if (model.id == 1 || model.id == 3 || model.id == 4 || model.id == 6)
                        records.add(model);
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(msgWhat, records);
                    // 把得到的数据放入到消息中
                    handler.sendMessage(msg);
                }
                // Returning here stops the cached path from also sending the request below.
                return;
            }
        }

        // Reached when there is no stored copy, when it is an hour old or older, or when it fails
        // to parse or carries an error.
        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getPublicInfoUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) == 0) {
            // 成功
            JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
            int dataArrayLen = dataArray.length();
            for (int i = 0; i < dataArrayLen; ++i) {
                JSONObject dayjson = JsonBeanUtil.getJsonObjectAt(dataArray, i);
                SimpleBeanData model = new SimpleBeanData();
                model.id = JsonBeanUtil.getInt(dayjson, "id");
                model.name = JsonBeanUtil.getString(dayjson, "name");
                model.order_type = JsonBeanUtil.getString(dayjson, "order_type");

                if (orderType > 0 && (!model.order_type.isEmpty())) {
                    String old = "," + model.order_type + ",";
                    if (old.indexOf("," + orderType + ",") == -1)
                        continue;
                }

                // The network path keeps ids 1, 3 and 6 and applies no 3/4 de-duplication.
                if (model.id == 1 || model.id == 3 || model.id == 6)
                    records.add(model);
            }
            ChatDao.saveJsonData(0, "pay_set", ApiRequester.getServerTime() + "", jsonObject.toString());
        }

        // The message is sent even when the request fails, carrying an empty list, so a non-null
        // handler gets exactly one message per call on either path.
        if (handler != null) {
            Message msg = handler.obtainMessage(msgWhat, records);
            // 把得到的数据放入到消息中
            handler.sendMessage(msg);
        }
    }

    /**
     * 解析Web页面传过来的参数
     */
    public static FromWebPay parseFromWebPay(String jsValue) {
        // Returns null when jsValue does not parse to a JSON object; otherwise each field is
        // copied from its key.
        FromWebPay fromWebPay = null;
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(jsValue);
        if (jsonObject != null) {
            fromWebPay = new FromWebPay();
            fromWebPay.setType(JsonBeanUtil.getInt(jsonObject, "type"));
            fromWebPay.setId(JsonBeanUtil.getString(jsonObject, "id"));
            fromWebPay.setPic(JsonBeanUtil.getString(jsonObject, "pic"));
            fromWebPay.setClub_id(JsonBeanUtil.getString(jsonObject, "club_id"));
            fromWebPay.setGfmall(JsonBeanUtil.getInt(jsonObject, "gfmall"));
        }
        return fromWebPay;
    }
}
