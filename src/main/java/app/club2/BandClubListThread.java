/*
 * Loads one page of band clubs on a background thread, appends the rows to the shared MineBandInfo
 * and then signals a Handler. The request carries the page, the page size and each selected
 * filter. When the info has no filters yet, it also asks the server for the filter options and
 * stores them through setFilter. The message holds the error code in arg1, the requested page in
 * arg2 and the server text in obj.
 */
package app.club2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.BandClubStateBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineBandInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class BandClubListThread extends Thread {
    MineBandInfo bandInfo;
    Handler handler;
    int msgWhat;

    public BandClubListThread(MineBandInfo bandInfo, Handler handler, int msgWhat) {
        this.bandInfo = bandInfo;
        this.handler = handler;
        this.msgWhat = msgWhat;
    }

    @Override
    public void run() {
        loadBandClubList();
    }

    private void loadBandClubList() {
        // arg1 defaults to 1 (failure) in case no response arrives; arg2 carries the page that was
        // requested.
        Message msg = handler.obtainMessage(msgWhat,1,bandInfo.page);
        SecureRequestParams sparams = new SecureRequestParams();
        sparams.putInt("page",bandInfo.page );
        sparams.putInt("per_page",bandInfo.per_page );
        // 尚无筛选项时请求服务器返回筛选项
        int get_option = bandInfo.filter.size() == 0 ? 1 : 0;
        sparams.putInt("get_option", get_option);
        // Each filter sends its selected id under its own parameter key; with an empty filter list
        // no filter parameters are added.
        for (FilterOptionInfo filterOptionInfo : bandInfo.filter) {
            sparams.putString(filterOptionInfo.param_key, filterOptionInfo.sel_id);
        }

        JSONObject jobj = ApiRequester.requestJson(ApiUrls.getV3ClubStudentUrl("band_club_list"), sparams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Response
        if (jobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jobj,"error" ,1);
            msg.obj = JsonBeanUtil.getString(jobj,"msg" );
            // total falls back to -1 when the response has no total_count.
            bandInfo.total = JsonBeanUtil.getIntOrDefault(jobj,"total_count" ,-1);
            // Filters are stored only on the request that asked for them, so options picked by the
            // user are not overwritten on later pages.
            if (get_option == 1) {
                bandInfo.setFilter(jobj);
            }
            if(msg.arg1 == 0){
                JSONArray jData = JsonBeanUtil.getJsonArray(jobj,"datas" );
                int cnt = jData.length();
                for (int i = 0; i < cnt; i++) {
                    JSONObject jBandClub = JsonBeanUtil.getJsonObjectAt(jData,i );
                    BandClubStateBean bandClubInfo = new BandClubStateBean();
                    JsonBeanUtil.populateFromJsonObject(jBandClub,bandClubInfo);
                    // Rows are appended, never replaced, so successive pages accumulate in
                    // bandInfo.array; nothing here clears it for a reload.
                    bandInfo.array.add(bandClubInfo);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
