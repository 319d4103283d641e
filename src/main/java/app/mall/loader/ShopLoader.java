/*
 * Loads one page of a shop's mall goods on a background thread into the shared MallShopInfo. run
 * sends club_id, paging, get_option and one parameter per filter to mall_shop. When options are
 * requested, it copies the club object onto shopInfo and rebuilds the filters. When error is 0,
 * this page's MallBeans are appended to datas, and the Handler gets a message with the error code
 * in arg1 and the text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallShopInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城商铺检索加载
 */
public class ShopLoader extends Thread {
    private Handler handler;
    int what;
    MallShopInfo shopInfo;

    /**
     * 加载查询结果信息
     * @param shopInfo 查询参数，查询前请填写好查询参数
     * @param handler 回调Handler
     * @param what 返回消息的类型
     */
    public ShopLoader(MallShopInfo shopInfo, Handler handler, int what) {
        super();
        this.handler = handler;
        this.what = what;
        this.shopInfo = shopInfo;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        // get_option is 1 only while shopInfo.club_type is null. Only then are the club details
        // and the filter options read from the response.
        int get_option = shopInfo.club_type == null?1:0;
        int page = shopInfo.page;
        int per_page = shopInfo.per_page;
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("club_id", shopInfo.club_id);
        requestParams.putInt("page", shopInfo.page);
        requestParams.putInt("per_page", shopInfo.per_page);
        requestParams.putInt("get_option", get_option);
        for(FilterOptionInfo filter_option:shopInfo.filter){
            // Each filter adds one parameter named by its param_key, with its sel_id as the value.
            requestParams.putString(filter_option.param_key, filter_option.sel_id);
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_shop"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if(get_option == 1){
                if(!json.isNull("club")){
                    JSONObject club_json = JsonBeanUtil.getJsonObject(json, "club");
                    // The club object's fields are copied onto shopInfo itself, and only when
                    // options were requested and club is present.
                    JsonBeanUtil.populateFromJsonObject(club_json, shopInfo);
                }
            }
            // total is set on any response, even when error is nonzero.
            shopInfo.total = JsonBeanUtil.getInt(json, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int count = array.length();
                if(get_option == 1){
                    // Filters are rebuilt from the full response before the rows are read, and
                    // only on option-requesting loads.
                    shopInfo.setFilter(json, null);
                }
                for (int i = 0; i < count; i++) {
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallBean bean = new MallBean();
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    // Rows are appended, so datas grows across pages; the caller must clear it
                    // before reloading from the first page.
                    shopInfo.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
