/*
 * Checks the server for a newer app build and keeps the result in static fields shared across the
 * app. startCheck runs one check thread. run calls requestVersion, which fills the version, URL,
 * size, checksum and file name fields, and then notifies the handler according to type.
 * showUpdateDialog reads those fields to decide whether to prompt and records a deferred version
 * under the apk_update tag, and deleteOldApk uses fileName and fileSize to discard a stale
 * download. showUpdateDialog returns null until a successful check has set newVersionName.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.update.UpdateService;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.HttpPoster;
import app.text.FormatUtils;
import app.text.RequestParams;
import app.text.SecureRequestParams;

import java.io.File;

import org.json.JSONObject;

/**
 * 获取服务器的版本、更新信息线程
 * 获取服务器的版本、更新信息，标注为静态变量便于统一管理
 *
 */
public class UpdateCheckThread extends Thread {

    // 已启动的检测线程
    public static UpdateCheckThread instance;
    // 服务器的apk版本　
    public static int newVersionCode = -1;
    // 检测结果 2有新版本 1已是最新版本
    public static int updateType = 0;
    // 新版本下载地址　
    public static String downloadUrl = "";
    // 新版本文件大小
    public static String fileSize = "";
    // 新版本文件md5值
    public static String fileMd5 = "";
    // 新版本文件名，用于保存新版本文件
    public static String fileName = "";
    // 新版本版本名
    public static String newVersionName = "";
    // 不提示更新的推送渠道列表，以逗号分隔
    public static String dismissedVersions = "";
    // 是否正在更新
    public static boolean updating = false;

    // 提示新版本的对话框
    private static Dialog updateDialog;

    // 主线程的Handler
    private Handler handler;
    // 检测方式，为1时无论是否有新版本都通知handler
    private int type;
    //apk的大小
    public int apkSize = 0;

    /**
     * With type 1 the caller always gets message 0 after the check. Any other type hears only of a
     * newer version, through message 21, and only when the handler is non-null.
     */
    public UpdateCheckThread(Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    /**
     * 开始检测新版本
     *
     */
    public static void startCheck(Handler handler, int type) {
        // Only the first call starts a thread; while instance is non-null, later calls are ignored
        // along with their handler and type.
        if (instance == null) {
            // 开启线程进行服务器验证
            instance = new UpdateCheckThread(handler, type);
            instance.start();
        }
    }


    /**
     * 返回是否正在更新
     */
    public static Boolean getUpdating() {
        return updating;
    }

    /**
     * 判断当前push是否在dismissedVersions当中
     *
     * @return 是华为发布版且当前push在dismissedVersions中时返回 true，否则 false
     */
    public static boolean isPushExcluded() {
        // Matches whole comma-separated tokens, because requestVersion wraps the list in commas.
        // For example, dnot_update "a,b" becomes ",a,b,", so push "b" matches through ",b," but
        // push "ab" does not. Before any check the list is empty and nothing matches.
        if (QmddApplication.hwrelease) {
            if (dismissedVersions.contains("," + QmddApplication.push + ","))
                return true;
        }
        return false;
    }

    /**
     * 检查本地的apk文件的大小
     * 如果本地文件大小大于或等于服务器文件大小则删除
     *
     */
    public static void deleteOldApk() {
        // 获取文件大小并与服务器apk文件进行比较
        File file = new File(StoragePaths.buildFilePath("download/", fileName));
        // 如果文件大小大于或等于服务器文件大小则删除旧的安装包
        if (file.length() >= FormatUtils.parseLong(fileSize)) {
            // File.length() is 0 when the file is absent. For example, with fileSize "4800000", a
            // 5,000,000-byte local file is deleted and a 3,000,000-byte one is kept.
            file.delete();
        }
    }

    /**
     * 展示更新对话框
     */
    public static Dialog showUpdateDialog(final Activity activity, final Handler handler, final int what, boolean isActive) {

        // The checks run in this order: an excluded push or no newer build returns null; a dialog
        // already showing is returned as it is; an update in progress, or an empty version name
        // because no check has succeeded yet, returns null.
        if (isPushExcluded() || newVersionCode <= QmddApplication.verId)
            return null;
        if (updateDialog != null && updateDialog.isShowing())
            return updateDialog;
        if (updating || newVersionName.length() == 0)
            return null;
        // 检查用户是否已推迟该版本
        if (isActive) {
            // This applies only when isActive is true. A version the user deferred with Later or
            // Back is stored under apk_update and suppresses the prompt while it equals
            // newVersionName; a new version name prompts again.
            String myVersion = ChatDao.loadJsonBaseByTag(activity, 0, "apk_update", "apk_update");
            if (myVersion.equals(newVersionName))
                return null;
        }
        // 否则 进行提示
        updateDialog = DialogUtil.showNormalDialog(activity, activity.getString(R.string.software_update),
                activity.getString(R.string.found_new_version_recommend_update, QmddApplication.verName, newVersionName),
                activity.getString(R.string.update_rightnow),
                activity.getString(R.string.update_later),
                // 立即更新 更新方法
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Once this is true, showUpdateDialog returns null and getUpdating
                                // reports true.
                                updating = true;
                                // 开启更新服务
                                Intent intent = new Intent(activity, UpdateService.class);
                                activity.startService(intent);
                            }
                        }).start();

                    }
                },
                // 稍后更新
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        // 记录用户推迟的版本
                        String tag = "apk_update";
                        // Storing the name makes later isActive calls skip this version; the
                        // handler then gets what so the caller can continue.
                        ChatDao.saveJsonData(0, tag, tag, newVersionName);
                        if (handler != null)
                            handler.sendMessage(handler.obtainMessage(what));
                    }
                });

        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so the same name may be saved twice.
                // Returning false leaves Back to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    String tag = "apk_update";
                    ChatDao.saveJsonData(0, tag, tag, newVersionName);
                }
                return false;
            }
        });
        return updateDialog;
    }

    private boolean requestVersion() {
        boolean vc = false;
        RequestParams params = new SecureRequestParams();
        params.putString("action", "qmdd_vesion");
        params.putString("home", "1");
        params.putString("device_type", "5");
        // If the result cannot be parsed, the URL config is fetched again and the same request is
        // retried once.
        JSONObject json = JsonBeanUtil.parseJsonObject(HttpPoster.postParams(ApiUrls.getPublicInfoUrl(), params.getEncodedParams(), 2));
        if (json == null) {
            // 有可能url变更,重新获取url再获取一次
            GetUrlThread.fetchUrlConfig(DateTimeUtils.getCurrentContext(), false);
            json = JsonBeanUtil.parseJsonObject(HttpPoster.postParams(ApiUrls.getPublicInfoUrl(), params.getEncodedParams(), 2));
        }

        if (json != null) {
            int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JSONObject appDatas = JsonBeanUtil.getJsonObject(json, "app_datas");
            JSONObject version = JsonBeanUtil.getJsonObject(appDatas, "version");
            // This is set from any parsed response, even one with a nonzero error, and wrapped in
            // commas for isPushExcluded.
            dismissedVersions = "," + JsonBeanUtil.getString(json, "dnot_update") + ",";

            if (error == 0) {
                fileName = JsonBeanUtil.getString(version, "name");
                downloadUrl = JsonBeanUtil.getString(version, "url");
                // The file name is appended to the url value, so "dl/" and "x.apk" give
                // "dl/x.apk".
                downloadUrl += fileName;
                fileSize = JsonBeanUtil.getString(version, "file_size");
                fileMd5 = JsonBeanUtil.getString(version, "file_md5");

                newVersionCode = JsonBeanUtil.getInt(version, "version_code");
                newVersionName = JsonBeanUtil.getString(version, "version");
                apkSize = JsonBeanUtil.getInt(version, "apkSize");
                AppState.logEvent("getServerVerCode", "newSize=" + apkSize + " url+" + newVersionCode);
                vc = true;
            }
        }

        // 服务器获取失败
        if (!vc) {
            // -1 marks a failed check. run only notifies type 1, and newVersionCode stays at -1 until
            // the next success.
            newVersionCode = -1;
            apkSize = -1;
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        // For type 1 only, updateType becomes 2 for a newer server code and 1 otherwise. On
        // failure updateType keeps its previous value, but type 1 still gets message 0.
        if (requestVersion()) {
            int myVersionCode = QmddApplication.verId;
            // 如果服务器apk版本比当前版本大 则提示需要升级
            if (newVersionCode > myVersionCode) {
                if (type == 1) {
                    updateType = 2;
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    // 判断该用户是否需要弹出对话框
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = 21;
                        handler.sendMessage(message);
                    }
                }
                // 如果服务器检测到自己已经是最新版本
            } else {
                // A server code equal to or below the local one counts as latest for type 1.
                if (type == 1) {
                    updateType = 1;
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        } else if (type == 1) {
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
        }
    }

}
