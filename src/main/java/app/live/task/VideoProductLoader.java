/*
 * Fetches the products attached to a live video on a background thread. From the response it
 * builds a new AddOrderBean, appending one AddOrderProductBean per entry of "datas" to its
 * products list. The result travels in the message rather than in a caller's model. On success obj
 * is the bean, on a server error obj is the error text, and with no reply obj is null and arg1 is
 * 1. The handler has to check arg1 before casting obj.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderProductBean;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoProductLoader extends Thread {
    private Handler handler;

    int what;
    String liveId;

    public VideoProductLoader(String id,Handler mhander, int iWhat){
        handler = mhander;
        what = iWhat;
        liveId = id;
    }

    public void run()
    {
        Message msg = handler.obtainMessage(what, 1, 1);

        //请求接口
        SecureRequestParams param = new SecureRequestParams();
        param.putString("live_id",liveId);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("Get_video_live_product"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (msg.arg1 == 0)
            {
                //下单数据填充
                AddOrderBean finalProductBean = new AddOrderBean();
                // The response's top-level fields fill the order bean first; the nested entries
                // are then added as products.
                JsonBeanUtil.populateFromJsonObject(json, finalProductBean);
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                int len = datas.length();
                for (int i=0;i<len;i++)
                {
                    JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
                    AddOrderProductBean apb = new AddOrderProductBean();
                    JsonBeanUtil.populateFromJsonObject(node,apb);
                    finalProductBean.products.add(apb);
                }
                msg.obj = finalProductBean;
            }
            else
            {
                msg.obj = JsonBeanUtil.getString(json,"msg");
            }

        }
        handler.sendMessage(msg);
    }
}
