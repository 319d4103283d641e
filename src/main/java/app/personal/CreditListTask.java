/*
 * Loads one page of the user's credit records and reports through a Handler. On the first call it
 * also loads the credit page's setup data. Whether setup data is requested depends on
 * creditBean.menu. While menu is null, get_option is 1 and a successful reply fills the rules,
 * colors, exchange settings and menu. After that, menu is non-null and later pages send 0. Records
 * are appended to creditBean.datas. The message carries the error code in arg1 and the server msg,
 * or a timeout text when no reply arrives, in obj.
 */
package app.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditListTask extends Thread {
    CreditBean creditBean;
    private Handler handler;
    int what;

    public CreditListTask(CreditBean creditBean, Handler handler, int param) {
        this.creditBean = creditBean;
        this.handler = handler;
        this.what = param;
    }

    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        JSONObject jsonObject;
        // arg1 starts at 1 and obj at the link_outtime text, so a null response reaches the
        // handler as a failure carrying that text.
        Message msg = handler.obtainMessage(what, 1, 1, context.getString(R.string.link_outtime));

        int page = creditBean.page;
        // A failed first load leaves menu null, so the next call asks for the setup data again.
        int init = creditBean.menu == null ? 1 : 0;

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("get_option", init);
        params.putInt("page", page);
        // Page size is fixed at 20 and is not taken from creditBean.
        params.putInt("per_page", 20);
        String url = ApiUrls.getUserUrl("Credit_list");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);

            if (msg.arg1 == 0) {
                if(init == 1) {
                    creditBean.credit_rule = JsonBeanUtil.getString(jsonObject, "credit_rule");
                    creditBean.credit_rule_url = JsonBeanUtil.getString(jsonObject, "credit_rule_url");
                    creditBean.show_credit = JsonBeanUtil.getString(jsonObject, "show_credit");
                    creditBean.add_color = JsonBeanUtil.getString(jsonObject, "add_color");
                    creditBean.red_color = JsonBeanUtil.getString(jsonObject, "red_color");
                    creditBean.no_exchange = JsonBeanUtil.getString(jsonObject, "no_exchange");
                    // The exchange object is filled in place on the existing creditBean.exchange,
                    // which CreditToBeanTask later reads for its per-bean credit rate.
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(jsonObject, "exchange"), creditBean.exchange);

                    // A fresh list replaces any old one, so menu items are not duplicated.
                    creditBean.menu = new ArrayList<SimpleBean>();
                    JSONArray menu_list = JsonBeanUtil.getJsonArray(jsonObject, "menu");
                    int total = menu_list.length();
                    for (int i = 0; i < total; i++) {
                        JSONObject item_json = JsonBeanUtil.getJsonObjectAt(menu_list, i);
                        SimpleBean itemBean = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(item_json, itemBean);
                        creditBean.menu.add(itemBean);
                    }
                }
                creditBean.page = page;
                // The server msg text also serves as the empty-list notice.
                creditBean.none_noitce = msg.obj.toString();
                creditBean.my_credit = JsonBeanUtil.getInt(jsonObject, "my_credit");
                creditBean.my_beans = JsonBeanUtil.getInt(jsonObject, "my_beans");
                creditBean.total_count = JsonBeanUtil.getInt(jsonObject, "total_count");

                // Records append to datas without clearing, so pages accumulate. A reload from the
                // first page needs datas cleared beforehand.
                JSONArray credit_list = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int total = credit_list.length();
                for (int i = 0; i < total; i++) {
                    JSONObject item_json = JsonBeanUtil.getJsonObjectAt(credit_list, i);
                    CreditBean.DatasBean itemBean = new CreditBean.DatasBean();
                    JsonBeanUtil.populateFromJsonObject(item_json, itemBean);
                    creditBean.datas.add(itemBean);
                }
            }
        }

        handler.sendMessage(msg);
    }
}
