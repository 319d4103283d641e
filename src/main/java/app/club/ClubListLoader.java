/*
 * Runs on its own thread to fetch one page of the club list from "get_club_list", using the type,
 * project, keyword, province and paging fields of the given ClubList, and appends the results to
 * it. On the first request with get_type 1, it also loads the club type list and builds the area
 * letter index from the local province table. The outcome is posted to the handler as one message
 * with the caller's what code: arg1 stays 1 when no response arrives, and otherwise holds the
 * server error code with the msg text in obj.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubList;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubListLoader extends Thread {
    ClubList clubList;
    private Handler handler;
    int what;

    public ClubListLoader(ClubList clubList, Handler handler, int what) {
        this.clubList = clubList;
        this.handler = handler;
        this.what = what;
    }

    public void run() {
        Message message = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        // Null filter fields are sent as empty strings, so every parameter is always present.
        secureRequestParams.putString("type", FormatUtils.nullToEmpty(this.clubList.type_id));
        secureRequestParams.putString("project_id", FormatUtils.nullToEmpty(this.clubList.project_id));
        secureRequestParams.putString("keyword", FormatUtils.nullToEmpty(this.clubList.keyword));
        // The province name is sent only when area_pos is above 0; position 0 sends an empty
        // value.
        secureRequestParams.putString("area_province", this.clubList.area_pos > 0 ? FormatUtils.nullToEmpty(this.clubList.area_name) : "");
        secureRequestParams.putInt("page", this.clubList.page);
        secureRequestParams.putInt("per_page", this.clubList.per_page);
        // Types are asked for only when get_type is 1 and type_array is still empty. The same test
        // below decides whether they are parsed, so they load once per ClubList.
        secureRequestParams.putInt("get_type", (this.clubList.get_type == 1 && this.clubList.type_array.size() == 0) ? 1 : 0);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getClubUrl("get_club_list"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            // total is read before the error check, so it is updated even when the server reports
            // an error.
            this.clubList.total = JsonBeanUtil.getInt(response, "total_count");
            if (message.arg1 == 0) {
                if (this.clubList.get_type == 1 && this.clubList.type_array.size() == 0) {
                    JSONArray types = JsonBeanUtil.getJsonArray(response, "type_datas");
                    int typeCount = types.length();
                    for (int i = 0; i < typeCount; i++) {
                        JSONObject typeJson = JsonBeanUtil.getJsonObjectAt(types, i);
                        SimpleBean simpleBean = new SimpleBean();
                        simpleBean.id = JsonBeanUtil.getString(typeJson, "type_id");
                        simpleBean.name = JsonBeanUtil.getString(typeJson, "type_name");
                        this.clubList.type_array.add(simpleBean);
                    }
                    StringBuffer letters = new StringBuffer();
                    // Replaces area_array with the province list from the local database, on every
                    // type-loading request.
                    this.clubList.area_array = AreaDao.getProvinceBeans();
                    String previousLetter = null;
                    int size = this.clubList.area_array.size();
                    // the first entry is skipped; each distinct letter is listed once
                    for (int i = 1; i < size; i++) {
                        SimpleBean area = this.clubList.area_array.get(i);
                        // Each entry's time value is compared only with the entry just before it,
                        // so runs of equal values collapse: A, A, B, C, C gives "A,B,C".
                        if (previousLetter == null || !previousLetter.equals(area.time)) {
                            // A comma goes before every value except the first one written.
                            if (letters.length() > 0) {
                                letters.append(",");
                            }
                            letters.append(area.time);
                        }
                        previousLetter = area.time;
                    }
                    this.clubList.area_letters = letters.toString();
                }
                JSONArray items = JsonBeanUtil.getJsonArray(response, "datas");
                int itemCount = items.length();
                // Items are appended, not swapped in, so successive pages pile up in the same
                // array.
                for (int i = 0; i < itemCount; i++) {
                    JSONObject itemJson = JsonBeanUtil.getJsonObjectAt(items, i);
                    ClubList.ClubListItem clubListItem = new ClubList.ClubListItem();
                    JsonBeanUtil.populateFromJsonObject(itemJson, clubListItem);
                    this.clubList.array.add(clubListItem);
                }
            }
        }
        this.handler.sendMessage(message);
    }
}
