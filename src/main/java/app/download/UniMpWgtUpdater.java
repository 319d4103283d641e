/*
 * Runs a background thread that fetches the package description from the server when needed,
 * downloads the wgt file with retries and resume, checks its MD5 and hands it to
 * UniMpWgtManager.applyUpdate. startIfNeeded decides whether to start and holds at most one thread
 * in instance; run clears it when it finishes so a later call can start another. In the main
 * process the work goes to TabBar.uniChange instead. processUpdate keeps a VersionRecordDao entry
 * under uni_wgt and deletes the wgt directory when there is nothing to install.
 */
package app.download;

import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.bean.AppFixBean;
import cn.pelranor.zsyl.qmdd.friend.db.VersionRecordDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.ui2.Md5Util;
import app.text.HttpConnections;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 专用于同步 wgt 包的线程。
 *
 * <p>流程：网络问询版本 → 下载 wgt → md5 校验 → 调用 {@link app.download.UniMpWgtManager#applyUpdate} 应用到 DCUniMPSDK。</p>
 */
public class UniMpWgtUpdater extends Thread {
    /**
     * Running updater, or null; set under the class lock in startIfNeeded and cleared at the end
     * of run.
     */
    public static UniMpWgtUpdater instance;
    private int version;
    /**
     * Package description; replaced in run by the server's datas when a request is made.
     */
    private JSONObject up;

    private UniMpWgtUpdater(int version, JSONObject up) {
        this.version = version;
        this.up = up;
    }

    private boolean download_wgt(final String file_path, final AppFixBean bean, int loop) {
        /** 下载wgt文件 */
        DownloadTask download_task = new DownloadTask(bean.version_url, file_path, UniMpWgtManager.getWgtDir(), null, null);
        int state_id = 0, count_loop = 0;
        do {
            state_id = download_task.runDownload();
            // DownloadTask is tried up to three times while it returns 0. A result of 1 means done
            // and 2 means give up; any other result falls into the manual ranged resume below.
            count_loop++;
        } while (state_id == 0 && count_loop < 3);
        if (state_id == 1) {
            return true;
        } else if (state_id == 2){
            return false;
        }
        loop++;
        File target_file = new File(file_path);
        // Resumes 16 bytes before the end of the partial file so its last bytes are rewritten.
        // E.g. a 1000-byte file asks for bytes=984- up to file_size and writes from offset 984.
        // Files of 16 bytes or less restart at 0.
        long exit_size = target_file.exists() && target_file.length() > 16 ? target_file.length() - 16 : 0;
        byte[] buffer = new byte[1024];
        URLConnection url_connection = null;

        int file_size = bean.file_size;
        RandomAccessFile output_file = null;
        BufferedInputStream buffer_in = null;
        try {
            url_connection = HttpConnections.openConnection(bean.version_url, "GET");
            if (url_connection == null)
                return false;

            url_connection.setAllowUserInteraction(true);
            url_connection.setRequestProperty("Range", "bytes=" + exit_size + "-" + file_size);
            output_file = new RandomAccessFile(target_file, "rw");
            int buffer_length = 0;
            // 将Skip到的位置设置为写文件的起始位置，否则会覆盖掉数据。
            output_file.seek(exit_size);
            buffer_in = new BufferedInputStream(url_connection.getInputStream());

            // 数据读取写入，当中断时退出。
            while (!isInterrupted()) {

                if ((buffer_length = buffer_in.read(buffer, 0, 1024)) == -1)
                    break;

                output_file.write(buffer, 0, buffer_length);
            }
            buffer_in.close();
            buffer_in = null;
            output_file.close();
            output_file = null;
        } catch (InterruptedIOException e) {
            Log.d(getName() + "Error:", "Error:" + e.getMessage());
        } catch (IOException e) {
            Log.d(getName() + "Error:", "Error:" + e.getMessage());
        } finally {

            // 关闭创建的输入输出流
            if (buffer_in != null) {
                try {
                    buffer_in.close();
                    buffer_in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (output_file != null) {
                try {
                    output_file.close();
                    output_file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // loop counts resume passes. The first call enters with 0 and reaches 1, so on a
        // mismatching MD5 the method recurses at 1 and 2 and returns false after the third pass;
        // each pass first retries DownloadTask.
        return fileMd5(file_path).equals(bean.file_md5) ? true : loop < 3 ? download_wgt(file_path, bean, loop) : false;
    }

    /** 处理新版本 wgt 包（若版本比当前新则下载更新） */
    private void processUpdate() {
        // The old uni_wgt record is removed up front and is written back below only when a newer
        // version is offered.
        VersionRecordDao.remove(0, "uni_wgt");
        if (up != null) {
            AppFixBean bean = new AppFixBean();
            JsonBeanUtil.populateFromJsonObject(up, bean);

            // Nothing to do when the offered version is not newer than the one loaded.
            if(bean.uver <= UniMpWgtManager.currentVersion) {
                return;
            }
            VersionRecordDao.save(0, "uni_wgt", String.valueOf(bean.app_version), bean.file_md5);

            String file_path = UniMpWgtManager.getWgtPath(bean.uver);
            // A file already on disk with the right MD5 is reused. Otherwise the whole wgt
            // directory is cleared before downloading, which also removes files for other
            // versions.
            if(!fileMd5(file_path).equals(bean.file_md5)) {
                /** 清空旧文件 */
                MediaFileUtils.clearDirectory(UniMpWgtManager.getWgtDir());
                if(!download_wgt(file_path, bean, 0)) {
                    return;
                }
            }
            // Checked again through the manager; on mismatch the directory is deleted so the next
            // run starts clean.
            if(!UniMpWgtManager.checkMd5(bean.file_md5, file_path)) {
                MediaFileUtils.deleteFileOrDir(UniMpWgtManager.getWgtDir());
                return;
            }

            UniMpWgtManager.applyUpdate(bean.uver, bean.file_md5);
        } else {
            /** 清空wgt包 */
            MediaFileUtils.deleteFileOrDir(UniMpWgtManager.getWgtDir());
        }
    }

    private String fileMd5(String filepath) {
        String fileMd5 = null;
        try {
            fileMd5 = Md5Util.md5File(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returning an empty string on read failure lets callers compare with equals without a
        // null check; it never matches a non-empty expected MD5.
        return fileMd5 == null ? "" : fileMd5;
    }

    /**
     * 按条件决定是否启动新的更新任务。
     * 若当前为主进程则交给 TabBar.uniChange 处理；
     * 否则在 uver 高于当前版本且高于 297 时启动更新线程。
     *
     * @param version 携带的应用版本号
     * @param info    携带的更新信息
     */
    public static void startIfNeeded(int version, JSONObject info) {
        /** 当前是app主进程时，直接调用app主进程检查更新 */
        if(QmddApplication.isMainProcess) {
            TabBar.uniChange(version, info == null ? null : info.toString());
            return;
        }
        /** 应用进程版本已经更新，子进程没有更新，则不进行wgt更新 */
        if(version > 0 && info != null && version < QmddApplication.verId) {
            return;
        }
        int uver = JsonBeanUtil.getInt(info, "uver");
        // A uver at or below the loaded version, or at or below 297, starts nothing.
        if(uver <= UniMpWgtManager.currentVersion || uver <= 297) {
            return;
        }
        if(instance == null) {
            // Double-checked under the class lock so concurrent callers start at most one thread.
            synchronized (UniMpWgtUpdater.class){
                if(instance == null) {
                    instance = new UniMpWgtUpdater(version, info);
                    instance.start();
                }
            }
        }
    }

    @Override
    public void run() {
        int error = 0;
        JSONObject object = null;
        // The server is asked only when the given version is newer than this app's verId or no
        // info was supplied; otherwise the supplied info is used and error stays 0.
        if(version > QmddApplication.verId || up == null) {
            SecureRequestParams params = new SecureRequestParams();
            params.putInt("ver", QmddApplication.verId);
            object = ApiRequester.requestJson(ApiUrls.getUnimpUrl("Get_android_wgt"),
                    params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            // A response without an error field counts as error 1, so processUpdate is skipped.
            error = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            if(error == 0) {
                up = JsonBeanUtil.getJsonObject(object, "datas");
            }
        }

        if (error==0) {
            processUpdate();
        }
        // Cleared on every path so the next startIfNeeded may start a new thread.
        instance = null;
    }
}
