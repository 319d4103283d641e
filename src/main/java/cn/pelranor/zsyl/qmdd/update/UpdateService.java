/*
 * Downloads an app update APK in a started service and reports progress and the outcome through
 * notifications and dialogs. onStartCommand reads the URL, file name and expected MD5 from
 * UpdateCheckThread statics, prunes the download directory, registers a receiver for connectivity
 * changes and three custom actions, and starts an inner DownloadThread. That thread resumes from
 * the current file length, hands byte ranges to app.download2.DownloadThread workers, and polls
 * them each second, writing the shared totalLength and static downloaded counters. It reports
 * through progressHandler message codes: 0 for progress, 1 for verified success, 3 for a short
 * file and 4 for an MD5 mismatch. The receiver and the dialog buttons restart the download by
 * interrupting any running thread and storing a fresh one in downloadThread.
 */
package cn.pelranor.zsyl.qmdd.update;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.task.UpdateCheckThread;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.ApkIntents;
import app.text.MediaFileUtils;
import app.text.HttpConnections;
import app.ui2.Md5Util;
import app.text.NotificationHelper;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * 下载更新服务
 *
 */
@SuppressWarnings("deprecation")
public class UpdateService extends Service {

    private String downloadUrl; // 下载链接地址
    private String apkName;
    String apkPath;
    String downloadDir; // download目录，用来下载apk
    /**
     * Compared by string equality with Md5Util.md5File's result, so both must use the same text
     * form.
     */
    private String expectedMd5;
    /**
     * Read by the receiver, the handler and the coordinator's own polling loop, and replaced on
     * every restart.
     */
    DownloadThread downloadThread; // 下载线程
    Dialog dialog;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    /**
     * One id for the progress, failure and success notifications, so each one replaces the
     * previous.
     */
    private int notifyId = 16; // 显示updata进度的Notification

    /**
     * Passed as the worker count to each DownloadThread; with 1, a single worker fetches from the
     * resume point to totalLength.
     */
    private int threadCount = 1; // 同时下载的线程数

    /**
     * Checked by the connectivity branch and by message 3; the restart paths set it to false.
     */
    boolean paused = false; // 是否暂停下载

    /**
     * Receives connectivity changes and the actions sent by notification taps; it is registered on
     * the application context without a handler, so onReceive runs on the main thread.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 获得网络连接服务
                connectivityManager = (ConnectivityManager) UpdateService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // Network back: resume only if no live download thread exists and the download is
                // not paused.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (downloadThread != null && !downloadThread.isInterrupted()) {
                        return;
                    }
                    if (paused)
                        return;
                    // The new thread resumes from whatever is already in apkPath, since
                    // DownloadThread starts at the file's current length.
                    downloadThread = new DownloadThread(downloadUrl, threadCount, apkPath, expectedMd5);
                    downloadThread.start();
                    // Shows the last known progress; e.g. downloaded 512 of totalLength 2048 gives
                    // 25.
                    int percent = Double.valueOf(downloaded * 1.0 / totalLength * 100).intValue();
                    showProgress(percent);
                } else {
                    // Network lost: interrupt the thread, which also interrupts its workers, and
                    // drop it so the reconnect branch will start a fresh one.
                    if (downloadThread != null && !downloadThread.isInterrupted()) {
                        downloadThread.interrupt();
                        downloadThread = null;
                    }
                    // 手工启动进行下载
                    Intent stopIntent = new Intent("qmdd_down_stop");
                    PendingIntent downloadIntent = PendingIntent.getBroadcast(UpdateService.this, 0, stopIntent, 0);
                    // Tapping this notification broadcasts qmdd_down_stop, which retries when a
                    // network is available; FLAG_AUTO_CANCEL clears the notification on tap.
                    showNotification(null, apkName, getString(R.string.download_failure_internet), null, downloadIntent, Notification.FLAG_AUTO_CANCEL);
                }
            } else if (action.equals("qmdd_down_now")) {
                if (downloadThread == null) {
                    return;
                }
            } else if (action.equals("qmdd_down_stop")) {
                // Manual retry from the failure notification: unpauses, replaces any running
                // thread, and without a network re-posts the same failure notice.
                paused = false;
                // 获得网络连接服务
                connectivityManager = (ConnectivityManager) UpdateService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (downloadThread != null && !downloadThread.isInterrupted()) {
                        downloadThread.interrupt();
                        downloadThread = null;
                    }
                    downloadThread = new DownloadThread(downloadUrl, threadCount, apkPath, expectedMd5);
                    downloadThread.start();
                    int percent = Double.valueOf(downloaded * 1.0 / totalLength * 100).intValue();
                    showProgress(percent);
                } else {
                    // 手工启动进行下载
                    Intent stopIntent = new Intent("qmdd_down_stop");
                    PendingIntent downloadIntent = PendingIntent.getBroadcast(UpdateService.this, 0, stopIntent, 0);
                    showNotification(null, apkName, getString(R.string.download_failure_internet), null, downloadIntent, Notification.FLAG_AUTO_CANCEL);
                }
            } else if (action.equals("qmdd_down_reset")) {
                // Restarts without deleting the partial file, so the new thread resumes from its
                // length; the message 4 dialog deletes the file first for a full re-download.
                if (downloadThread != null && !downloadThread.isInterrupted())
                    downloadThread.interrupt(); // 终止线程
                downloadThread = new DownloadThread(downloadUrl, threadCount, apkPath, expectedMd5);
                downloadThread.start();
                paused = false;
                showProgress(0);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Settings come from UpdateCheckThread statics on every start. apkName is also the file name
        // kept in the download directory.
        apkName = UpdateCheckThread.fileName;
        downloadUrl = UpdateCheckThread.downloadUrl;
        expectedMd5 = UpdateCheckThread.fileMd5;
        // 清理下载目录中的其他文件
        downloadDir = StoragePaths.getFilesSubPath("download/");
        File dDir = new File(downloadDir);
        if (dDir.exists()) {
            // A plain file occupying the directory path is deleted and replaced by a directory.
            if (!dDir.isDirectory()) {
                dDir.delete();
                MediaFileUtils.createDirectory(downloadDir, false);
            } else {
                File[] files = dDir.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].getName().equals(apkName))
                            files[i].delete();
                    }
                }
            }
        }
        // apkPath is passed as filePath to every DownloadThread this class creates, so apkPath and
        // filePath name the same file.
        apkPath = StoragePaths.buildFilePath("download/", apkName);

        // Posts a 0% notification before any byte arrives.
        showProgress(0);

        IntentFilter filter = new IntentFilter();
        // Registered on the application context, not the service; onDestroy and message 1 both
        // unregister it and catch IllegalArgumentException because whichever runs second finds it
        // already removed.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("qmdd_down_now");
        filter.addAction("qmdd_down_stop");
        filter.addAction("qmdd_down_reset");
        QmddApplication.context.registerReceiver(networkReceiver, filter);

        downloadThread = new DownloadThread(downloadUrl, threadCount, apkPath, expectedMd5);
        downloadThread.start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示下载进度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showProgress(int progress) {

        String channelId = NotificationHelper.otherChannelId;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //创建 通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        // Priority is set only below API 26, where notification channels do not exist; both
        // branches set the same value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
        }
        builder.setTicker(getString(R.string.start_downloading));
        builder.setSmallIcon(R.drawable.icon_down);

        RemoteViews content = new RemoteViews(getPackageName(), R.layout.content_view);
        content.setTextViewText(R.id.fileName, getString(R.string.app_isUpdating));
        content.setTextViewText(R.id.rate, progress + "%");
        content.setProgressBar(R.id.progress, 100, progress, false);

        Intent updateIntent = new Intent("qmdd_down_now");
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, updateIntent, 0);
        content.setOnClickPendingIntent(R.id.notifi_content, contentIntent);

        builder.setContent(content);
        builder.setOnlyAlertOnce(true); //通知声音之用户只响一次
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Posts a plain notification under notifyId; a null argument leaves that part unset. flags
     * replaces the built notification's flags outright, so passing FLAG_AUTO_CANCEL yields only
     * that flag.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(String tickert, String title, String content, RemoteViews remoteContentView,
                                  PendingIntent intent, int flags) {

        String channelId = NotificationHelper.otherChannelId;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //创建 通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
        }
        if (tickert != null)
            builder.setTicker(tickert);
        if (title != null)
            builder.setContentTitle(title);
        if (content != null)
            builder.setContentText(content);
        builder.setSmallIcon(R.drawable.icon_down);
        if (remoteContentView != null)
            builder.setContent(remoteContentView);
        if (intent != null)
            builder.setContentIntent(intent);
        builder.setOnlyAlertOnce(true); //通知声音之用户只响一次

        Notification notification = builder.build();
        notification.flags = flags;

        notificationManager.notify(notifyId, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            QmddApplication.context.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Set from the Content-Length header by DownloadThread and read by the handler and receiver to
     * compute percent; it keeps its last value between runs.
     */
    long totalLength;

    /**
     * 下载线程，负责和服务器进行联系
     */
    public class DownloadThread extends Thread {

        String url;
        String filePath;
        private long segmentSize; // 每个线程下载的长度
        private int count = 1; // 下载子线程的总数
        app.download2.DownloadThread workers[]; // 下载线程数组
        private long remainder; // 出去每个线程平均文件大小后的剩余大小
        String md5;

        /**
         * workers has one slot per threadCount; run fills the slots as it starts each worker.
         */
        public DownloadThread(String url, int threadCount, String filePath, String md5) {
            super();
            this.url = url;
            this.count = threadCount;
            this.filePath = filePath;
            this.md5 = md5;
            workers = new app.download2.DownloadThread[threadCount];
        }

        public void run() {
            try {
                // A null connection ends the run, but the finally block still checks the file and
                // reports.
                URLConnection conn = HttpConnections.openConnection(url, "GET");

                if (conn == null)
                    return;

                String fsize = conn.getHeaderField("content-length");
                // A -1 from parseLong stops the run before any worker starts.
                totalLength = FormatUtils.parseLong(fsize);

                if (totalLength == -1) {
                    return;
                }

                File file1 = new File(filePath);
                boolean passed = false;
                // An existing file at least as long as the server's size is checked by MD5: a
                // match skips downloading and finally then reports success, while a mismatch
                // deletes it so the download starts from byte 0.
                if (file1.exists() && file1.length() >= totalLength) {
                    String thisMd5 = null;
                    try {
                        thisMd5 = Md5Util.md5File(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (thisMd5 != null && thisMd5.equals(expectedMd5)) {
                        passed = true;
                    } else {
                        MediaFileUtils.deleteFile(apkPath);
                    }
                }
                if (!passed) {
                    File file2 = new File(filePath);
                    // The current file length is the resume point.
                    long downed = file2.length();

                    // 将下载任务分配给每个线程
                    segmentSize = totalLength - downed / count; // 在这里需要滤去下载过的文件
                    remainder = totalLength - downed % count;
                    for (int i = 0; i < count; i++) {
                        // With count 1, e.g. totalLength 1000 and 300 bytes on disk: segmentSize
                        // is 1000 - 300 = 700, so the one worker gets startPos 300 and endPos
                        // 1000.
                        long startPos = downed + i * segmentSize;// 开始位置
                        long endPos = downed + (i + 1) * segmentSize;// 结束位置

                        // Every worker writes its own range into the same file2.
                        app.download2.DownloadThread thread = new app.download2.DownloadThread(url, file2, startPos, endPos);
                        thread.setName("Thread" + i);
                        thread.start();
                        workers[i] = thread;
                    }
                    boolean finished = false;
                    // Polls until every worker reports finished, or until the service's
                    // downloadThread field is null or interrupted, which the restart and
                    // network-loss paths cause.
                    while (!finished && downloadThread != null && !downloadThread.isInterrupted()) {
                        // downloaded is rebuilt on each pass as the resume point plus every
                        // worker's count, not accumulated across passes.
                        downloaded = downed;
                        finished = true;
                        // 循环判断是否全部下载完成
                        for (int i = 0; i < workers.length; i++) {
                            // 统计所有的线程下载长度
                            downloaded += workers[i].getDownloaded();
                            // 如果当前子线程没有完成isFinished就false
                            if (!workers[i].isFinished()) {
                                finished = false;
                            }
                        }
                        // Message 0 makes the handler refresh the notification on the handler's
                        // thread.
                        progressHandler.sendEmptyMessage(0);
                        // sleep throws InterruptedException when interrupt() is called, leaving
                        // the loop through the catch below.
                        sleep(1000);
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 校验文件长度和md5，通知结果
                File file1 = new File(this.filePath);
                // The do/while(false) lets a matching MD5 break out after sending 1, so 4 is sent
                // only on a mismatch; a file shorter than totalLength sends 3 instead. E.g.
                // totalLength 1000, file 1000 bytes, MD5 equal: only 1 is sent.
                if (file1.length() >= totalLength) do {
                    String thisMd5 = null;
                    try {
                        thisMd5 = Md5Util.md5File(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (thisMd5 != null && thisMd5.equals(expectedMd5)) {
                        progressHandler.sendEmptyMessage(1);
                        break;
                    }
                    progressHandler.sendEmptyMessage(4);
                } while (false);
                else progressHandler.sendEmptyMessage(3);
                // Clears the service field only if no newer thread has replaced this one.
                if (UpdateService.this.downloadThread == this)
                    UpdateService.this.downloadThread = null;
                workers = null;
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            // Interrupting the coordinator also interrupts each live worker and clears its slot.
            for (int i = 0; i < workers.length; i++) {
                if (workers[i] != null && !workers[i].isInterrupted()) {
                    workers[i].interrupt();
                    workers[i] = null;
                }
            }
        }
    }

    public int state = 0;

    public static long downloaded = 0; // 已经下载的大小
    /**
     * Last percent shown, so message 0 re-posts the notification only when the whole-number
     * percent changes.
     */
    int progressPercent = 0;
    // 下载进度处理
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clamped to 0..100: e.g. downloaded 1536 of totalLength 2048 gives 75, and a
                    // count above totalLength shows 100.
                    int percent = Double.valueOf(downloaded * 1.0 / totalLength * 100).intValue();
                    percent = percent > 100 ? 100 : (percent < 0 ? 0 : percent);

                    if (percent != progressPercent) {
                        progressPercent = percent;
                        showProgress(progressPercent);
                    }
                    break;
                // Verified download: the install notification and a dialog over the top activity
                // both lead to the installer; the receiver is then removed, the service stops and
                // UpdateCheckThread.updating is cleared.
                case 1:
                    if (dialog != null)
                        dialog.dismiss();
                    // 安装apk
                    final Intent installIntent = ApkIntents.getInstallIntent(UpdateService.this, apkPath);
                    PendingIntent downloadIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
                    showNotification(null, apkName, getString(R.string.download_success_click_Install), null, downloadIntent, Notification.FLAG_AUTO_CANCEL);
                    // Both buttons dismiss the dialog and cancel the notification under notifyId;
                    // only OK starts installIntent.
                    dialog = DialogUtil.showNormalDialog(DateTimeUtils.getTopActivity(), getString(R.string.apk_load_finish), "", getString(R.string.ok_btn), getString(R.string.giveup_btn), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            NotificationHelper.cancelNotification(notifyId);
                            startActivity(installIntent);
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            NotificationHelper.cancelNotification(notifyId);
                            return;
                        }
                    });

                    if (networkReceiver != null) {
                        try {
                            QmddApplication.context.unregisterReceiver(networkReceiver);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    UpdateService.this.stopSelf();
                    UpdateCheckThread.updating = false;
                    break;
                // Interrupts and drops the current download thread together with its workers.
                case 2:
                    if (downloadThread != null && !downloadThread.isInterrupted()) {
                        downloadThread.interrupt(); // 终止线程
                        downloadThread = null;
                    }
                    break;
                // Short file: no notification or dialog is posted for this code.
                case 3:
                    if (paused)
                        return;
                    break;
                // Full-length file with a wrong MD5: posts a notification whose tap broadcasts
                // qmdd_down_reset, plus a dialog offering a re-download.
                case 4:
                    if (dialog != null)
                        dialog.dismiss();
                    // 手工启动进行下载
                    Intent resetIntent = new Intent("qmdd_down_reset");
                    PendingIntent downloadIntent1 = PendingIntent.getBroadcast(UpdateService.this, 0, resetIntent, 0);
                    showNotification(null, apkName, getString(R.string.download_failure_click_re_download), null, downloadIntent1, Notification.FLAG_AUTO_CANCEL);
                    dialog = DialogUtil.showNormalDialog(DateTimeUtils.getTopActivity(), getString(R.string.download_failure_click_re_download), "", getString(R.string.ok_btn), getString(R.string.giveup_btn), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // 选择重新下载
                            MediaFileUtils.deleteFile(apkPath);
                            if (downloadThread != null && !downloadThread.isInterrupted())
                                downloadThread.interrupt(); // 终止线程
                            downloadThread = new DownloadThread(downloadUrl, threadCount, apkPath, expectedMd5);
                            downloadThread.start();
                            paused = false;
                            showProgress(0);
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            NotificationHelper.cancelNotification(notifyId);
                            // Giving up stops the service; onDestroy then unregisters the
                            // receiver.
                            UpdateService.this.stopSelf();
                            return;
                        }
                    });
                    break;
            }
        };
    };

}
