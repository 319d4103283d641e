/*
 * Loads the bookable time slots for the selected date into an existing DdyDetailInfo. It relies on
 * site_map, site_list, stime_datas and stime_map, which the detail loader fills earlier. Each
 * returned entry is routed to a site by list_id and to a slot by its time name, and given a
 * display label. Then info.datas and info.site_datas are rebuilt in site_list order, the lowest
 * sale price is kept and the conflict flag is set. One message reports the error code in arg1 and
 * the server message in obj.
 */
package app.ddy.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDdyDataThread extends Thread {
    private Handler handler;
    DdyDetailInfo info;
    int what;

    public LoadDdyDataThread(DdyDetailInfo info, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.info = info;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        DdyDetailInfo.SiteBean siteBean;
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("nid", info.nid);
        // project_id is sent only when it parses to a positive number; otherwise an empty string
        // is sent.
        secureRequestParams.putString("project_id", FormatUtils.parseInt(info.project_id) > 0 ? info.project_id : "");
        secureRequestParams.putString("date", info.sel_date);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getDdyUrl("get_ddy_data"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(response, "error", 1);
        String msg = JsonBeanUtil.getString(response, "msg");
        if (error == 0) {
            // The lists are cleared only after a successful response, so a failed load leaves the
            // previous slots in place.
            info.datas.clear();
            info.site_datas.clear();
            // Maps each site key, a list_id or "" for the fallback site, to its SiteBean once that
            // site has been reset in this response. Later entries for the same site then reuse it
            // instead of wiping it again.
            HashMap map = new HashMap();
            // Turns the selected date from dateFormat into the shorter slashMonthDayFormat used in
            // the slot label.
            String shortDate = DateTimeUtils.reformatDate(info.sel_date, DateTimeUtils.dateFormat, DateTimeUtils.slashMonthDayFormat);
            JSONArray datas = JsonBeanUtil.getJsonArray(response, "datas");
            int length = datas.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
                    String listId = JsonBeanUtil.getString(item, "list_id");
                    String timeName = JsonBeanUtil.getString(item, "s_timename");
                    JsonBeanUtil.getString(item, "s_name");
                    // the first entry of a site resets its time slots; entries without a known site go to the "" site
                    if (info.site_map.get(listId) != null && map.get(listId) == null) {
                        siteBean = info.site_map.get(listId);
                        if (siteBean.datas.size() > 0) {
                            siteBean.datas.clear();
                        }
                        // Fills the site with one empty DateBean per time slot, so a stime_map
                        // index addresses siteBean.datas directly. For example, three slots give
                        // indexes 0, 1 and 2.
                        Iterator<SimpleBean> timeIterator = info.stime_datas.iterator();
                        while (timeIterator.hasNext()) {
                            timeIterator.next();
                            siteBean.datas.add(new DdyDetailInfo.DateBean());
                        }
                        map.put(listId, siteBean);
                    } else if (info.site_map.get(listId) != null && map.get(listId) != null) {
                        siteBean = (DdyDetailInfo.SiteBean) map.get(listId);
                    } else if (info.site_map.get("") != null && map.get("") == null) {
                        siteBean = info.site_map.get("");
                        if (siteBean.datas.size() > 0) {
                            siteBean.datas.clear();
                        }
                        Iterator<SimpleBean> timeIterator = info.stime_datas.iterator();
                        while (timeIterator.hasNext()) {
                            timeIterator.next();
                            siteBean.datas.add(new DdyDetailInfo.DateBean());
                        }
                        map.put("", siteBean);
                    } else {
                        // If no "" site was ever registered, this yields null and the entry is
                        // skipped below.
                        siteBean = (DdyDetailInfo.SiteBean) map.get("");
                    }
                    // Entries whose s_timename is not a known slot name are ignored, as are
                    // entries with no site.
                    if (siteBean != null && info.stime_map.get(timeName) != null) {
                        int position = info.stime_map.get(timeName).intValue();
                        DdyDetailInfo.DateBean dateBean = siteBean.datas.get(position);
                        dateBean.pos = position;
                        JsonBeanUtil.populateFromJsonObject(item, dateBean);
                        // The label joins the project name, the site type name and the site name
                        // with the empty_show separator, leaving out any empty one. It then adds
                        // the date, the time name and the price in the rmb_symbol format.
                        StringBuffer stringBuffer = new StringBuffer(info.project_name);
                        if (info.site_type_name.length() > 0) {
                            stringBuffer.append(DateTimeUtils.getCurrentContext().getString(R.string.empty_show));
                            stringBuffer.append(info.site_type_name);
                        }
                        if (siteBean.name.length() > 0) {
                            stringBuffer.append(DateTimeUtils.getCurrentContext().getString(R.string.empty_show));
                            stringBuffer.append(siteBean.name);
                        }
                        dateBean.sel_show_str = stringBuffer.append(DateTimeUtils.getCurrentContext().getString(R.string.empty_show)).append(shortDate).append(DateTimeUtils.getCurrentContext().getString(R.string.empty_show)).append(dateBean.s_timename).append(DateTimeUtils.getCurrentContext().getString(R.string.empty_show)).append(DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol, dateBean.sale_price)).toString();
                        // keep the lowest sale price as the shown price
                        if (FormatUtils.parseDouble(info.price) == 0.0 || FormatUtils.parseDouble(info.price) > FormatUtils.parseDouble(dateBean.sale_price)) {
                            info.price = dateBean.sale_price;
                        }
                    }
                }
                // Only sites that received at least one entry in this response appear, and they
                // keep the order of site_list.
                for (DdyDetailInfo.SiteBean site : info.site_list) {
                    if (map.get(site.id) != null) {
                        info.datas.add((DdyDetailInfo.SiteBean) map.get(site.id));
                        info.site_datas.add(site);
                    }
                }
                // The flag is set only when more than one site has data and at least one of them
                // has a non-null site_conflict_map.
                info.site_conflict = false;
                if (info.datas.size() > 1) {
                    Iterator<DdyDetailInfo.SiteBean> siteIterator = info.datas.iterator();
                    while (siteIterator.hasNext()) {
                        if (siteIterator.next().site_conflict_map != null) {
                            info.site_conflict = true;
                        }
                    }
                }
                map.clear();
            }
        }
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}
