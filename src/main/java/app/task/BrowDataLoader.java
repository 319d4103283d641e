/*
 * Syncs the local browse-content tables with the server, with one load pending at a time. enqueue
 * starts a loader when none is pending and otherwise queues the caller's handler. run calls
 * loadBrowList, which fetches the list, refreshes through loadBrowData each item whose version
 * differs from the stored one, prunes rows whose ids are no longer listed, and reports to the
 * first handler. Afterwards run, under the same class lock that enqueue holds, sends each queued
 * handler its own code and clears pending, so the next enqueue starts a fresh thread.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BrowBean;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 浏览内容加载线程
 *
 */
public class BrowDataLoader extends Thread {

    /**
     * Soft reference to the first caller's handler; if the handler has been reclaimed when the
     * load ends, no result message is sent.
     */
    SoftReference handlerRef;
    /**
     * The pending loader, or null. It is read and written only under the class lock, so a second
     * load never starts while one is pending.
     */
    private static BrowDataLoader pending;
    /**
     * Handlers of callers that arrived while this loader was pending, held softly. whats keeps
     * their message codes at the same index, so both lists must be added to and removed from
     * together.
     */
    ArrayList handlers = new ArrayList();
    ArrayList whats = new ArrayList();
    int messageWhat;

    private BrowDataLoader(Handler handler, int what) {
        this.handlerRef = new SoftReference(handler);
        this.messageWhat = what;
    }

    /**
     * A call while a load is pending does not start a second load. Its handler joins the queue and
     * later gets only an empty message with its own code, not the error or text. A null handler is
     * dropped in that case, but a null handler on the first call still starts the load.
     */
    public static synchronized void enqueue(Handler handler, int messageWhat) {
        if (pending == null) {
            pending = new BrowDataLoader(handler, messageWhat);
            pending.start();
            return;
        }
        if (handler != null) {
            pending.handlers.add(new SoftReference(handler));
            pending.whats.add(messageWhat);
        }
    }

    /**
     * 获取并加载指定的浏览内容的所有数据
     *
     * @param item 要加载的浏览内容
     * @param last 本地保存的版本号
     */
    private void loadBrowData(BrowBean item, String last) {
        // The stored version is sent as ver. Each returned row is stamped with the list's version
        // before the item's own version is replaced by the server's ver.
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", item.brow_id);
        params.putString("ver", last);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMenuUrl("Get_brow_data"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // With no response or a nonzero error, the local rows and version stay as they were, so
        // the next list load sees the mismatch again and retries.
        if (json == null)
            return;
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        JsonBeanUtil.getString(json, "msg");
        if (error != 0)
            return;
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        String newVer = JsonBeanUtil.getString(json, "ver");
        int n = datas.length();
        for (int i = 0; i < n; i++) {
            JSONObject v = JsonBeanUtil.getJsonObjectAt(datas, i);
            BrowDataBean data = new BrowDataBean();
            JsonBeanUtil.populateFromJsonObject(v, data);
            data.brow_id = item.brow_id;
            data.version = item.version;
            BrowDao.saveBrowData(data, 0);
        }
        // Only a non-empty result updates the item: 3 rows give total 3, the version becomes
        // newVer and rows are pruned by it. An empty result keeps the old local version.
        if (datas.length() > 0) {
            item.total = datas.length();
            item.version = newVer;
            BrowDao.saveBrow(item, 0);
            BrowDao.deleteDataByVersion(item.brow_id, item.version);
        }
    }

    /**
     * 从服务器获取浏览内容列表并更新本地库
     */
    public void loadBrowList(SoftReference handlerRef, int messageWhat) {
        SecureRequestParams params = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMenuUrl("Get_brow_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // These defaults are reported when no JSON comes back: error 1 and the timeout text.
        int error = 1;
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        if (json != null) {
            error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
            if (error == 0) {
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                // 更新本地数据
                StringBuffer browIds = new StringBuffer();
                int n = datas.length();
                for (int i = 0; i < n; i++) {
                    JSONObject v = JsonBeanUtil.getJsonObjectAt(datas, i);
                    BrowBean item = new BrowBean();
                    JsonBeanUtil.populateFromJsonObject(v, item);
                    item.brow_id = JsonBeanUtil.getString(v, "id");
                    // 获取本地库中该浏览内容的版本号
                    String last = BrowDao.getBrowVersion(item.brow_id);
                    // browIds joins every listed id with commas for deleteNotIn; for example, ids
                    // 5 then 9 give "5,9".
                    if (browIds.length() > 0)
                        browIds.append(",");
                    browIds.append(item.brow_id);
                    // Data is fetched only for items whose server version differs from the stored
                    // one.
                    if (!item.version.equals(last))
                        loadBrowData(item, last);
                }
                // This runs after the loop and only when error is 0, so stored items whose id is
                // missing from this list are removed.
                BrowDao.deleteNotIn(browIds.toString());
            }
        }
        // The message carries arg1 = error, arg2 = -3 and obj = msg.
        if (handlerRef.get() == null)
            return;

        Message message = ((Handler) handlerRef.get()).obtainMessage(messageWhat, error, -3, msg);
        ((Handler) handlerRef.get()).sendMessage(message);
    }

    @Override
    public void run() {
        Looper.prepare();
        loadBrowList(handlerRef, messageWhat);
        // The lock is taken on the class, the same one enqueue uses, so every handler queued
        // before pending is cleared gets drained. The loop runs from the end so that remove(i)
        // does not shift indices still to visit.
        synchronized (BrowDataLoader.class) {
        if (handlers.size() > 0) {
            for (int i = handlers.size() - 1; i >= 0; i--) {
                if (((SoftReference) handlers.get(i)).get() != null) {
                    Handler handler = (Handler) ((SoftReference) handlers.remove(i)).get();
                    handler.sendEmptyMessage((Integer) whats.remove(i));
                }
            }
        }
        pending = null;
        }
        // The looper is quit before loop() is called, so loop() returns at once and the thread
        // ends.
        Looper.myLooper().quit();
        Looper.loop();
    }

}
