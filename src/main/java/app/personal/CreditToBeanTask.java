/*
 * Submits one credit-to-bean exchange and reports only the server's error code and message through
 * a Handler. No local balance is changed here.
 */
package app.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class CreditToBeanTask extends Thread {
    CreditBean creditBean;
    int exchangeCount;
    private Handler handler;
    int what;

    public CreditToBeanTask(CreditBean creditBean, int exchangeCount, Handler handler, int param) {
        this.creditBean = creditBean;
        this.exchangeCount = exchangeCount;
        this.handler = handler;
        this.what = param;
    }

    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        JSONObject jsonObject;
        // A null response leaves arg1 at 1 with the timeout text as obj.
        Message msg = handler.obtainMessage(what, 1, 1, context.getString(R.string.link_outtime));

        SecureRequestParams params = new SecureRequestParams();
        // Credits spent are the bean count times the per-bean rate in creditBean.exchange.credit.
        // For example, 5 beans at a rate of 100 send credit 500 and bean 5. That rate is filled by
        // CreditListTask's setup load.
        params.putInt("credit", exchangeCount * creditBean.exchange.credit);
        params.putInt("bean", exchangeCount);
        String url = ApiUrls.getUserUrl("credit_to_bean");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
        }

        handler.sendMessage(msg);
    }
}
