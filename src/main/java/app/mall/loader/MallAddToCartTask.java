/*
 * Adds the selected product variant to the shopping cart on a worker thread. run() looks up the
 * price entry for the product's buy type, checks login, that entry and the stock, computes the
 * line total, and posts everything to "add_product_to_shopping_car". The caller's Handler gets one
 * message: arg1 is -1 for a local rejection or no response, and otherwise the server error code.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallCartActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class MallAddToCartTask extends Thread {
    MallProductInfo product;
    Handler handler;
    int what;

    public MallAddToCartTask(MallProductInfo product, Handler handler, int what) {
        this.product = product;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // Prepared as a failure (arg1 -1, arg2 0), so each early return only has to send it.
        Message msg = handler.obtainMessage(what, -1, 0, QmddApplication.context.getString(R.string.club_mall_goods_intocart_fail));
        if(handler == null || AppState.userId <= 0 || product.sel_bean.buy_price.get(product.buy_type) == null){
            handler.sendMessage(msg);
            return;
        }

        MallBuyPrice price = product.sel_bean.buy_price.get(product.buy_type);
        int total = product.sel_bean.buy_count;
        // Rejects a quantity of zero or less, and any quantity above the listed inventory, such as
        // 5 wanted with 3 in stock.
        if(total <= 0 || price.getInventory() < total){
            handler.sendMessage(msg);
            return;
        }

        // Line total is unit price times quantity, for example "12.50" × 3 = 37.5. The raw double
        // is sent as ship_amount and a formatted string of it as total_sales.
        double money = FormatUtils.parseDouble(price.getPrice()) * total;
        String totalFee = FormatUtils.formatDecimalString("" + money);

        SecureRequestParams param = new SecureRequestParams();
        param.putString("car_id", product.cart_id);
        param.putInt("from_gfid", product.from_gfid);
        param.putString("product_id", product.sel_bean.id);
        // Buy type 1 sends project id 0; every other type sends the member project id from
        // projectBean.
        param.putInt("project_id", product.buy_type == 1 ? 0 : product.projectBean.member_project_id);
        param.putInt("count", product.sel_bean.buy_count);
        param.putString("price", price.getPrice());
        param.putString("beans", price.getBean());
        param.putString("order_source", "-1");
        param.putInt("purpose", product.buy_type);
        param.putString("buy_level", price.getLevel_id());
        param.putDouble("ship_amount", money);
        param.putString("sale_post", "0.00");
        param.putString("total_sales", totalFee);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("add_product_to_shopping_car"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(jsonobj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonobj, "msg");
            if(msg.arg1 == 0){
                // These static flags are set, and the server's count is returned in arg2, only
                // when the server accepts the item.
                MallCartActivity.resumeRefresh = true;
                AppState.flagV = true;
                msg.arg2 = JsonBeanUtil.getIntOrDefault(jsonobj, "count", 0);
            }
        }

        handler.sendMessage(msg);
    }
}
