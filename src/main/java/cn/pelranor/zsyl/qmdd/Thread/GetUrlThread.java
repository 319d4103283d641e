/*
 * Fetches the server URL configuration and applies it to the networking and image-loading helpers.
 * fetchUrlConfig() tries endpoint levels in order. It keeps a base64 copy of the last config in
 * the local store to tell whether it changed. A static running flag makes overlapping calls return
 * false at once. run() does one fetch, and only in the main process.
 */
package cn.pelranor.zsyl.qmdd.Thread;

import android.content.Context;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.imageload.ImageRequest2;
import app.text.HttpConnections;
import app.text.HttpPoster;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.UrlConfig;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import org.json.JSONObject;

public class GetUrlThread extends Thread {
    private static boolean running;
    Context context;

    public GetUrlThread(Context context) {
        this.context = context;
    }

    public static boolean fetchUrlConfig(Context context, boolean refresh) {
        boolean changed;
        JSONObject parseJsonObject;
        if (running) {
            return false;
        }
        running = true;
        String string = context.getString(R.string.url_port);
        int i = 0;
        boolean result = true;
        while (true) {
            // Levels 0 to 5 are tried in turn, and the first response that parses with error 0
            // wins. If level 0 fails and level 1 succeeds, the loop stops at 1.
            if (i < 6) {
                SecureRequestParams secureRequestParams = new SecureRequestParams();
                secureRequestParams.put("c", "io");
                secureRequestParams.put("a", "io_public");
                secureRequestParams.put("action", "get_url_config");
                secureRequestParams.put("url_port", string);
                String httpGet = HttpConnections.httpGet(ApiUrls.appendParams(ApiUrls.getConfigByLevel(context, i), secureRequestParams));
                // A missing error key defaults to 1, so it counts as failure.
                if (!((parseJsonObject = JsonBeanUtil.parseJsonObject(httpGet)) == null || JsonBeanUtil.getIntOrDefault(parseJsonObject, "error", 1) != 0)) {
                    UrlConfig urlConfig = new UrlConfig();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(parseJsonObject, "url_config"), urlConfig);
                    urlConfig.ip_url = JsonBeanUtil.getJsonArray(parseJsonObject, "ip_url").toString();
                    String decodeBase64 = TextHelper.decodeBase64(ChatDao.loadJsonBaseByTag(context, 0, "", "get_url_config"));
                    String jsonString = JsonBeanUtil.toJsonString(urlConfig);
                    // Compared as JSON text against the decoded cached copy. Only a difference
                    // rewrites the cache and marks the result as changed.
                    if (!jsonString.equals(decodeBase64)) {
                        ChatDao.saveJsonData(0, "", "get_url_config", TextHelper.encodeBase64Bytes(jsonString.getBytes()));
                        changed = true;
                    } else {
                        changed = false;
                    }
                    // Applied even when unchanged, so each successful fetch sets the live config
                    // and endpoints.
                    ApiUrls.config = urlConfig;
                    HttpPoster.setEndpoint(urlConfig.gw_url);
                    ImageRequest2.setBaseUrl(urlConfig.file_path_url);
                    ImageRequest2.setUserAgent(urlConfig.file_url + QmddApplication.context.getString(R.string.java_compress_img_http));
                    ApiUrls.loadMenu(urlConfig.ip_url);
                    // Returns true only for a new config. It returns false for an unchanged one,
                    // for all six levels failing, or for a call made while another is running.
                    result = changed;
                    break;
                }
                i++;
            } else {
                result = false;
                break;
            }
        }
        running = false;
        return result;
    }

    public void run() {
        if (QmddApplication.isMainProcess) {
            fetchUrlConfig(this.context, false);
        }
    }
}
