/*
 * Loads poster templates for one item on a background thread, fills the shared DrawInfoBean, and
 * then sends a Handler message. run posts the ids from info.map to Get_poster_modle. On success it
 * stores the title, notice and info map, resolves relative resource paths against url_path,
 * fetches a short link when share_ewm is missing, copies fonts into a local cache, and appends one
 * DrawModle for each template that has elements.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.DrawInfoBean;
import cn.pelranor.zsyl.qmdd.common.bean.DrawModle;
import cn.pelranor.zsyl.qmdd.common.bean.DrawModleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FileCopyUtil;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取海报模板（DrawInfoBean）的异步任务。
 */
public class PosterLoader extends Thread {
    DrawInfoBean info;
    Handler handler;
    int what;

    public PosterLoader(DrawInfoBean info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // obtainMessage(what, obj) leaves arg1 at 0 and sets obj to 1. arg1 is replaced with the
        // server's error code, or 1 if error is absent, only when a JSON response arrives.
        Message msg = handler.obtainMessage(what, Integer.valueOf(1));
        SecureRequestParams req = new SecureRequestParams();
        req.putString("type_id", info.map.get("type_id"));
        req.putString("id", info.map.get("id"));
        // live_program_id and series_id are sent only when info.map holds them.
        if (info.map.containsKey("live_program_id"))
            req.putString("live_program_id", info.map.get("live_program_id"));
        if (info.map.containsKey("series_id"))
            req.putString("series_id", info.map.get("series_id"));

        String url = ApiUrls.getCommonUrl("Get_poster_modle");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (msg.arg1 == 0) {
                // Templates are appended to info.data and never cleared, so reusing the bean adds
                // to earlier results.
                if (info.data == null)
                    info.data = new ArrayList();
                info.title = JsonBeanUtil.getString(json, "title");
                info.notice = JsonBeanUtil.getString(json, "notice");
                // 资源相对路径以这个做前缀
                String url_path = JsonBeanUtil.getString(json, "url_path");
                JSONObject info_datas = JsonBeanUtil.getJsonObject(json, "info_datas");
                info.info_map = JsonBeanUtil.jsonObjectToMap(info_datas);
                // 没有 share_ewm 时请求短链接代替
                boolean bForest = FormatUtils.nullToEmpty(info.info_map.get("share_ewm")).isEmpty();
                // The short-link request goes out without credentials or retry. If it fails or
                // lacks shortUrl, the original linkurl is stored as share_ewm.
                if (bForest) {
                    SecureRequestParams share = new SecureRequestParams();
                    share.putString("original_url", info.map.get("linkurl"));
                    JSONObject shareJson = ApiRequester.requestJsonNoRetry(ApiUrls.config.share_short_url, share);
                    info.info_map.put("share_ewm", shareJson != null ? JsonBeanUtil.getStringOrDefault(shareJson, "shortUrl", info.map.get("linkurl")) : info.map.get("linkurl"));
                }
                //获取布局模板
                JSONArray list = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0, size = list.length(); i < size; i++) {
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(list, i);
                    JSONArray data = JsonBeanUtil.getJsonArray(obj, "data");
                    if (data.length() == 0)
                        continue;

                    DrawModle item = new DrawModle();
                    JsonBeanUtil.populateFromJsonObject(obj, item);

                    if (!item.poster_img.isEmpty())
                        item.poster_img = url_path + item.poster_img;

                    // Every DrawModle shares this same info_map object, so the type-6 path
                    // rewrites below are visible through all of them.
                    item.info_map = info.info_map;
                    for (int j = 0, count = data.length(); j < count; j++) {
                        JSONObject model = JsonBeanUtil.getJsonObjectAt(data, j);
                        DrawModleBean bean = new DrawModleBean();
                        JsonBeanUtil.populateFromJsonObject(model, bean);

                        if (bean.type == 3) { // 拼接图片地址
                            // This is a case-insensitive search for http anywhere in the string,
                            // not a prefix check. For example, with url_path P, content img/a.png
                            // becomes P + img/a.png, while any value containing http is left
                            // unchanged.
                            if( bean.content.toLowerCase().indexOf("http") == -1)
                                bean.content = url_path + bean.content;
                        }
                        else if (bean.type == 6 && info.info_map.containsKey(bean.content_type)) {
                            String path = info.info_map.get(bean.content_type);//取得对应的图片路径
                            // The joined path is written back into the shared map, so later
                            // elements with the same content_type read the joined value.
                            if(path.toLowerCase().indexOf("http") == -1) {
                                path = url_path + path;
                                info.info_map.put(bean.content_type,path);//保存拼接后的地址
                            }
                        }

                        if (FormatUtils.nullToEmpty(bean.txt_typeface_path).length() > 0) {//字体路径不为空时保存字体文件到本地
                            // Font paths are prefixed with url_path unconditionally and then
                            // copied into the ttf cache under a name built from that URL. The bean
                            // keeps the local path, or an empty string if the copy fails.
                            bean.txt_typeface_path = url_path + bean.txt_typeface_path;
                            String path = StoragePaths.getFilesSubPath("qmdd_Cache/ttf/") + MediaFileUtils.buildFileName(bean.txt_typeface_path);
                            if (FileCopyUtil.copyFile(bean.txt_typeface_path, path))//拷贝成功
                                bean.txt_typeface_path = path;
                            else
                                bean.txt_typeface_path = "";
                        }
                        item.data.add(bean);
                    }
                    info.data.add(item);
                }
            }
        }
        // Sent on every path, whatever happened above.
        handler.sendMessage(msg);
    }
}
