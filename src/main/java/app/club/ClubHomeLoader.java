/*
 * Runs on its own thread to fetch one club's home page data from the "get_club_home" endpoint and
 * refill the given ClubDetail in place, then posts a single message to the handler with the
 * caller's what code. The message starts with arg1 and arg2 set to 1, and arg1 is replaced by the
 * server's error code only when a response arrives, so arg1 of 0 is the only success signal. The
 * fullLoad flag chooses between two ways of reading the project list: building the project beans,
 * sector lists and share map, or only building display strings. Because the club object is changed
 * on the worker thread, the receiver should read it after the message arrives.
 */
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
        // Both args preset to 1 so that a null response (no reply) is still reported as a failure;
        // obj stays null in that case.
        Message message = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("club_id", this.club.club_id);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getClubUrl("get_club_home"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            // Only an error value of 0 leads to the club being refilled; any other value leaves
            // the club as it was and just forwards the code and msg text.
            message.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            if (message.arg1 == 0) {
                JSONObject detailJson = JsonBeanUtil.getJsonObject(response, "club_detail");
                // from_gfid must survive the refill from the server data
                int fromGfid = this.club.from_gfid;
                // Copies the club_detail fields over the existing object, which is why from_gfid
                // is saved on the line before and put back right after.
                JsonBeanUtil.populateFromJsonObject(detailJson, this.club);
                this.club.from_gfid = fromGfid;
                JSONArray memberJoin = JsonBeanUtil.getJsonArray(response, "member_join");
                // Stored as raw JSON text rather than parsed beans.
                this.club.member_join = memberJoin.toString();
                StringBuffer projectNames = new StringBuffer();
                StringBuffer projectIds = new StringBuffer();
                JSONArray projects = JsonBeanUtil.getJsonArray(response, "club_project");
                // The whole project array is also kept as JSON text, whatever mode is used.
                this.club.project_json = projects.toString();
                int projectCount = projects.length();
                // In the non-full mode, projects with ids 3 and 5 named A and B give
                // show_project_id "3,5" and show_project "A    B    ". The ids get commas only
                // between entries, while each name gets four trailing spaces, including the last.
                for (int i = 0; i < projectCount; i++) {
                    JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(projects, i);
                    String projectId = JsonBeanUtil.getString(projectJson, "project_id");
                    String projectName = JsonBeanUtil.getString(projectJson, "project_name");
                    if (this.fullLoad) {
                        SimpleBean simpleBean = new SimpleBean();
                        simpleBean.id = projectId;
                        simpleBean.name = projectName;
                        simpleBean.content = projectName;
                        // Appended to whatever project_array already holds; this loader does not
                        // clear it first.
                        this.club.project_array.add(simpleBean);
                    } else {
                        projectIds.append(projectId);
                        if (i < projectCount - 1) {
                            projectIds.append(",");
                        }
                        projectNames.append(projectName);
                        projectNames.append("    ");
                    }
                }
                // In full mode both buffers stay untouched, so show_project and show_project_id
                // end up as empty strings.
                this.club.show_project = projectNames.toString();
                this.club.show_project_id = projectIds.toString();
                if (this.fullLoad) {
                    // A pseudo project with id "0", labelled from the project_all string resource,
                    // is inserted after the loop at index 0 so it heads the list.
                    SimpleBean allProjects = new SimpleBean("0", QmddApplication.context.getString(R.string.project_all), "");
                    this.club.project_array.add(0, allProjects);
                    this.club.setting_name = JsonBeanUtil.getString(response, "setting_name");
                    JSONArray sectors = JsonBeanUtil.getJsonArray(response, "sector_datas");
                    int sectorCount = sectors.length();
                    for (int i = 0; i < sectorCount; i++) {
                        JSONObject sectorJson = JsonBeanUtil.getJsonObjectAt(sectors, i);
                        ClubDetailShow clubDetailShow = new ClubDetailShow();
                        clubDetailShow.id = JsonBeanUtil.getString(sectorJson, "id");
                        clubDetailShow.name = JsonBeanUtil.getString(sectorJson, "name");
                        clubDetailShow.logo = JsonBeanUtil.getString(sectorJson, "img");
                        clubDetailShow.is_show = JsonBeanUtil.getInt(sectorJson, "is_show");
                        // show_tab and set_top start as copies of the server's is_show and
                        // show_no, so later edits to one pair can be compared against the other.
                        clubDetailShow.show_tab = clubDetailShow.is_show;
                        clubDetailShow.show_no = JsonBeanUtil.getInt(sectorJson, "show_no");
                        clubDetailShow.set_top = clubDetailShow.show_no;
                        clubDetailShow.club_id = this.club.club_id;
                        clubDetailShow.from_gfid = fromGfid;
                        // Every sector shares the same project_array list object with the club, so
                        // a change to it is seen by all of them.
                        clubDetailShow.project_array = this.club.project_array;
                        // type_array receives every sector; show_array below receives only those
                        // with is_show equal to 0.
                        this.club.type_array.add(clubDetailShow);
                        if (clubDetailShow.is_show == 0) {
                            this.club.show_array.add(clubDetailShow);
                            int size = this.club.show_array.size();
                            String inServiceId = this.club.in_service_id;
                            // Picks which shown sector is selected. With no in_service_id, the
                            // first shown sector (size 1, position 0) wins. With one, the matching
                            // sector wins: for shown ids 4 and 9 and in_service_id "9",
                            // service_pos becomes 1 and service_id "9". If nothing matches,
                            // service_pos and service_id keep their earlier values.
                            if (inServiceId == null && size == 1) {
                                this.club.service_pos = size - 1;
                                this.club.service_id = clubDetailShow.id;
                            } else if (inServiceId != null && inServiceId.equals(clubDetailShow.id)) {
                                this.club.service_pos = size - 1;
                                this.club.service_id = clubDetailShow.id;
                                // Cleared so the requested sector is applied only once. Later
                                // sectors then see null with size above 1 and change nothing.
                                this.club.in_service_id = null;
                                // A pending project id (only values above 0) moves to the chosen
                                // sector and is reset to 0 on the club, handing it over exactly
                                // once.
                                int inProjectId = this.club.in_project_id;
                                if (inProjectId > 0) {
                                    clubDetailShow.in_project_id = inProjectId;
                                    this.club.in_project_id = 0;
                                }
                                // A non-empty filter_json string is parsed into a map on the
                                // chosen sector and then cleared on the club.
                                if (FormatUtils.nullToEmpty(this.club.filter_json).length() > 0) {
                                    clubDetailShow.filter_json = JsonBeanUtil.parseStringToMap(this.club.filter_json);
                                    this.club.filter_json = null;
                                }
                            }
                        }
                    }
                    // Reuses an existing share map or creates one, so keys put earlier by other
                    // code survive unless they are overwritten below.
                    HashMap<String, String> map = this.club.map;
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    this.club.map = map;
                    this.club.map.put("title", this.club.club_name);
                    this.club.map.put("content", this.club.share_content);
                    this.club.map.put("pic", this.club.club_logo);
                    // share_type and is_subscribe are stored as their string forms because the map
                    // holds only strings.
                    this.club.map.put("type_id", String.valueOf(this.club.share_type));
                    this.club.map.put("id", this.club.club_id);
                    this.club.map.put("collect", String.valueOf(this.club.is_subscribe));
                    this.club.map.put("sendto_home", "1");
                }
            }
        }
        // Sent on every path, including network failure and server error, so the receiver always
        // gets exactly one reply.
        this.handler.sendMessage(message);
    }
}
