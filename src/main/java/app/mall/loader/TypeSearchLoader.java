/*
 * Runs a paged product search within one category on a background thread, writing into the shared
 * MallTypeShowInfo. run sends type_code, paging, get_option, each filter's selection and the
 * optional type_bean selection to mall_search. When error is 0, it rebuilds the filters if options
 * were requested and appends the page's MallBeans to datas. The Handler gets a message with the
 * error code in arg1 and the server message in obj.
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
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShowInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类查询加载
 */
public class TypeSearchLoader extends Thread {
    private Handler handler;
    int what;
    MallTypeShowInfo typeShowInfo;

    public TypeSearchLoader(MallTypeShowInfo typeShowInfo, Handler handler, int what) {
        super();
        this.handler = handler;
        this.what = what;
        this.typeShowInfo = typeShowInfo;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        // Options are requested only while filter is empty. The load that gets them calls
        // setFilter, and later loads send 0 once filter has entries.
        int get_option = typeShowInfo.filter.size() == 0 ? 1 : 0;
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("type_code", typeShowInfo.code);
        requestParams.putInt("page", typeShowInfo.page);
        requestParams.putInt("per_page", typeShowInfo.per_page);
        requestParams.putInt("get_option", get_option);
        for (FilterOptionInfo filter_option : typeShowInfo.filter) {
            // Every filter is sent, including ones whose sel_id is null.
            requestParams.putString(filter_option.param_key, filter_option.sel_id);
        }
        if (typeShowInfo.type_bean != null) {
            // When type_bean is set, it adds one more parameter named by its own param_key.
            requestParams.putString(typeShowInfo.type_bean.param_key, typeShowInfo.type_bean.sel_id);
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_search"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // total is stored on any response, even when error is nonzero.
            typeShowInfo.total = JsonBeanUtil.getInt(json, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int count = array.length();
                if (get_option == 1) {
                    typeShowInfo.setFilter(json, null);
                }
                for (int i = 0; i < count; i++) {
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallBean bean = new MallBean();
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    // Results are appended, so later pages extend datas; a new search needs datas
                    // cleared first.
                    typeShowInfo.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
