/*
 * Pushes sector visibility and ordering changes to the server and records the outcome in each
 * bean's set_fail flag; no handler is notified. Built with a GfMenuBean, it sends that one sector.
 * Built with a GfMenuInfo, it resends in one batch request every sector in menu_array whose
 * set_fail is 1. A bean stays at set_fail 1 until a request confirms it, so a later batch thread
 * can retry the failures.
 */
package app.menu;

import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.gfhome.bean.GfMenuInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class SectorSyncThread extends Thread {
    GfMenuInfo menuInfo;
    GfMenuBean menuBean;

    public SectorSyncThread(GfMenuInfo menuInfo) {
        this.menuInfo = menuInfo;
    }

    public SectorSyncThread(GfMenuBean menuBean) {
        this.menuBean = menuBean;
    }

    @Override
    public void run() {
        if (menuBean != null) {
            SecureRequestParams params = new SecureRequestParams();
            params.putString("sector_id", menuBean.id);
            params.putInt("is_show", menuBean.is_show);
            params.putInt("show_no", menuBean.show_no);
            String url = ApiUrls.getPublicUrl("Set_qmdd_sector");
            JSONObject jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            // A missing error field counts as failure because getIntOrDefault falls back to 1.
            if (jsonObject == null || JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) != 0) {
                menuBean.set_fail = 1;
            } else {
                menuBean.set_fail = 0;
            }
        } else if (menuInfo != null) {
            JSONObject setting = new JSONObject();
            ArrayList<GfMenuBean> need_sync = null;
            // Each pending sector becomes an entry keyed by its id. For example, id 5 with is_show
            // 0 and show_no 3 adds an entry 5 holding show 0 and no 3.
            for (GfMenuBean menu_bean : menuInfo.menu_array) {
                if (menu_bean.set_fail == 1) {
                    JSONObject setting_detail = new JSONObject();
                    JsonBeanUtil.putObject(setting_detail, "show", menu_bean.is_show);
                    JsonBeanUtil.putObject(setting_detail, "no", menu_bean.show_no);
                    JsonBeanUtil.putJsonObject(setting, menu_bean.id, setting_detail);
                    if(need_sync == null) {
                        need_sync = new ArrayList<GfMenuBean>();
                    }
                    need_sync.add(menu_bean);
                }
            }
            // When nothing is pending, no request is made.
            if(need_sync == null) return;
            SecureRequestParams params = new SecureRequestParams();
            params.putString("set", setting.toString());
            String url = ApiUrls.getPublicUrl("Set_qmdd_sector_more");
            JSONObject jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if(jsonObject != null && !jsonObject.isNull("success")) {
                JSONObject success_list = JsonBeanUtil.getJsonObject(jsonObject, "success");
                for(GfMenuBean us_bean : need_sync) {
                    // Only beans whose id maps to 1 in the success object are cleared. Any other
                    // value, or a null response or a missing success field, leaves set_fail at 1
                    // for a later retry.
                    int res = JsonBeanUtil.getInt(success_list, us_bean.id);
                    if(res == 1) us_bean.set_fail = 0;
                }
            }
        }
    }
}
