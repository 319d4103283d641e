/*
 * Saves a mall shipping address on a worker thread. run() copies the address fields into signed
 * request parameters, posts them to the mall "add_address" endpoint and sends one message to the
 * caller's Handler. A positive address id turns the request into an update of that record. With
 * the editing flag set, the addr_level value is sent inverted, and after a successful save the
 * local object is inverted as well, so it matches what was sent.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class MallAddAddressTask extends Thread {
    MallAddressInfo address;
    boolean editing;
    Handler handler;
    int what;

    /**
     * Builds a task that sends the address's level value unchanged.
     */
    public MallAddAddressTask(MallAddressInfo address, Handler handler, int what) {
        editing = false;
        this.address = address;
        this.handler = handler;
        this.what = what;
    }

    public MallAddAddressTask(MallAddressInfo address, boolean editing, Handler handler, int what) {
        this.address = address;
        this.editing = editing;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // Prepared as a failure: arg1 stays 1 if the request returns no JSON, and arg2 is always
        // 1.
        Message msg = handler.obtainMessage(what, 1, 1);

        SecureRequestParams param = new SecureRequestParams();
        param.putString("consignee", address.getConsignee());
        param.putString("region_id", address.getRegion_id());
        param.putString("region_name", address.getRegion_name());
        param.putString("address", address.getAddress());
        param.putString("address_xx", address.getAddress_xx());
        param.putString("phone_mob", address.getPhone_mob());
        // The current level is sent as is; it is replaced below only for an existing address in
        // editing mode.
        param.putString("addr_level", address.getTolerant());
        // Only ids that parse to a number above zero are sent as "id"; any other id, including
        // null, sends no id parameter.
        if(address.getAddr_id() != null && FormatUtils.parseInt(address.getAddr_id()) > 0) {
            param.putString("id", address.getAddr_id());
            // in editing mode the default flag is toggled
            if (editing)
                param.putString("addr_level", FormatUtils.parseInt(address.getTolerant()) == 1 ? "0" : "1");
        }

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("add_address"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(jsonobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonobj, "msg");
            // When the server saves an existing address, the local flag is flipped to match the
            // value that was sent.
            if (editing && msg.arg1 == 0 && address.getAddr_id() != null && FormatUtils.parseInt(address.getAddr_id()) > 0) {
                // Example: a level of "1" was sent as "0", so the local value becomes "0"; any
                // other value becomes "1".
                address.setTolerant(FormatUtils.parseInt(address.getTolerant()) == 1 ? "0" : "1");
            }
        }

        handler.sendMessage(msg);
    }
}
