/*
 * Loads the virtual coin exchange list on its own thread and reports back through one Handler
 * message. The caller's VirtualCoinInfo is filled in place with the rule name, URL, decoded HTML
 * and, on success, the list of coin beans. The message's what and arg2 come from the constructor,
 * and arg1 carries the result code. The caller should read coinInfo only after that message
 * arrives.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinBean;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualCoinExchangeLoader extends Thread {
    Handler handler;
    VirtualCoinInfo coinInfo;
    int what;
    int arg2;

    public VirtualCoinExchangeLoader(VirtualCoinInfo coinInfo, Handler handler, int what, int arg2) {
        this.handler = handler;
        this.what = what;
        this.arg2 = arg2;
        this.coinInfo = coinInfo;
    }

    @Override
    public void run() {
        // arg1 starts at 1, so a null response, meaning the request gave no JSON, still reports
        // failure.
        Message msg = this.handler.obtainMessage(this.what, 1, this.arg2);
        SecureRequestParams params = new SecureRequestParams();
        String url = ApiUrls.getLiveUrl("virtual_coin_exchange_list");
        JSONObject jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null) {
            // A response without an "error" key defaults to 1 and is treated as failure.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            // The rule fields are overwritten whenever a response arrives, even when it carries an
            // error code.
            this.coinInfo.rule_name = JsonBeanUtil.getString(jsonObject, "rule_name");
            this.coinInfo.rule_url = JsonBeanUtil.getString(jsonObject, "rule_url");
            this.coinInfo.rule_content_html_base = JsonBeanUtil.getDecodedString(jsonObject, "rule_content_html_base");
            if (msg.arg1 == 0) {
                // The old list is cleared only on success, so a failed request leaves the previous
                // entries in place.
                this.coinInfo.datas.clear();
                JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonData = JsonBeanUtil.getJsonObjectAt(dataArray, i);
                    VirtualCoinBean bean = new VirtualCoinBean();
                    JsonBeanUtil.populateFromJsonObject(jsonData, bean);
                    this.coinInfo.datas.add(bean);
                }
            }
        }
        // Sent on every path, so the receiver always gets exactly one reply per run.
        this.handler.sendMessage(msg);
    }
}
