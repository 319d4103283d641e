/*
 * Background thread that asks the payment server to create a WeChat prepay order and reports back
 * to a Handler. run() posts a signed apply_for_pay request and, on success, copies the prepay
 * fields from payinfo.data into a map. On failure it first sends message 37 with a failure string
 * resource, or 36 with the server's message when the error code is 100. In every case it then
 * sends message 52 carrying the map, or null.
 */
package pay;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class WxPayThread extends Thread{
    private Handler handler;
    int beanCount;
    String fee;
    String orderNum;
    String body;

    public WxPayThread(Handler handler, String orderNum, String body, String fee, int beanCount) {
        this.handler = handler;
        this.orderNum = orderNum;
        this.body = body;
        this.fee = fee;
        this.beanCount = beanCount;
    }

    /**
     * Builds a dotted address from WifiInfo's int, lowest byte first; 0x0100A8C0 gives
     * 192.168.0.1. Returns the loopback address when Wi-Fi is off.
     */
    public static String getLocalIp() {
        WifiManager wifiManager = (WifiManager) DateTimeUtils.getCurrentContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return "127.0.0.1";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
                + "." + ((ipAddress >> 24) & 0xFF);
        return ip;
    }

    @Override
    public void run() {
        FormatUtils.parseDouble(fee);
        // The failure message is prepared up front and changed only for error code 100. It is sent
        // only if no result map is built.
        Message msg = handler.obtainMessage();
        msg.what = 37;
        msg.obj = DateTimeUtils.getCurrentContext().getResources().getString(R.string.pay_result_fail_no_wx);
        getLocalIp();

        SecureRequestParams param = new SecureRequestParams();
        param.putString("action", "apply_for_pay");
        param.putString("ordernum", orderNum);
        param.putInt("paytype", 2);
        param.putString("fee", fee);
        param.putInt("bean", beanCount);
        // The key is the MD5 of the order number, the action name and AppState.keySalt joined in
        // that order, so the server must hash the same string.
        param.putString("key", Md5Util.md5(orderNum + "apply_for_pay" + AppState.keySalt));
        // The user_ip field is filled from ServantTypeApi.defaultServantTag, not from getLocalIp.
        param.putString("user_ip", ServantTypeApi.defaultServantTag(DateTimeUtils.getCurrentContext()));

        // 请求微信预付款号
        HashMap<String, String> result = null;
        JSONObject json = ApiRequester.requestJsonNoRetry(ApiUrls.getPayUrl(), param);
        if (json != null) {
            // A missing error field defaults to 1, which counts as a failure.
            int errorCode = JsonBeanUtil.getIntOrDefault(json, "error", 1);  //请求是否成功
            String errorMessage = JsonBeanUtil.getString(json, "msg");  //错误提示
            JSONObject payinfo = JsonBeanUtil.getJsonObject(json, "payinfo");  //微信返回的信息
            JSONObject wecahtinfo = JsonBeanUtil.getJsonObject(payinfo, "data");  //微信返回的信息2
            // Both a nonzero code and a missing data object lead to failure. A null response skips
            // this block and also ends as a failure.
            if (errorCode != 0 || wecahtinfo == null) {
                if(errorCode==100){
                    msg.what = 36;
                    msg.obj = errorMessage;
                }
                result = null;
            } else {
                // 调起微信支付
                result = new HashMap<String, String>();

                String prepayid = JsonBeanUtil.getString(wecahtinfo, "prepayid");
                String sign = JsonBeanUtil.getString(wecahtinfo, "sign");
                String appid = JsonBeanUtil.getString(wecahtinfo, "appid");
                String partnerid = JsonBeanUtil.getString(wecahtinfo, "partnerid");
                String noncestr = JsonBeanUtil.getString(wecahtinfo, "noncestr");
                String timestamp = JsonBeanUtil.getString(wecahtinfo, "timestamp");
                String packagename = JsonBeanUtil.getString(wecahtinfo, "package");

                result.put("appid", appid);
                result.put("partnerid", partnerid);
                result.put("prepayid", prepayid);
                // The sign is upper-cased before it is stored; the other fields are copied as they
                // are.
                result.put("sign", sign.toUpperCase());
                result.put("noncestr", noncestr);
                result.put("timestamp", timestamp);
                result.put("package", packagename);
            }
        }
        // Only the failure path sends the earlier error message, before the 52 message.
        if (result != null) {
        } else {
            handler.sendMessage(msg);
        }
        // Message 52 is always sent last, so its handler must accept a null obj as failure.
        Message msg1 = handler.obtainMessage();
        msg1.what = 52;
        msg1.obj = result;
        handler.sendMessage(msg1);
    }
}
