/*
 * Runs on its own thread to load the user's sector menu settings into a shared GfMenuInfo and
 * report them to a Handler. run first replays the locally cached response through handleResult.
 * When no cache exists it uses the bundled default_home resource instead. It then requests fresh
 * data and passes that through handleResult too, so the handler can get two messages with the same
 * what code. Both passes write into the same menuInfo, so the network pass replaces what the cache
 * pass built. Only a successful network response is written back to the cache, keyed by user id,
 * cacheType and action.
 */
package app.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.gfhome.bean.GfMenuInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectorListLoader extends Thread {
    GfMenuInfo menuInfo;
    private Handler handler;
    private int what;
    String cacheType = "1";
    String action = "Get_qmdd_sector_list";

    public SectorListLoader(GfMenuInfo menuInfo, Handler handler, int modify_state) {
        this.menuInfo = menuInfo;
        this.handler = handler;
        this.what = modify_state;
    }

    /**
     * Turns one response into menuInfo fields and a handler message. The message's arg1 is the
     * server error code, which is 1 when the field is missing or there is no response, and its obj
     * is the server's msg text. A cached result with a non-zero code is dropped silently, so an
     * empty or unreadable cache raises no error before the network result arrives.
     */
    public void handleResult(JSONObject jsonObject, boolean fromCache) {
        Message msg = handler.obtainMessage(what, 1, 1);
        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            if (msg.arg1 == 0) {
                menuInfo.setting_name = JsonBeanUtil.getString(jsonObject, "setting_name");
                menuInfo.setting_noitfy = JsonBeanUtil.getString(jsonObject, "setting_noitfy");
                menuInfo.edit_notice = JsonBeanUtil.getString(jsonObject, "edit_notice");
                menuInfo.show_notice = JsonBeanUtil.getString(jsonObject, "show_notice");
                menuInfo.up_notice = JsonBeanUtil.getString(jsonObject, "up_notice");
                menuInfo.down_notice = JsonBeanUtil.getString(jsonObject, "down_notice");
                // Skipped for cached data, which already came from this store or from the bundled
                // default.
                if (!fromCache) {
                    ChatDao.saveJsonData(AppState.userId, cacheType, action, jsonObject.toString());
                }
                JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                // An empty list leaves menu_array and show_array as the previous pass left them,
                // so a reply with no sectors does not wipe a menu that is already built.
                if(datas.length() == 0) {
                    handler.sendMessage(msg);
                    return;
                }
                menuInfo.menu_array.clear();
                menuInfo.show_array.clear();
                int length = datas.length();
                for (int i = 0; i < length; i++) {
                    GfMenuBean menu_bean = new GfMenuBean();
                    JSONObject bean_json = JsonBeanUtil.getJsonObjectAt(datas, i);
                    menu_bean.id = JsonBeanUtil.getString(bean_json, "sector_id");
                    menu_bean.name = JsonBeanUtil.getString(bean_json, "sector_name");
                    menu_bean.show_tab = menu_bean.is_show = JsonBeanUtil.getInt(bean_json, "is_show");
                    menu_bean.is_top = JsonBeanUtil.getInt(bean_json, "is_top");
                    // start_pos ends as one past the index of the last sector flagged is_top. With
                    // is_top set at indexes 0 and 2 it becomes 3. If no sector is flagged it keeps
                    // its earlier value.
                    if (menu_bean.is_top == 1) {
                        menuInfo.start_pos = i + 1;
                    }
                    menu_bean.set_top = menu_bean.show_no = JsonBeanUtil.getInt(bean_json, "show_no");

                    menuInfo.menu_array.add(menu_bean);
                    // show_array collects the sectors whose is_show is 0, while menu_array holds
                    // every sector in server order.
                    if (menu_bean.is_show == 0) menuInfo.show_array.add(menu_bean);
                }
            }
        }
        // Network results always notify, even with an error code. Cached results notify only when
        // their code is 0.
        if(!fromCache || msg.arg1 == 0) handler.sendMessage(msg);
    }

    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        // 本地缓存
        String cache_str = ChatDao.loadJsonBaseByTag(context, AppState.userId, cacheType, action);
        // An empty cache string falls back to the default_home resource, decoded from base64, so a
        // first launch still has a menu to show.
        if(cache_str.length() == 0) {
            cache_str = TextHelper.decodeBase64(QmddApplication.context.getString(R.string.default_home));
        }
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(cache_str);
        handleResult(jsonObject, true);

        // 从网络获取
        SecureRequestParams params = new SecureRequestParams();
        String url = ApiUrls.getPublicUrl(action);
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A null network response sends nothing, leaving the cached menu in place.
        if (jsonObject != null) {
            handleResult(jsonObject, false);
        }
    }
}
