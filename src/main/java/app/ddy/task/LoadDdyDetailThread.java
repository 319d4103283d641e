/*
 * Fetches the detail of a bookable venue and builds the state that the slot loader needs. It
 * parses the response into info, then fills the project list with default project and site type,
 * the facilities, the sites with their mutual conflict links, the selectable dates with the first
 * as sel_date, the time slots with their index map, and the share parameter map. Parsing runs only
 * on success and while sel_date is still empty. The handler always gets one message with the error
 * code in arg1 and the server message in obj.
 */
package app.ddy.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;

import app.image.ImageCache;

import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDdyDetailThread extends Thread {
    private Handler handler;
    DdyDetailInfo info;
    int what;

    public LoadDdyDetailThread(DdyDetailInfo info, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.info = info;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // the nid is sent with the type id as prefix
        if (info.nid.indexOf("-") == -1) {
            // For example, a t_typeid of 2 and a nid of "15" give "2-15". A nid that already
            // contains "-" is sent unchanged.
            DdyDetailInfo nidInfo = info;
            nidInfo.nid = nidInfo.t_typeid + "-" + info.nid;
        }
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("nid", info.nid);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getDdyUrl("get_ddy_detail"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(response, "error", 1);
        String msg = JsonBeanUtil.getString(response, "msg");
        // sel_date is set further down, so once a date exists a later run on the same info still
        // sends the request but skips all parsing. The lists below are appended to rather than
        // cleared, except site_type_array.
        if (error == 0 && info.sel_date.length() == 0) {
            // Copies the matching response fields into info before the nested arrays are handled
            // one by one.
            JsonBeanUtil.populateFromJsonObject(response, info);
            ImageCache.prefetch(info.level_logo);
            JSONArray showDates = JsonBeanUtil.getJsonArray(response, "show_date");
            int length = showDates.length();
            for (int i = 0; i < length; i++) {
                // show_date_list is used as a set of date strings. The dates built below are
                // checked against it to set show_data.
                info.show_date_list.put(JsonBeanUtil.getStringAt(showDates, i), 1);
            }
            JSONArray projects = JsonBeanUtil.getJsonArray(response, "project_list");
            info.site_type_array.clear();
            int projectCount = projects.length();
            for (int i = 0; i < projectCount; i++) {
                JSONObject projectJson = JsonBeanUtil.getJsonObjectAt(projects, i);
                SimpleBean project = new SimpleBean();
                project.id = JsonBeanUtil.getString(projectJson, "id");
                String projectName = JsonBeanUtil.getString(projectJson, "project_name");
                project.name = projectName;
                project.content = projectName;
                DdyDetailInfo projectInfo = info;
                // For type 2 the shown name also carries t_stypename through the separe_ string.
                // content keeps the bare name, which becomes project_name.
                if (projectInfo.t_typeid == 2) {
                    project.name = QmddApplication.context.getString(R.string.separe_, projectName, projectInfo.t_stypename);
                }
                info.project_list.add(project);
                // The first project becomes the default selection.
                if (i == 0) {
                    DdyDetailInfo firstProjectInfo = info;
                    firstProjectInfo.project_id = project.id;
                    firstProjectInfo.project_name = project.content;
                }
                JSONArray siteTypes = JsonBeanUtil.getJsonArray(projectJson, "site_type");
                if (siteTypes.length() > 0) {
                    ArrayList<SimpleBean> siteTypeList = new ArrayList<>();
                    int siteTypeCount = siteTypes.length();
                    for (int j = 0; j < siteTypeCount; j++) {
                        JSONObject siteTypeJson = JsonBeanUtil.getJsonObjectAt(siteTypes, j);
                        SimpleBean siteType = new SimpleBean();
                        siteType.id = JsonBeanUtil.getString(siteTypeJson, "site_type");
                        siteType.name = JsonBeanUtil.getString(siteTypeJson, "site_type_name");
                        siteTypeList.add(siteType);
                        // The first site type of the first project becomes the default site type.
                        if (i == 0 && j == 0) {
                            DdyDetailInfo firstSiteTypeInfo = info;
                            firstSiteTypeInfo.site_type_id = siteType.id;
                            firstSiteTypeInfo.site_type_name = siteType.name;
                        }
                    }
                    // Only projects that have site types get an entry here, keyed by project id.
                    info.site_type_array.put(project.id, siteTypeList);
                }
            }
            JSONArray facilities = JsonBeanUtil.getJsonArray(response, "facility");
            int facilityCount = facilities.length();
            for (int i = 0; i < facilityCount; i++) {
                JSONObject facilityJson = JsonBeanUtil.getJsonObjectAt(facilities, i);
                SimpleBean facility = new SimpleBean();
                facility.id = JsonBeanUtil.getString(facilityJson, "id");
                facility.name = JsonBeanUtil.getString(facilityJson, "facilities_name");
                facility.logo = JsonBeanUtil.getString(facilityJson, "facilities_pic");
                info.facility.add(facility);
            }
            JSONArray sites = JsonBeanUtil.getJsonArray(response, "site_list");
            if (sites.length() > 0) {
                int siteCount = sites.length();
                for (int i = 0; i < siteCount; i++) {
                    JSONObject siteJson = JsonBeanUtil.getJsonObjectAt(sites, i);
                    DdyDetailInfo.SiteBean siteBean = new DdyDetailInfo.SiteBean();
                    siteBean.id = JsonBeanUtil.getString(siteJson, "list_id");
                    siteBean.name = JsonBeanUtil.getString(siteJson, "s_name");
                    siteBean.s_name_id = JsonBeanUtil.getString(siteJson, "s_name_id");
                    siteBean.site_parent = JsonBeanUtil.getString(siteJson, "site_parent");
                    info.site_list.add(siteBean);
                    // site_map is keyed by list_id, which the slot loader matches against each
                    // entry. site_co_map is keyed by s_name_id, which site_parent refers to.
                    info.site_map.put(siteBean.id, siteBean);
                    info.site_co_map.put(siteBean.s_name_id, siteBean);
                }
                // link each site with the sites listed in its site_parent, in both directions
                int size = info.site_list.size();
                for (int i = 0; i < size; i++) {
                    DdyDetailInfo.SiteBean siteBean = info.site_list.get(i);
                    // site_parent is a comma-separated list of s_name_id values. For example, if
                    // site A lists "7,9" and only 7 exists, A gets 7 mapped to site 7, and site 7
                    // gets A's s_name_id mapped to A unless that key is already there. Unknown ids
                    // are skipped.
                    ArrayList<String> parentIds = TextHelper.splitToList(siteBean.site_parent, ",", true);
                    if (parentIds.size() > 0) {
                        Iterator<String> parentIterator = parentIds.iterator();
                        while (parentIterator.hasNext()) {
                            String parentId = parentIterator.next();
                            if (info.site_co_map.get(parentId) != null) {
                                DdyDetailInfo.SiteBean parentSite = info.site_co_map.get(parentId);
                                siteBean.site_conflict_map.put(parentId, parentSite);
                                if (parentSite.site_conflict_map.get(siteBean.s_name_id) == null) {
                                    parentSite.site_conflict_map.put(siteBean.s_name_id, siteBean);
                                }
                            }
                        }
                    }
                }
            } else {
                // With no sites, one placeholder keyed "" is registered, so the slot loader still
                // has a site to fill.
                DdyDetailInfo.SiteBean emptySite = new DdyDetailInfo.SiteBean();
                emptySite.id = "";
                emptySite.name = "";
                info.site_list.add(emptySite);
                info.site_map.put("", emptySite);
            }
            // Builds show_date_num consecutive dates from day offsets 0 to n-1. Only the first is
            // flagged to formatWeekDay and becomes sel_date. If the count is 0, sel_date stays
            // empty.
            int dateCount = JsonBeanUtil.getInt(response, "show_date_num");
            for (int i = 0; i < dateCount; i++) {
                DdyDetailInfo.SDateBean sDateBean = new DdyDetailInfo.SDateBean();
                String dateText = DateTimeUtils.normalizeDate(DateTimeUtils.getDateAfterDays(i));
                sDateBean.id = dateText;
                sDateBean.name = DateUtil.formatWeekDay(QmddApplication.context, dateText, i == 0);
                sDateBean.show_data = info.show_date_list.get(dateText) != null;
                info.date_list.add(sDateBean);
                if (i == 0) {
                    info.sel_date = dateText;
                }
            }
            JSONArray stimes = JsonBeanUtil.getJsonArray(response, "stime_datas");
            int stimeCount = stimes.length();
            for (int i = 0; i < stimeCount; i++) {
                JSONObject stimeJson = JsonBeanUtil.getJsonObjectAt(stimes, i);
                SimpleBean stime = new SimpleBean();
                stime.id = JsonBeanUtil.getString(stimeJson, "id");
                stime.logo = JsonBeanUtil.getString(stimeJson, "timename");
                // The time name is split on "-". For example, "08:00-09:00" gives name "08:00" and
                // content "09:00". logo keeps the full text, and stime_map maps that text to the
                // slot index matched against s_timename.
                ArrayList<String> timeParts = TextHelper.splitToList(stime.logo, "-", false);
                stime.name = timeParts.size() > 0 ? timeParts.get(0) : "";
                stime.content = timeParts.size() > 1 ? timeParts.get(1) : "";
                info.stime_datas.add(stime);
                info.stime_map.put(stime.logo, Integer.valueOf(i));
            }
            DdyDetailInfo shareInfo = info;
            // The share map is created only if absent and then filled from the fields parsed
            // above. Existing keys are overwritten.
            if (shareInfo.map == null) {
                shareInfo.map = new HashMap();
            }
            DdyDetailInfo typeIdInfo = info;
            typeIdInfo.map.put("type_id", String.valueOf(typeIdInfo.share_type));
            DdyDetailInfo reportTypeInfo = info;
            reportTypeInfo.map.put("report_type_id", String.valueOf(reportTypeInfo.report_type));
            DdyDetailInfo titleInfo = info;
            titleInfo.map.put("title", titleInfo.name);
            DdyDetailInfo contentInfo = info;
            contentInfo.map.put("content", contentInfo.share_type_name);
            DdyDetailInfo picInfo = info;
            picInfo.map.put("pic", picInfo.loge);
            DdyDetailInfo idInfo = info;
            idInfo.map.put("id", idInfo.nid);
            DdyDetailInfo typeInfo = info;
            typeInfo.map.put("type", String.valueOf(typeInfo.t_typeid));
            DdyDetailInfo clubInfo = info;
            clubInfo.map.put("club_id", clubInfo.club_id);
            DdyDetailInfo feeInfo = info;
            feeInfo.map.put("fee", feeInfo.price);
            info.map.put("time", "");
        }
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}
