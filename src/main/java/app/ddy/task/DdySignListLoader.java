/*
 * Loads the full list of venue orders waiting to be used on a background thread and replaces the
 * given DdySignInfo's datas with it. For each order it prepares display strings: a title, a
 * formatted date and a two-line service-and-price text. The Handler gets what, the error code, 1
 * and the server msg; the info changes only when error is 0.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdySignInfo;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdySignListLoader extends Thread {
    DdySignInfo signInfo;
    private Handler handler;
    int what;

    public DdySignListLoader(DdySignInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        signInfo = msg;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Ddy_to_be_used_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg2 = JsonBeanUtil.getString(json, "msg");
        if (error == 0) {
            signInfo.total_count = JsonBeanUtil.getInt(json, "totalCount");
            signInfo.datas.clear();
            JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject d = JsonBeanUtil.getJsonObjectAt(arr, i);
                DdySignInfo.OrderBean orderBean = new DdySignInfo.OrderBean();
                JsonBeanUtil.populateFromJsonObject(d, orderBean);

                // The title is project_name, followed by the empty_show separator and
                // site_type_name only when a site type name is present.
                StringBuffer show_name = new StringBuffer(orderBean.project_name);
                if (orderBean.site_type_name.length() > 0) {
                    show_name.append(QmddApplication.context.getString(R.string.empty_show)).append(orderBean.site_type_name);
                }
                orderBean.show_name = show_name.toString();

                // show_data keeps the part of service_data_name after its first space, or all of
                // it when there is no space: "a b c" gives "b c".
                int index = orderBean.service_data_name.indexOf(" ");
                // The start time is cut to its date part before being formatted with the weekday.
                orderBean.date_str = DateUtil.toDateOnly(orderBean.servic_time_star);
                orderBean.show_date = DateUtil.formatWeekAndDate(QmddApplication.context, orderBean.date_str, 0);
                StringBuffer show_data = new StringBuffer(orderBean.service_data_name.substring(index == -1 ? 0 : index + 1));
                // The price line follows a newline string and shows buy_price formatted as a
                // decimal inside the rmb_symbol format.
                orderBean.show_data = show_data.append(QmddApplication.context.getString(R.string.newline_character)).append(QmddApplication.context.getString(R.string.rmb_symbol, FormatUtils.formatDecimalString(orderBean.buy_price))).toString();
                signInfo.datas.add(orderBean);
            }
        }

        Message msg3 = handler.obtainMessage(what, error, 1, msg2);
        handler.sendMessage(msg3);
    }
}
