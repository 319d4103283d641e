/*
 * Loads the two-level mall category tree on a background thread into the shared MallTypeInfo. run
 * sends only the login credentials to mall_type. When error is 0, it builds one MallTypeBean per
 * top category with its sub-categories as SimpleBeans, and selects the first category if none was
 * selected yet. The Handler gets a message with the error code in arg1 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类查询任务
 */
public class TypeListLoader extends Thread {
    public Handler handler;
    int what;
    MallTypeInfo typeInfo;

    /**
     * 构造函数
     * @param info 查询结果保存信息类
     * @param handler 回调Handler
     * @param what 返回的消息类型
     */
    public TypeListLoader(MallTypeInfo info, Handler handler, int what){
        super();
        this.typeInfo = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run(){
        // obj starts as the localized no-data text, so a null response still carries a displayable
        // message while arg1 stays 1.
        Message msg = handler.obtainMessage(what, 1, 1, QmddApplication.context.getString(R.string.no_datas));
        SecureRequestParams requestParams = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_type"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // datas is read before the error check, but it is used only when error is 0.
            JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
            if(msg.arg1 == 0){
                int count = array.length();
                for(int i=0;i<count;i++){
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallTypeInfo.MallTypeBean bean = new MallTypeInfo.MallTypeBean();
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    // Each top category's own datas array holds its sub-categories.
                    JSONArray sub_array = JsonBeanUtil.getJsonArray(json_obj, "datas");
                    int sub_count = sub_array.length();
                    for(int j=0;j<sub_count;j++){
                        JSONObject sub_json = JsonBeanUtil.getJsonObjectAt(sub_array, j);
                        SimpleBean sub_bean = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(sub_json, sub_bean);
                        // id is overwritten from code after the general copy. For example, a
                        // sub-category with code "A1" gets id "A1" whatever id the JSON held.
                        sub_bean.id = JsonBeanUtil.getString(sub_json, "code");
                        bean.datas.add(sub_bean);
                    }
                    // Only the first category in a response becomes sel_bean, and only if none was
                    // set; an existing selection is kept even if the new list lacks it.
                    if(typeInfo.sel_bean == null){
                         typeInfo.sel_bean = bean;
                    }
                    // Categories are appended, so loading twice into one typeInfo lists them
                    // twice.
                    typeInfo.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}
