/*
 * Builds the data for an order confirmation screen on a background thread and writes it into the
 * shared MallAddOrderInfo before notifying the caller's Handler. run picks one of two requests.
 * loadOrder handles a single product and is used when products_json is empty; otherwise
 * loadCarOrder sends the cart's JSON. Both sign the request with the AppState credentials and pass
 * the response to parseAddOrder. parseAddOrder fills in fees, invoice fields, goods and the
 * delivery address, then posts a message with the server's error code in arg1 and its text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallAddOrderInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallAddOrderProductBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The orderInfo passed in is written from this worker thread, so the caller should read it only
 * after handling the message with code what.
 */
public class AddOrderLoader extends Thread{
    Handler handler;
    int what;
    MallAddOrderInfo orderInfo;
    public AddOrderLoader(MallAddOrderInfo orderInfo, Handler handler, int what){
        super();
        this.orderInfo = orderInfo;
        this.handler = handler;
        this.what = what;
    }

    public void parseAddOrder(JSONObject json){
        // The message starts with arg1 = 1, arg2 = 1 and no obj; a null response sends these
        // defaults, so a nonzero arg1 means failure.
        Message msg = handler.obtainMessage(what, 1, 1);
        if(json != null){
            // error falls back to 1 when missing, so only an explicit 0 from the server counts as
            // success.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            orderInfo.is_invoice = JsonBeanUtil.getIntOrDefault(json, "is_invoice", 0);
            orderInfo.invoice_json = JsonBeanUtil.getString(json, "invoice_json");
            orderInfo.invoice_category = JsonBeanUtil.getString(json, "invoice_category");
            // The invoice text and selection are cleared on every load, so a choice from an
            // earlier order does not carry over.
            orderInfo.invoice_str = "";
            orderInfo.invoice_sel = "";

            // Fees are stored as the strings the server sends. Keys and setters do not match by
            // name: bean_discount goes to bean price and pay_fee goes to pay total, and only
            // total_bean is read as an int.
            orderInfo.setPost_fee(JsonBeanUtil.getString(json, "post_fee"));
            orderInfo.setLogistics_freight(JsonBeanUtil.getString(json, "logistics_freight"));
            orderInfo.setBean_price(JsonBeanUtil.getString(json, "bean_discount"));
            orderInfo.setPay_total(JsonBeanUtil.getString(json, "pay_fee"));
            orderInfo.setInsurance_fee(JsonBeanUtil.getString(json, "insurance_fee"));
            orderInfo.setTotal_fee(JsonBeanUtil.getString(json, "total_fee"));
            orderInfo.setPay_beans(JsonBeanUtil.getInt(json, "total_bean"));
            orderInfo.show_post = JsonBeanUtil.getString(json, "show_post");
            orderInfo.show_total = JsonBeanUtil.getString(json, "show_total");

            // Goods are appended to the existing list rather than replacing it, so loading twice
            // into the same orderInfo adds the goods a second time.
            JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");

            for (int i = 0; i < array.length(); i++) {
                JSONObject goodsJson = JsonBeanUtil.getJsonObjectAt(array, i);
                MallAddOrderProductBean goodsBean = new MallAddOrderProductBean();
                JsonBeanUtil.populateFromJsonObject(goodsJson, goodsBean);
                orderInfo.getGoods().add(goodsBean);
            }
            orderInfo.setSet_address(JsonBeanUtil.getInt(json, "set_address"));
            JSONObject addressJson = JsonBeanUtil.getJsonObject(json, "address");
            // The address is built only when set_address is 1 and the address object has a
            // non-null id; in any other case address_info keeps its previous value.
            if (orderInfo.getSet_address() == 1 && !addressJson.isNull("id")) {
                MallAddressInfo addressInfo = new MallAddressInfo();
                addressInfo.setAddr_id(JsonBeanUtil.getString(addressJson, "id"));
                addressInfo.setConsignee(JsonBeanUtil.getString(addressJson, "consignee"));
                // A missing region_id becomes the four-part pipe-separated default "0|0|0|0"
                // instead of null.
                addressInfo.setRegion_id(JsonBeanUtil.getStringOrDefault(addressJson, "region_id", "0|0|0|0"));
                addressInfo.setRegion_name(JsonBeanUtil.getString(addressJson, "region_name"));
                addressInfo.setAddress(JsonBeanUtil.getString(addressJson, "address"));
                addressInfo.setAddress_xx(JsonBeanUtil.getString(addressJson, "address_xx"));
                addressInfo.setPhone_mob(JsonBeanUtil.getString(addressJson, "phone_mob"));
                // The server's addr_level key is stored through setTolerant.
                addressInfo.setTolerant(JsonBeanUtil.getString(addressJson, "addr_level"));
                orderInfo.setAddress_info(addressInfo);
            }
        }
        // This runs whether or not json was null, so the handler hears back even when the request
        // fails.
        handler.sendMessage(msg);
    }

    //购物车加载订单
    public void loadCarOrder(String products_json){
        // The cart selection goes as car_json to get_car_add_order_info; requestJson blocks this
        // thread until it returns a response or null.
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("car_json", products_json);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_car_add_order_info"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        parseAddOrder(json);
    }

    /**
     * Each argument is sent as a string parameter to get_add_order_info without checks, so the
     * caller must have set the orderInfo fields that run reads.
     */
    public void loadOrder(String product_id, String count, String order_source, String purpose, String project_id, String buy_level){
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("product_id", product_id);
        requestParams.putString("project_id", project_id);
        requestParams.putString("count", count);
        requestParams.putString("order_source", order_source);
        requestParams.putString("purpose", purpose);
        requestParams.putString("buy_level", buy_level);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("get_add_order_info"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        parseAddOrder(json);
    }

    @Override
    public void run() {
        // An empty products_json selects the single-product request. products_json must not be
        // null, or equals throws a NullPointerException before any request is made.
        if(orderInfo.products_json.equals("")){
            loadOrder(orderInfo.product_id, orderInfo.count, orderInfo.order_source, orderInfo.purpose, orderInfo.project_id, orderInfo.buy_level);
        }else{
            loadCarOrder(orderInfo.products_json);
        }
    }
}
