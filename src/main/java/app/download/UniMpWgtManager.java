/*
 * Tracks which mini-program package version is active and installs downloaded wgt files.
 * getVersion reads the version from the SDK into currentVersion, checkMd5 verifies a file on disk,
 * and applyUpdate either releases a verified package to the run path or parks it in the pending
 * fields. The static fields are shared with UniMpBridge and UniMpWgtUpdater, which read
 * currentVersion to decide whether to wait or download.
 */
package app.download;

import android.util.Log;

import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.IOException;

import app.api.JsonBeanUtil;
import app.ui2.Md5Util;

import org.json.JSONObject;

/**
 * uni-app 小程序资源包管理器，负责版本查询、md5 校验与 wgt 包的应用安装。
 */
public abstract class UniMpWgtManager {
    // 暂未应用的 wgt 版本与 md5
    public static int pendingVersion;
    public static String pendingMd5;
    // 当前生效的 uni-app 版本
    public static int currentVersion;

    /** wgt 存放目录 */
    public static String getWgtDir() {
        return StoragePaths.getFilesSubPath("wgt");

    }

    /** wgt 文件全路径 */
    public static String getWgtPath(int ver) {
        // One file per version in the wgt directory, e.g. version 300 gives <wgt
        // dir>/__UNI__APP_ID_300.wgt.
        return StoragePaths.getFilesSubPath("wgt") + File.separator + "__UNI__APP_ID" + "_" + ver + ".wgt";
    }

    /** 查询当前 uni-app 版本并缓存 */
    public static int getVersion() {
        Log.e("uni_sdk DCUniMPSDK", " getVersion");
        JSONObject info = DCUniMPSDK.getInstance().getAppVersionInfo("__UNI__APP_ID");
        int version = info == null ? 0 : JsonBeanUtil.getInt(info, "code");
        // A missing info or a code of 0 leaves the cached currentVersion unchanged, while the raw
        // value is still returned.
        if (version > 0) {
            currentVersion = version;
        }
        Log.e("uni_sdk DCUniMPSDK", " getVersion= " + version);
        return version;
    }

    /** 校验本地 wgt 文件 md5 是否与预期一致 */
    public static boolean checkMd5(String md5, String file_path) {
        if (!StoragePaths.isFileReady(file_path)) {
            Log.e("DCUniMPSDK.update", " not Exit ");
            return false;
        }
        String fileMd5 = null;
        try {
            fileMd5 = Md5Util.md5File(file_path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("DCUniMPSDK.update", md5+" md5 " + (fileMd5 == null ? "null" : fileMd5));
        // A missing file and a failed hash both give false, so callers treat them like a mismatch.
        return fileMd5 == null ? false : fileMd5.equals(md5);
    }

    /**
     * 将下载并校验通过的 wgt 包应用到 DCUniMPSDK。
     * 若新版本高于当前已加载的有效版本，则通过 releaseWgtToRunPath 释放；否则记入 pending 字段。
     *
     * @param ver    wgt 版本号
     * @param file_md5 wgt 包 MD5
     */
    public static void applyUpdate(int ver, String file_md5) {
        String file_path = getWgtPath(ver);
        if (!checkMd5(file_md5, file_path)) {
            return;
        }

        // getVersion runs first and refreshes currentVersion, so the second test sees the SDK's
        // answer. E.g. ver 305 against a reported 300 releases the file. Ver 300 against 300, or
        // any ver while no version has ever been read, is stored as pending.
        if (ver > getVersion() && currentVersion > 0) {
            pendingMd5 = null;
            pendingVersion = 0;
            UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
            uniMPReleaseConfiguration.wgtPath = file_path;
            DCUniMPSDK.getInstance().releaseWgtToRunPath("__UNI__APP_ID", uniMPReleaseConfiguration, new IUniMPReleaseCallBack() {
                @Override
                public void onCallBack(int code, Object pArgs) {
                    if (code == 1) {//释放完成后，需要重新进行版本查询确定当前的 wgt 版本后才能流畅使用
                        getVersion();
                    }
                }
            });
        } else {
            pendingVersion = ver;
            pendingMd5 = file_md5;
        }
    }
}
