/*
 * Refreshes prices and stock of an already loaded product on a worker thread. run() posts the
 * product id to "Product_detail". When the response succeeds and its "datas" has a non-null
 * "code", it stores cart_num and walks "json_attr". Each entry is matched by id to an existing
 * ProductBean, and each buy type under "buy_datas" updates the matching MallBuyPrice. Unmatched
 * entries and buy types are skipped, so no attributes or prices are added. The caller's Handler
 * gets the error code in arg1 and the text in obj.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallProductDetailTask extends Thread {
    private Handler handler;
    int msgWhat;
    MallProductInfo product;

    public MallProductDetailTask(MallProductInfo product, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.product = product;
    }

    @Override
    public void run() {
        SecureRequestParams param = new SecureRequestParams();
        param.putString("product_id", product.id);
        param.putInt("is_cart", 1);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("Product_detail"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
        String msg = JsonBeanUtil.getString(jsonobj, "msg");
        if(error == 0){
            JSONObject dataObj = JsonBeanUtil.getJsonObject(jsonobj, "datas");
            if(!dataObj.isNull("code")){
                product.cart_num = JsonBeanUtil.getInt(jsonobj, "cart_num");
                JSONArray jsonArr = JsonBeanUtil.getJsonArray(dataObj, "json_attr");
                // maps each attribute id to its position in product.json_attr
                HashMap<String, Integer> idMap = new HashMap<String, Integer>();
                // Example: json_attr ids "a" and "b" give {a=0, b=1}, so a response entry with id
                // "b" updates product.json_attr.get(1).
                if(product.json_attr.size() > 0) {
                    int count = product.json_attr.size();
                    for (int i = 0; i < count; i++) {
                        idMap.put(product.json_attr.get(i).id, i);
                    }
                }

                int count2 = jsonArr.length();
                for(int i=0;i<count2;++i){
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(jsonArr, i);
                    String id = JsonBeanUtil.getString(obj, "id");
                    if(idMap.get(id) == null)
                        continue;

                    MallProductInfo.ProductBean bean = product.json_attr.get(idMap.get(id));
                    JSONObject buyObj = JsonBeanUtil.getJsonObject(obj, "buy_datas");
                    Iterator iterator = buyObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        // buy_datas keys are buy types as strings, parsed to the integer keys of
                        // buy_price; a key with no entry there is ignored.
                        MallBuyPrice price = bean.buy_price.get(FormatUtils.parseInt(key));
                        if (price == null)
                            continue;

                        JSONObject priceObj = JsonBeanUtil.getJsonObject(buyObj, key);
                        // A missing price falls back to "0.00"; the other fields take whatever the
                        // helper returns.
                        price.setPrice(JsonBeanUtil.getStringOrDefault(priceObj, "price", "0.00"));
                        price.setBean(JsonBeanUtil.getString(priceObj, "bean"));
                        price.setInventory(JsonBeanUtil.getInt(priceObj, "count"));
                        price.setLevel_id(JsonBeanUtil.getString(priceObj, "level_id"));
                        price.setProfit(JsonBeanUtil.getString(priceObj, "profit"));
                        price.setShelves_count(JsonBeanUtil.getString(priceObj, "shelves_count"));
                        price.setRe_saled_count(JsonBeanUtil.getString(priceObj, "re_saled_count"));

                        // Buy type "1" also sets the bean's own inventory and price. Every other
                        // type overwrites levevl_price and level_beans, so with several such types
                        // the last one iterated wins.
                        if (key.equals("1")) {
                            bean.inventory = price.getInventory();
                            bean.price = price.getPrice();
                        } else {
                            bean.levevl_price = price.getPrice();
                            bean.level_beans = price.getBean();
                        }
                    }
                }
            }
        }

        handler.sendMessage(handler.obtainMessage(msgWhat, error, 1, msg));
    }
}
