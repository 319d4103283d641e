/*
 * Fetches a servant's detail on a worker thread, fills the caller's ServantDetailBean in place,
 * then posts one message to the Handler. Besides copying the fields of the reply's datas, run
 * rebuilds apply_detail as display rows: an optional status row, one row per apply_detail entry,
 * and an optional notice row. The cached apply form version from ChatDao is sent as ver when a
 * cached form exists. arg1 is the reply's error value (1 if it is missing or there is no reply)
 * and obj stays null, so the receiver reads the result from the bean.
 */
package app.dalrizo.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantDetailBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServantDetailThread extends Thread
{
    private ServantDetailBean detail;
    Handler handler;
    int what;

    public ServantDetailThread(ServantDetailBean info, Handler handler, int what)
    {
        this.detail = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run()
    {
        Context context = DateTimeUtils.getCurrentContext();
        String ver = ChatDao.loadJsonBaseByTag(context, 0, "", "Servant_apply_form_ver");
        String form = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "", "Servant_apply_form");
        String servant_id = detail.id;
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", servant_id);
        if (form.length() > 0)
        {
            params.putString("ver", ver);
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Get_servant_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JSONObject data = JsonBeanUtil.getJsonObject(json, "datas");
            if (msg.arg1 == 0 && data != null)
            {
                JsonBeanUtil.populateFromJsonObject(data, this.detail);
                // populateFromJsonObject may set id from the reply, so it is reset to the
                // requested id afterwards.
                detail.id = servant_id;
                JSONObject customer_service_club = JsonBeanUtil.getJsonObject(data, "customer_service_club");
                detail.chat_id = JsonBeanUtil.getString(customer_service_club, "chat_id");
                detail.club_id = JsonBeanUtil.getString(customer_service_club, "club_id");
                detail.club_name = JsonBeanUtil.getString(customer_service_club, "club_name");
                JSONObject control = JsonBeanUtil.getJsonObject(data, "control");
                // control is replaced only when the reply's control object has entries; an empty
                // object keeps the previous map.
                if (control.length() > 0)
                {
                    detail.control = JsonBeanUtil.jsonObjectToMap(control);
                }
                // apply_detail is cleared before it is rebuilt, so repeated loads do not duplicate
                // rows.
                detail.apply_detail.clear();
                // A status row in state 113 holding state_detail leads the list, unless the
                // servant state is 931 or state_detail is empty.
                if( detail.state != 931 ) {
                    if (detail.state_detail.length() > 0) {
                        BaseTypeInforBean baseTypeInforBean = new BaseTypeInforBean();
                        baseTypeInforBean.setState(113);
                        baseTypeInforBean.setType_title(detail.state_detail);
                        detail.apply_detail.add(baseTypeInforBean);
                    }
                }
                JSONArray apply_detail = JsonBeanUtil.getJsonArray(data, "apply_detail");
                for (int i = 0, size = apply_detail.length(); i < size; i++)
                {
                    BaseTypeInforBean item = new BaseTypeInforBean();
                    JSONObject item_data = JsonBeanUtil.getJsonObjectAt(apply_detail, i);
                    // Rows are numbered by their position in the reply, starting at 0.
                    item.setId(i);
                    item.setType_title(JsonBeanUtil.getString(item_data, "type_title"));
                    item.setState(JsonBeanUtil.getInt(item_data, "type_state"));
                    // For type_state 4 the content is passed to setImgs; for every other state it
                    // is kept as the title text.
                    if (item.getState() == 4)
                    {
                        item.setImgs(JsonBeanUtil.getString(item_data, "content"));
                    }
                    else
                    {
                        item.setTitle(JsonBeanUtil.getString(item_data, "content"));
                    }
                    detail.apply_detail.add(item);
                }
                // A notice row in state 114 holding notify ends the list when notify is non-empty.
                if (detail.notify.length() > 0)
                {
                    BaseTypeInforBean noticeData = new BaseTypeInforBean();
                    noticeData.setState(114);
                    noticeData.setType_title(detail.notify);
                    detail.apply_detail.add(noticeData);
                }
            }
        }
        this.handler.sendMessage(msg);
    }

}
