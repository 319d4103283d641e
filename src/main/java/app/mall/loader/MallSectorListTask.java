/*
 * Loads one page of mall items for a sector on a worker thread and appends them to the given
 * DetailMallInfo. It sends the sector, infor_id, page and page size to "Get_sector_mall" and
 * stores the total count from any JSON response. It parses "datas" into DetailMallBean rows only
 * on success. The caller's Handler gets the error code in arg1 (1 when no JSON returns), the
 * requested page in arg2 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallSectorListTask extends Thread {
    private Handler handler;
    int msgWhat;
    DetailMallInfo info;

    public MallSectorListTask(DetailMallInfo info, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.info = info;
    }

    @Override
    public void run() {
        // arg2 is set to the requested page here and never changed.
        Message msg = handler.obtainMessage(msgWhat, 1, info.page);

        SecureRequestParams param = new SecureRequestParams();
        param.putString("sector_id", info.sector_id);
        param.putString("infor_id", info.infor_id);
        param.putInt("page", info.page);
        param.putInt("per_page", info.per_page);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("Get_sector_mall"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(jsonobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonobj, "msg");

            // Stored before the error check, so a failed response that returns JSON still updates
            // total.
            info.total = JsonBeanUtil.getInt(jsonobj, "total_count");
            if(msg.arg1 == 0){
                JSONArray jsonarr = JsonBeanUtil.getJsonArray(jsonobj, "datas");
                int count = jsonarr.length();
                for(int index = 0; index < count; ++index) {
                    jsonobj = JsonBeanUtil.getJsonObjectAt(jsonarr, index);
                    DetailMallBean bean = new DetailMallBean();
                    JsonBeanUtil.populateFromJsonObject(jsonobj, bean);
                    info.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
