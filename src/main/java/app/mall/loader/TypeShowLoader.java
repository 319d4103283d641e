/*
 * Loads one page of products for a mall category on a background thread into the shared
 * MallTypeShow. run sends type_code, paging, get_option and only the filters that have a selection
 * to mall_search. When error is 0, it rebuilds the filter options on the first load and appends
 * the page's MallBeans to datas. The Handler gets a message carrying the error code in arg1 and
 * the server text in obj.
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
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载商城分类商品信息
 */
public class TypeShowLoader extends Thread {
    private Handler handler;
    int what;
    MallTypeShow typeShow;

    /**
     * 加载所有商品信息的构造函数
     * @param typeShow 商城扩展信息，加载前请先填充查询参数
     * @param handler 回调Handler
     * @param what 返回消息类型
     */
    public TypeShowLoader(MallTypeShow typeShow, Handler handler, int what) {
        super();
        this.handler = handler;
        this.what = what;
        this.typeShow = typeShow;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        // get_option is 1 only while filter is empty, so the options are fetched once and later
        // pages reuse them.
        int get_option = typeShow.filter.size() == 0 ? 1 : 0;
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("type_code", typeShow.code);
        requestParams.putInt("page", typeShow.page);
        requestParams.putInt("per_page", typeShow.per_page);
        requestParams.putInt("get_option", get_option);
        for(FilterOptionInfo filter_option:typeShow.filter){
            String sel_id = filter_option.sel_id;
            // Filters with a null sel_id are left out of the request, so only chosen options
            // narrow the search.
            if(sel_id != null){
                requestParams.putString(filter_option.param_key, sel_id);
            }
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_search"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // total comes from total_count on any response, even when error is nonzero.
            typeShow.total = JsonBeanUtil.getInt(json, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int count = array.length();
                if(get_option == 1){
                    // setFilter reads the options from the whole response before the rows are
                    // added.
                    typeShow.setFilter(json, null);
                }
                for (int i = 0; i < count; i++) {
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallBean bean = new MallBean();
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    // Beans are appended to datas, so the caller must clear it before searching
                    // again from the first page.
                    typeShow.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
