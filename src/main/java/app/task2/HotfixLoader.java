/*
 * Downloads and applies a dex hot-fix patch for the running app version on a background thread.
 * checkUpdate starts at most one loader at a time, using the static instance field. run fetches
 * the patch list from the server when the supplied list is missing or belongs to another version.
 * applyHotfix then checks the odex and ota copies against the first entry's MD5, downloads through
 * downloadFile when needed, and hands the ota files to HotFixFiles; an empty list deletes both
 * patch directories instead.
 */
package app.task2;

import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.common.bean.AppFixBean;
import cn.pelranor.zsyl.qmdd.friend.db.VersionRecordDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.hotfix.HotFixFiles;
import app.hotfix.HotFixNames;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.HttpConnections;
import app.text.SecureRequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/** Android 热更新 (dex) 拉取与应用流程 */
public class HotfixLoader extends Thread {
    private JSONArray hotfixList = null;//补丁信息数组
    private int verId = 0;//补丁信息对应的版本号
    private HotfixLoader(int verId, JSONArray hotfixList) {
        this.verId = verId;
        this.hotfixList = hotfixList;
    }

    public static HotfixLoader instance = null;//当前运行的热更线程实例，非空表示已有任务在执行
    /** 拉取该版本的热更任务 */
    public static void checkUpdate(int verId, JSONArray hotfixList) {
        if (QmddApplication.isDebug) return;//调试模式不跑热更
        //给出的补丁信息与当前运行版本不一致时跳过
        if (verId > 0 && hotfixList != null && verId != QmddApplication.verId)
            return;

        // Double-checked start under the class lock: the outer test skips locking when a loader
        // already exists, and the inner one stops two callers that both saw null from starting two
        // threads.
        if (instance == null) {
            synchronized (HotfixLoader.class) {
                if (instance == null) {
                    instance = new HotfixLoader(verId, hotfixList);
                    instance.start();
                }
            }
        }
    }

    /// 拉取补丁文件
    @Override
    public void run() {
        // err starts at 0, so a caller-supplied list for the current version is applied without
        // any request; after a request, a response lacking error counts as failure (1).
        int err = 0;
        // 补丁信息不可用，从服务器拉取
        if (verId != QmddApplication.verId || hotfixList == null) {
            SecureRequestParams req = new SecureRequestParams();
            req.putInt("ver", QmddApplication.verId);
            String url = ApiUrls.getCommonUrl("get_android_hotfix");
            JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            err = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (err == 0)
                hotfixList = JsonBeanUtil.getJsonArray(json, "datas");
        }
        if (err == 0)
            applyHotfix();//把补丁用起来
        // Cleared on every path out of run, including failures, so a later checkUpdate can start a
        // new loader.
        instance = null;
    }

    /**
     * 决定本地是否需要重新下载 ota 文件，并在存在可用 ota 时执行应用。
     */
    private void applyHotfix() {
        int size = hotfixList.length();
        // The dex_hotfix record is dropped up front and rewritten below only when the list has an
        // entry, so an empty list leaves no record.
        VersionRecordDao.remove(0, "dex_hotfix");
        String ota_path = HotFixFiles.getHotFixDir(QmddApplication.context, QmddApplication.verId).getPath();
        String odex_path = HotFixFiles.getOdexDir(QmddApplication.context, QmddApplication.verId, true).getPath();

        boolean bDownload = false;
        if (size > 0) {
            // Only the first list entry is used; any further entries are ignored.
            JSONObject obj = JsonBeanUtil.getJsonObjectAt(hotfixList, 0);
            AppFixBean info = new AppFixBean();
            JsonBeanUtil.populateFromJsonObject(obj, info);
            VersionRecordDao.save(0, "dex_hotfix", String.valueOf(info.app_version), info.file_md5);

            // Both copies use one file name, the version prefix plus the patch name, placed under
            // the ota and the odex directory respectively.
            String odex_file = HotFixNames.getFixPrefix(QmddApplication.verId) + info.name;
            String ota_file = ota_path + File.separator + odex_file;
            odex_file = odex_path + File.separator + odex_file;
            String ota_md5 = info.file_md5;

            //odex 目录中的文件 MD5 已匹配，直接返回
            String odex_md5 = fileMd5(odex_file);
            // fileMd5 turns a missing or unreadable file into an empty string, which never equals
            // a non-empty expected digest. On a match this returns early and applyHotFixFiles is
            // not called.
            if (odex_md5.equals(ota_md5))
                return;

            // odex 文件不匹配，清空odex目录
            HotFixFiles.deleteFile(odex_path, false);

            // Reached only after the odex directory was wiped; an ota copy that already matches is
            // reused without downloading.
            String path_md5 = fileMd5(ota_file);
            if (!path_md5.equals(ota_md5)) {
                //清空ota目录
                HotFixFiles.deleteFile(ota_path, false);
                bDownload = downloadFile(ota_file, info, 0);
            } else {
                bDownload = true;//ota目录中已有匹配的补丁文件
            }

        }else{//列表是空，需要删除补丁
            if (!QmddApplication.isDebug) {
                HotFixFiles.deleteFile(ota_path, false);
                HotFixFiles.deleteFile(odex_path, false);
            }
        }

        //ota目录下有准备好的待用补丁文件，直接用
        if(bDownload)
            HotFixFiles.applyHotFixFiles(QmddApplication.context, QmddApplication.verId);
    }

    /**
     * 下载一个补丁到本地：
     *  - 支持断点续传（已存在部分文件时用 Range 头续）
     *  - 下载完成后校验 MD5，不匹配则递归重试（最多 3 次）
     */
    private boolean downloadFile(String verName, AppFixBean fixBean, int index) {
        int count;
        // index counts attempts. Called with 0, it becomes 1 here, and the retry below recurses
        // only while index < 3, so attempts 1, 2 and 3 run before false is returned.
        index++;
        File file = new File(verName);
        long fileLen = 0;
        // Resuming starts 16 bytes before the end of an existing partial file and re-fetches that
        // tail; for example, a 1040-byte file resumes at offset 1024. A missing or empty file
        // starts at 0.
        if(file.exists() && file.length() > 0)
            fileLen = file.length() - 16;
        byte data[] = new byte[1024];
        int size = fixBean.file_size;
        BufferedInputStream bis = null;
        RandomAccessFile raf = null;
        URLConnection conn;
        try {
            conn = HttpConnections.openConnection(fixBean.version_url, "GET");//获取相应的连接（普通get请求）
            // A failed connection returns false at once, with no retry.
            if (conn == null)
                return false;
            conn.setAllowUserInteraction(true);
            //用 Range 头从本地已有长度处续传
            conn.setRequestProperty("Range", "bytes=" + fileLen + "-" + size);

            raf = new RandomAccessFile(file, "rw");
            //定位到续传位置
            raf.seek(fileLen);
            bis = new BufferedInputStream(conn.getInputStream());
            // Copies in 1 KB chunks until end of stream or until this thread is interrupted; an
            // interrupted copy leaves a partial file that then fails the MD5 check below.
            while (! isInterrupted()) {
                count = bis.read(data, 0, 1024);
                if (count == -1)
                    break;
                raf.write(data, 0, count);
            }
            bis.close();
            raf.close();
        } catch (InterruptedIOException e) {
        } catch (IOException e) {
            Log.d(getName() + "Error:", "Error:" + e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String fileMd5 = fileMd5(verName);
        if (!fileMd5.equals(fixBean.file_md5)){//如果MD5不同
            // A file at or past the expected size that still fails the check is deleted, so the
            // next attempt downloads from offset 0; a shorter file is kept and resumed.
            if (file.length() >= size)
                file.delete();//已下满但校验失败，从头重新下载
            if (index < 3)
            	return downloadFile(verName, fixBean, index);
        	else
        		return false;
        }
        else
            return true;
    }

    /** 读取文件 MD5，读取失败返回空串 */
    private String fileMd5(String filePath) {
        // An IOException from Md5Util or a null result becomes an empty string, so callers can use
        // equals without a null check.
        String md5 = null;
        try {
            md5 = Md5Util.md5File(filePath);//获取某个指定文件的MD5码
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5 == null ? "" : md5;
    }

}
