/*
 * Each call makes one request through ApiRequester and turns the JSON reply into beans.
 * loadPersonalInfo and loadNationList return their result directly, while savePersonalInfo reports
 * through the caller's handler. The profile calls sign with the login sign id and key from
 * AppState and send the signed-in user's id as gfid, so they need a signed-in AppState. The nation
 * list goes without credentials to the public url. No state is kept between calls.
 */
package cn.pelranor.zsyl.qmdd.data;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.NationItem;
import cn.pelranor.zsyl.qmdd.personal.bean.MyInfor;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Blocking loads and the save of the user's own profile (PersonalInformationActivity), run on the
 * caller's worker thread.
 */
public class PersonalRepository {

    /** The signed-in user's profile ("datas"), or null without an answer or on a server error. */
    public static MyInfor loadPersonalInfo() {
        SecureRequestParams params = new SecureRequestParams();
        // gfid is taken from AppState rather than from a parameter, so this only ever reads the
        // signed-in user's own profile.
        params.putInt("gfid", AppState.userId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("Get_personal_info"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A missing reply and a nonzero error both give null. Because error is read with default
        // 1, a reply that has no error field also gives null.
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0)
            return null;
        MyInfor info = new MyInfor();
        // The fields of the nested datas object, not of the top-level reply, are copied onto the
        // new MyInfor by field name.
        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(json, "datas"), info);
        return info;
    }

    /** The nations to pick from (code, name); empty without an answer. */
    public static ArrayList<NationItem> loadNationList() {
        ArrayList<NationItem> list = new ArrayList<NationItem>();
        // This request has empty params and no credentials, and it checks neither a null reply nor
        // the error field. The empty result described for a missing answer comes from getJsonArray
        // yielding no rows, so the loop below runs zero times.
        JSONObject json = ApiRequester.requestJson(ApiUrls.getPublicUrl("Get_nation_list"), new SecureRequestParams());
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            NationItem item = new NationItem();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), item);
            list.add(item);
        }
        return list;
    }

    /**
     * Saves the profile. The handler gets what 1 with the server msg when it is saved, what 0 with
     * the time-out text without an answer, and what -1 with the server msg when it is refused.
     */
    public static void savePersonalInfo(String nick, String phone, String nation, int sex, String age, String country,
                                        String province, String city, String favor, String grqm, String email,
                                        int bornYear, int bornMonth, int bornDay, String height, String weight,
                                        String health, String disease, String guardian, String guardianPhone,
                                        String photo, Handler handler) {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("gfid", AppState.userId);
        params.putString("nc", nick);
        params.putString("phone", phone);
        params.putString("nation", nation);
        params.putInt("sex", sex);
        params.putString("age", age);
        // The server key for the country is countr, so keep this spelling when adding or renaming
        // parameters.
        params.putString("countr", country);
        params.putString("province", province);
        params.putString("city", city);
        params.putString("favor", favor);
        params.putString("grqm", grqm);
        params.putString("email", email);
        params.putInt("born_year", bornYear);
        params.putInt("born_month", bornMonth);
        params.putInt("born_day", bornDay);
        params.putString("height", height);
        params.putString("weight", weight);
        params.putString("health", health);
        params.putString("disease", disease);
        params.putString("guardian", guardian);
        params.putString("guardian_phone", guardianPhone);
        // The photo argument is sent under the key bareheaded_photo.
        params.putString("bareheaded_photo", photo);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("Set_personal_info"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The message starts as the no-answer case: what 0, with the link_outtime text as obj. It
        // is changed only when a reply arrives. For example, error 0 gives what 1 and error 3
        // gives what -1, and in both cases the reply's msg replaces the time-out text.
        Message msg = handler.obtainMessage(0, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
        if (json != null) {
            msg.what = JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0 ? 1 : -1;
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}
