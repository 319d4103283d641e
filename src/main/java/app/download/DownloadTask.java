/*
 * Downloads one URL to disk on its own thread. It writes to fileUrl plus ".download" and renames
 * that file to fileUrl on success. run calls runDownload, which calls download. download first
 * reads the content length: an unknown length goes to downloadSingle, which buffers the whole body
 * in memory, and a known length is split into byte ranges for DownloadThread workers that resume
 * from the temp file's size. Progress and the result are posted to the handler as what-47 messages
 * whose Bundle carries the url, progress, size and speed. Static activeTasks and pendingUrls track
 * in-flight URLs across all tasks, and interrupt() stops the workers and clears threads, which the
 * polling loop watches.
 */
package app.download;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.ImageCache;
import imaging.BitmapUtils;
import app.imageload.DownloadThread;
import app.log.AppLog;
import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask extends Thread {

    /**
     * Shared by every task and keyed by url. The constructor adds the entry, and download,
     * downloadSingle, runDownload and run each remove it on their paths.
     */
    private static ConcurrentHashMap activeTasks = new ConcurrentHashMap();
    /**
     * URLs currently inside runDownload, guarded by synchronizing on the list itself; the same URL
     * may appear more than once.
     */
    private static ArrayList pendingUrls = new ArrayList();
    /**
     * Bytes per worker: remainingBytes / threadCount with integer division.
     */
    private long blockSize;
    /**
     * In multi-thread mode this is resumeOffset plus the sum of the workers' counts, rebuilt on
     * each poll; in single mode it counts bytes read so far.
     */
    public long downloadedBytes;
    /**
     * 下载的URL
     */
    private String url;
    String savePath;
    private String fileUrl;

    /**
     * Derived in download as fileUrl + ".download"; its existing size is the resume point.
     */
    private String tempPath;
    public Handler handler;
    public DownLoadVideoProgress progress;

    /**
     * 线程数
     */
    private int threadCount = 1;
    /**
     * Parsed from the content-length header; the value -1 selects the single-connection path.
     */
    long totalSize;
    long existingSize;           // 本地已有文件大小（断点续传起点）
    private long resumeOffset;   // 本次下载起始偏移量（= existingSize）
    long baseBytes = 0;          // 单线程下载时计算进度的基准字节数
    long remainingBytes;         // 本次需要下载的剩余字节数

    int percent;
    String progressText;
    /**
     * Speed sample state; runDownload sets lastTime to the start time before any sample.
     */
    private long lastBytes = 0, lastTime = 0;
    private String speedText = "0KB/s";
    ImageView imageView;
    /**
     * 下载线程
     */
    volatile DownloadThread[] threads = null;

    /**
     * Read size per call in downloadSingle.
     */
    public static int bufferSize = 1024;

    boolean finished = false;
    /**
     * 构造函数
     *
     * @param url      下载的URL
     */
    public DownloadTask(String url, String imageUrl, String savePath, Handler handler, DownLoadVideoProgress progress) {
        this.url = url;
        this.fileUrl = imageUrl;
        this.handler = handler;
        this.progress = progress;
        // Also cancels any pending ImageCache request for this save path.
        setSavePath(savePath);
        // Registered before the thread starts, so the URL counts as active from construction.
        activeTasks.put(url, this);
    }

    /**
     * 格式化下载速度，每2秒更新一次
     */
    private String formatSpeed() {
        long now = System.currentTimeMillis();
        // Returns the cached text until 2000 ms have passed, which also keeps the divisor below
        // from being zero.
        if (now - lastTime < 2000) return speedText;
        // Bytes gained since the last sample, scaled to per second; for example 512000 bytes over
        // 2000 ms gives 256000 B/s.
        long bytesPerSec = (downloadedBytes - lastBytes) * 1000 / (now - lastTime);
        lastTime = now;
        lastBytes = downloadedBytes;
        speedText = FormatUtils.formatByteSize(String.valueOf(bytesPerSec), "0KB") + "/s";
        return speedText;
    }

    private void setSavePath(String savePath) {
        this.savePath = savePath;
        ImageCache.cancelRequest(savePath);
    }


    public int download() {
        //设置正在下载标记
        tempPath = fileUrl + ".download";
        try {
            // This first GET only reads the status and content-length and is disconnected right
            // away; the workers open their own ranges.
            HttpURLConnection conn = HttpConnections.openConnection(url, "GET");
            if (conn == null)
                return 0;
            int code = conn.getResponseCode();
            // A 4xx response returns 2, kept apart from 0 for other failures; run reports 2 with
            // arg1 103.
            if (code >= 400 && code < 500) {
                conn.disconnect();
                return 2;
            }
            String s = conn.getHeaderField("content-length");
            this.totalSize = FormatUtils.parseLong(s);
            conn.disconnect();
            //本地文件
            File file = new File(tempPath);
            Log.d(DownloadTask.class.getSimpleName(), url + " Fsize=" + totalSize + "  " + file.getPath());
            //下载文件大小未知时单线程下载
            if (totalSize == -1) {
                // The single-connection status is returned as is.
                return downloadSingle(file, tempPath, url);
            }
            threads = new DownloadThread[threadCount];
            //已下载文件大小
            existingSize = MediaFileUtils.getPathSize(tempPath);
            resumeOffset = existingSize;
            // 有本地字节 → 续传剩余部分；无本地字节 → 下载全部
            if (existingSize > 0) {
                // For example, with totalSize 1000 and 400 bytes on disk, 600 bytes remain.
                remainingBytes = totalSize - existingSize;
            } else {
                remainingBytes = totalSize;
            }
            //每个线程需要下载的文件大小，可能不够均衡
            blockSize = remainingBytes / threadCount;
            //启动下载线程
            for (int i = 0; i < threadCount; i++) {
                // Inclusive byte range offset by the resume point; with existingSize 400 and
                // blockSize 600, worker 0 gets 400..999.
                DownloadThread thread = new DownloadThread(url, file, i * blockSize + existingSize,
                        existingSize + ((i + 1) * blockSize - 1));
                thread.setName("Thread" + i);
                thread.start();
                threads[i] = thread;
            }
            // This local shadows the field; if the temp file is already complete, the loop is
            // skipped and percent starts at 100.
            boolean finished = (existingSize == totalSize);
            // plusbytes: 每字节对应的进度百分比
            final double plusbytes = 100.0 / totalSize;
            int percent = existingSize >= totalSize ? 100 : (int) (existingSize * plusbytes);
            boolean downError = false;
            while (!finished && !downError) {
                // The volatile reference is read once per pass, so a concurrent interrupt() cannot
                // null it mid-pass; a null here ends polling.
                DownloadThread[] current = threads;
                if (current == null) {
                    // 已被 interrupt() 终止
                    break;
                }
                // The total is restarted from the resume offset each pass because each worker
                // reports its own running count.
                downloadedBytes = resumeOffset;
                int len = current.length;
                // Finished only if every worker reports finished; any worker with a nonzero status
                // ends the loop as an error.
                finished = true;
                for (int i = 0; i < len; i++) {
                    downloadedBytes += current[i].getDownloaded();
                    if (!current[i].isFinished())
                        finished = false;
                    if (current[i].getStatus() != 0)
                        downError = true;
                }
                percent = downloadedBytes >= totalSize ? 100 : (int) (downloadedBytes * plusbytes);
                // Only values below 100 are sent here; the 100 message is sent after the rename.
                if (progress != null && handler != null && percent < 100) {
                    this.percent = percent;
                    progressText = FormatUtils.formatByteSize(String.valueOf(downloadedBytes), "") + "/" + FormatUtils.formatByteSize(String.valueOf(totalSize), "");
                    Message msg = handler.obtainMessage(47, percent, 0, progress);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", this.fileUrl);
                    bundle.putString("progress", this.percent + "%");
                    bundle.putString("progress_size", progressText);
                    bundle.putString("speed", formatSpeed());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                //休眠500毫秒后再刷新进度
                try {
                    // Polls twice a second. An interrupt during sleep is only printed, and the
                    // loop ends through the null threads check instead.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //从下载队列删除
            activeTasks.remove(url);
            //下载未完成
            if (percent != 100) {
                return 0;
            }
            //如果成功就把名改了
            MediaFileUtils.renameFile(tempPath, fileUrl);
            this.percent = 100;
            progressText = FormatUtils.formatByteSize(String.valueOf(totalSize), "");
            // The final 100 message is not sent if a worker reported an error, though the file was
            // still renamed and 1 is returned.
            if (progress != null && handler != null && !downError) {
                Message msg = handler.obtainMessage(47, 100, 0, progress);
                Bundle bundle = new Bundle();
                bundle.putString("url", this.fileUrl);
                bundle.putString("progress", "");
                bundle.putString("progress_size", progressText);
                bundle.putString("speed", "");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int downloadSingle(File file, String tempFilePath, String downloadUrl) {

        int status = 1;
        HttpURLConnection conn = null;
        InputStream inStream = null;
        // The whole body is held in memory before anything is written to disk.
        ByteArrayOutputStream outStream;
        try {
            conn = HttpConnections.openConnection(downloadUrl, "GET");
            if (conn == null)
                return 0;
            int code = conn.getResponseCode();
            // Unlike download, a 4xx here returns 0, not 2.
            if (code >= 400 && code < 500) {
                conn.disconnect();
                return 0;
            }
            // Only 200 is accepted; every other status yields 0.
            if (code == 200) {
                inStream = conn.getInputStream();
                outStream = new ByteArrayOutputStream();
                int buffer_size = bufferSize;
                byte[] buffer = new byte[buffer_size];
                int size = 0;
                int progress_count = 0;
                double plusbytes;
                // buffer_size / buffer_size is 1, so this tests baseBytes > 1. Otherwise the scale
                // is 0.01 / 1024³, and percent reaches 1 only after about 1.07e11 bytes.
                if (baseBytes > buffer_size / buffer_size) {
                    plusbytes = 100.0 / baseBytes;
                } else {
                    plusbytes = (0.01 / buffer_size / buffer_size) / buffer_size;
                }
                downloadedBytes = 0;
                // The loop stops at end of stream (-1) and also on a zero-length read.
                while ((size = inStream.read(buffer)) > 0 && size != -1) {
                    outStream.write(buffer, 0, size);
                    downloadedBytes += size;
                    int percent = (int) (downloadedBytes * plusbytes);
                    AppLog.logDebug("" + size, totalSize + " Request URL failed, error code =" + downloadedBytes);
                    // The counter throttles messages: the first is sent on the 514th read, then
                    // about every 512 reads; reads may be shorter than the buffer.
                    if (progress != null && handler != null && progress_count >= 513 && percent < 100) {
                        this.percent = percent;
                        progressText = FormatUtils.formatByteSize(String.valueOf(downloadedBytes), "") + "/" + FormatUtils.formatByteSize(String.valueOf(totalSize), "");
                        Message msg = handler.obtainMessage(47, percent, 0, progress);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", this.fileUrl);
                        bundle.putString("progress", this.percent + "%");
                        bundle.putString("progress_size", progressText);
                        bundle.putString("speed", formatSpeed());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        progress_count = 0;
                    }
                    progress_count++;
                }
                inStream.close();
                byte[] data = outStream.toByteArray();
                outStream.flush();
                outStream.close();
                if (data != null) {
                    FileOutputStream out = null;
                    try {
                        // The buffered body is written to the temp file, which is then renamed to
                        // fileUrl.
                        out = new FileOutputStream(file);
                        out.write(data);
                        out.flush();
                        out.close();
                        //如果成功就把名改了
                        MediaFileUtils.renameFile(tempFilePath, fileUrl);
                        activeTasks.remove(url);
                        this.percent = 100;
                        progressText = FormatUtils.formatByteSize(String.valueOf(totalSize), "");
                        // This completion message needs only a handler, whereas the progress
                        // messages also need progress to be non-null.
                        if (handler != null) {
                            Message msg = handler.obtainMessage(47, 100, 0, progress);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", this.fileUrl);
                            bundle.putString("progress", "");
                            bundle.putString("progress_size", progressText);
                            bundle.putString("speed", "");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        status = 0;
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    }
                } else {
                    status = 0;
                }
            } else {
                status = 0;
            }
        } catch (FileNotFoundException e) {
            // Yields 2, the same code run reports as arg1 103.
            status = 2;
        } catch (InterruptedIOException e) {
            status = 0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            status = 0;
        } catch (Exception e) {
            e.printStackTrace();
            status = 0;
        } catch (Throwable e) {
            // Also turns Errors, such as running out of memory while buffering, into 0.
            status = 0;
        } finally {
            // On success the stream was already closed above, so this second close covers the
            // early exits; the connection is always released.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return status;
    }

    public int runDownload() {
        // Seeds the speed sample so the first reading measures from the start of the download.
        lastTime = System.currentTimeMillis();
        synchronized (pendingUrls) {
            pendingUrls.add(url);
        }

        int status = download();
        // Covers the early returns in download that skip removing the entry.
        if (activeTasks.get(url) != null) {
            activeTasks.remove(url);
        }
        synchronized (pendingUrls) {
            // Removes only the first matching entry, so duplicates added by concurrent runs of the
            // same URL stay balanced.
            for (int i = 0; i < pendingUrls.size(); i++) {
                String urlString = (String) pendingUrls.get(i);
                if (urlString.equals(url)) {
                    pendingUrls.remove(i);
                    break;
                }
            }
        }
        return status;
    }

    @Override
    public void interrupt() {
        // Interrupts this thread and each worker, then clears threads so the polling loop in
        // download breaks on its next pass.
        super.interrupt();
        if (threads != null) {
            for (int i = 0, len = threads.length; i < len; i++) {
                threads[i].interrupt();
            }
            threads = null;
        }
    }

    @Override
    public void run() {
        int status = runDownload();
        // Result messages, and the last activeTasks removal, happen only when both progress and
        // handler are set.
        if (progress != null && handler != null) {
            if (status == 2) {
                // Status 2 becomes arg1 103, with only the url in the Bundle.
                Message msg = handler.obtainMessage(47, 103, 0, progress);
                Bundle bundle = new Bundle();
                bundle.putString("url", this.fileUrl);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (status == 1) {
                if (imageView != null) {
                    String imgKey = "";
                    // The image key is the url with its last extension replaced by ".jpg":
                    // "a/b.mp4" gives "a/b.jpg". With no dot, or a dot at index 0, the key stays
                    // empty.
                    int splitChar = url.lastIndexOf(".");
                    if (splitChar > 0) {
                        imgKey = url.substring(0, splitChar) + ".jpg";
                    }
                    String fName = MediaFileUtils.buildFileName(fileUrl);
                    // A value of 1 leads to a what-16 message carrying imageView.
                    int value = MediaFileUtils.checkImageInDir(fName, savePath);
                    if (value == 1) {
                        Message msg = handler.obtainMessage(16, 10, 0, imageView);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", imgKey);
                        msg.setData(bundle);
                        // savePath and fName are joined with no separator added.
                        String text = savePath + fName;
                        Bitmap bm = null;
                        bm = BitmapUtils.decodeFileScaled(text, AppState.screenWidth, AppState.screenWidth);
                        if (bm != null) {
                            // The bitmap is cached under imgKey before the message is sent, so the
                            // receiver can look it up.
                            ImageCache.bitmapCache.put(imgKey, bm);
                        }
                        handler.sendMessage(msg);
                    }
                }
                // Success is sent as arg1 101 with a localized message.
                Message msg = handler.obtainMessage(47, 101, 0, progress);
                Bundle bundle = new Bundle();
                bundle.putString("url", this.fileUrl);
                bundle.putString("progress", DateTimeUtils.getCurrentContext().getString(R.string.download_success));
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                // Any status other than 1 or 2 is sent as arg1 102 with a localized retry message.
                Message msg = handler.obtainMessage(47, 102, 0, progress);
                Bundle bundle = new Bundle();
                bundle.putString("url", this.fileUrl);
                bundle.putString("progress", DateTimeUtils.getCurrentContext().getString(R.string.download_failure_redone_later_please));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
            activeTasks.remove(url);
        }
    }
}
