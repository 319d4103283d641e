/*
 * Loads the signed-in user's mall address list on a background thread and posts one message to the
 * given handler with the given what code. arg1 holds the server's error code, or 1 when there is
 * no response, and arg2 is always 1. obj holds the server message text, or, on success with at
 * least one entry, an ArrayList of MallAddressInfo built from the "datas" array, so the receiver
 * must check which type obj holds.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class AddressListTask extends Thread {
    Handler handler;
    int what;

    public AddressListTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // The message is obtained first with arg1 = 1 so that a null response still reaches the
        // handler as a failure, with obj left null.
        Message obtainMessage = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        JSONObject result = ApiRequester.requestJson(ApiUrls.getMallUrl("get_address_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            // A missing "error" field defaults to 1 and is treated as failure.
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(result, "msg");
            JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");
            // With an empty list, obj keeps the message string rather than an empty list.
            if (obtainMessage.arg1 == 0 && array.length() > 0) {
                ArrayList addresses = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject addressJson = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallAddressInfo mallAddressInfo = new MallAddressInfo();
                    mallAddressInfo.setAddr_id(JsonBeanUtil.getString(addressJson, "id"));
                    mallAddressInfo.setConsignee(JsonBeanUtil.getString(addressJson, "consignee"));
                    mallAddressInfo.setRegion_id(JsonBeanUtil.getStringOrDefault(addressJson, "region_id", "0|0|0|0"));
                    mallAddressInfo.setRegion_name(JsonBeanUtil.getString(addressJson, "region_name"));
                    mallAddressInfo.setAddress(JsonBeanUtil.getString(addressJson, "address"));
                    mallAddressInfo.setAddress_xx(JsonBeanUtil.getString(addressJson, "address_xx"));
                    mallAddressInfo.setPhone_mob(JsonBeanUtil.getString(addressJson, "phone_mob"));
                    // The "addr_level" value is stored through setTolerant.
                    mallAddressInfo.setTolerant(JsonBeanUtil.getString(addressJson, "addr_level"));
                    addresses.add(mallAddressInfo);
                }
                obtainMessage.obj = addresses;
            }
        }
        this.handler.sendMessage(obtainMessage);
    }
}
