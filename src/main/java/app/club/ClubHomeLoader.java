package app.club;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetail;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background thread that fetches a club's home data, refills the given ClubDetail in place, and
 * then reports to the handler with message `what`.
 */
public class ClubHomeLoader extends Thread {
    ClubDetail club;
    private Handler handler;
    int what;
    boolean fullLoad;
    Context context;

    public ClubHomeLoader(ClubDetail club, boolean fullLoad, Handler handler, int what) {
        this.club = club;
        this.handler = handler;
        this.what = what;
        this.fullLoad = fullLoad;
        this.context = QmddApplication.context;
    }

    public void run() {
        // arg1 starts at 1, so a null response is reported as a failure. Otherwise arg1 takes the
        // server "error" value, where 0 means success.
        Message message = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("club_id", this.club.club_id);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getClubUrl("get_club_home"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            // A response without an "error" field counts as a failure (default 1).
            message.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            if (message.arg1 == 0) {
                JSONObject detailJson = JsonBeanUtil.getJsonObject(response, "club_detail");
                ClubDetail clubDetail = this.club;
                // from_gfid must survive the refill from the server data
                int fromGfid = clubDetail.from_gfid;
                JsonBeanUtil.populateFromJsonObject(detailJson, clubDetail);
                this.club.from_gfid = fromGfid;
                JSONArray jsonArray = JsonBeanUtil.getJsonArray(response, "member_join");
                this.club.member_join = jsonArray.toString();
                StringBuffer stringBuffer = new StringBuffer();
                StringBuffer stringBuffer2 = new StringBuffer();
                JSONArray jsonArray2 = JsonBeanUtil.getJsonArray(response, "club_project");
                this.club.project_json = jsonArray2.toString();
                int projectCount = jsonArray2.length();
                // On a full load each project becomes a SimpleBean in project_array. Otherwise ids
                // are joined with commas and names are each followed by four spaces. For example,
                // ids 3 and 7 named A and B give "3,7" and "A    B    ".
                for (int i2 = 0; i2 < projectCount; i2++) {
                    JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(jsonArray2, i2);
                    String projectId = JsonBeanUtil.getString(projectJson, "project_id");
                    String projectName = JsonBeanUtil.getString(projectJson, "project_name");
                    if (this.fullLoad) {
                        SimpleBean simpleBean = new SimpleBean();
                        simpleBean.id = projectId;
                        simpleBean.name = projectName;
                        simpleBean.content = projectName;
                        this.club.project_array.add(simpleBean);
                    } else {
                        stringBuffer2.append(projectId);
                        if (i2 < projectCount - 1) {
                            stringBuffer2.append(",");
                        }
                        stringBuffer.append(projectName);
                        stringBuffer.append("    ");
                    }
                }
                // On a full load both show strings stay empty.
                this.club.show_project = stringBuffer.toString();
                this.club.show_project_id = stringBuffer2.toString();
                if (this.fullLoad) {
                    SimpleBean simpleBean2 = new SimpleBean("0", QmddApplication.context.getString(R.string.project_all), "");
                    // Inserted after the loop, so the "all projects" entry with id "0" always sits
                    // at index 0.
                    this.club.project_array.add(0, simpleBean2);
                    this.club.setting_name = JsonBeanUtil.getString(response, "setting_name");
                    JSONArray jsonArray3 = JsonBeanUtil.getJsonArray(response, "sector_datas");
                    int sectorCount = jsonArray3.length();
                    for (int i3 = 0; i3 < sectorCount; i3++) {
                        JSONObject sectorJson = JsonBeanUtil.getJsonObjectAt(jsonArray3, i3);
                        ClubDetailShow clubDetailShow = new ClubDetailShow();
                        clubDetailShow.id = JsonBeanUtil.getString(sectorJson, "id");
                        clubDetailShow.name = JsonBeanUtil.getString(sectorJson, "name");
                        clubDetailShow.logo = JsonBeanUtil.getString(sectorJson, "img");
                        clubDetailShow.is_show = JsonBeanUtil.getInt(sectorJson, "is_show");
                        clubDetailShow.show_tab = clubDetailShow.is_show;
                        clubDetailShow.show_no = JsonBeanUtil.getInt(sectorJson, "show_no");
                        clubDetailShow.set_top = clubDetailShow.show_no;
                        ClubDetail clubDetail2 = this.club;
                        clubDetailShow.club_id = clubDetail2.club_id;
                        clubDetailShow.from_gfid = fromGfid;
                        // Every sector holds the club's own project_array list, not a separate
                        // one.
                        clubDetailShow.project_array = clubDetail2.project_array;
                        clubDetail2.type_array.add(clubDetailShow);
                        // Every sector goes into type_array, but only those with is_show 0 go into
                        // show_array.
                        if (clubDetailShow.is_show == 0) {
                            this.club.show_array.add(clubDetailShow);
                            int size = this.club.show_array.size();
                            ClubDetail clubDetail3 = this.club;
                            String inServiceId = clubDetail3.in_service_id;
                            // Without a requested in_service_id, the first shown sector becomes
                            // the service. With one, the matching shown sector is chosen, and the
                            // pending in_service_id, in_project_id and filter_json are handed to
                            // it and cleared, so they apply only once.
                            if (inServiceId == null && size == 1) {
                                // service_pos is an index into show_array, so size - 1 is the
                                // sector just added.
                                clubDetail3.service_pos = size - 1;
                                clubDetail3.service_id = clubDetailShow.id;
                            } else if (inServiceId != null && inServiceId.equals(clubDetailShow.id)) {
                                ClubDetail clubDetail4 = this.club;
                                clubDetail4.service_pos = size - 1;
                                clubDetail4.service_id = clubDetailShow.id;
                                clubDetail4.in_service_id = null;
                                int inProjectId = clubDetail4.in_project_id;
                                if (inProjectId > 0) {
                                    clubDetailShow.in_project_id = inProjectId;
                                    this.club.in_project_id = 0;
                                }
                                if (FormatUtils.nullToEmpty(this.club.filter_json).length() > 0) {
                                    clubDetailShow.filter_json = JsonBeanUtil.parseStringToMap(this.club.filter_json);
                                    this.club.filter_json = null;
                                }
                            }
                        }
                    }
                    ClubDetail clubDetail5 = this.club;
                    HashMap<String, String> map = clubDetail5.map;
                    // An existing share map is kept, so other entries survive and only the keys
                    // below are overwritten.
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    clubDetail5.map = map;
                    ClubDetail clubDetail6 = this.club;
                    clubDetail6.map.put("title", clubDetail6.club_name);
                    ClubDetail clubDetail7 = this.club;
                    clubDetail7.map.put("content", clubDetail7.share_content);
                    ClubDetail clubDetail8 = this.club;
                    clubDetail8.map.put("pic", clubDetail8.club_logo);
                    ClubDetail clubDetail9 = this.club;
                    clubDetail9.map.put("type_id", String.valueOf(clubDetail9.share_type));
                    ClubDetail clubDetail10 = this.club;
                    clubDetail10.map.put("id", clubDetail10.club_id);
                    ClubDetail clubDetail11 = this.club;
                    clubDetail11.map.put("collect", String.valueOf(clubDetail11.is_subscribe));
                    this.club.map.put("sendto_home", "1");
                }
            }
        }
        // Sent in every case, including a failed request. The handler tells the outcomes apart by
        // arg1.
        this.handler.sendMessage(message);
    }
}
