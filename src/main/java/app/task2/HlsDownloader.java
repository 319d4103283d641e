/*
 * Downloads an HLS stream into one local file. The playlist is fetched, or read from its cached
 * copy, and segment names are pulled from it. Each segment is downloaded into saveDir on one
 * thread or split across threadCount threads. When every range succeeds, the segments are joined
 * in index order. download() drives that sequence, and the shared state field collects the outcome
 * (1 success, 0 connection failure, 2 unusable link) from every step and thread. sizeDone and
 * bytesRead accumulate across all transfers and feed the progress messages sent through the
 * handler.
 */
package app.task2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;

import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// HLS (m3u8) 下载器 - 下载m3u8播放列表+ts分片并合并成完整文件
public class HlsDownloader {
    private String playlistUrl; // m3u8 播放列表的网络地址
    private String saveDir; // 保存目录，同时也是合并后文件的路径
    public Handler handler;
    String taskId;
    public DownLoadVideoProgress progressInfo;
    private String baseUrl; // m3u8 文件所在的目录URL
    private String fileName; // m3u8 文件名
    private String dirPath;
    /**
     * Bytes of files on disk (playlist and finished segments), including segments skipped because
     * they already existed; reported as the size in progress messages.
     */
    public int sizeDone = 0;
    /**
     * Bytes actually received over the network; only computeSpeed reads it, so segments skipped
     * from disk do not count toward the speed.
     */
    public long bytesRead;
    private int threadCount = 2; // 下载线程数
    private final AtomicInteger rangesRunning = new AtomicInteger(); // 正在运行的下载线程数
    /**
     * Result shared by all ranges: it stays 1 until a step reports 0 or 2, and download() resets
     * it to 1 before the segment phase.
     */
    public int state = 1;

    // 构造方法 - 参数分别为：m3u8网络地址、保存路径、进度Handler、进度模型对象、任务ID
    public HlsDownloader(String playlistUrl, String saveDir, Handler handler, DownLoadVideoProgress progressInfo, String taskId) {
        this.playlistUrl = playlistUrl;
        this.saveDir = saveDir;
        this.handler = handler;
        this.progressInfo = progressInfo;
        this.taskId = taskId;
        String temp = playlistUrl;
        // 如果URL带有参数，截掉?后面部分
        if (playlistUrl.indexOf("?") > 0) {
            temp = this.playlistUrl.substring(0, this.playlistUrl.indexOf("?"));
        }
        // 从URL中拆分出基础目录和文件名
        int index = temp.lastIndexOf("/") + 1;
        baseUrl = this.playlistUrl.substring(0, index);
        fileName = this.playlistUrl.substring(index);

        // 创建保存目录
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 基础目录路径
        dirPath = saveDir + File.separator;
    }

    // 内部线程类 - 多线程下载HLS分片
    class SegmentThread extends Thread {
        private List segments; // 分片URL列表
        private int startIndex; // 起始下标
        private int endIndex; // 结束下标
        private HashMap resultMap; // 下载结果映射 下标 : 本地路径

        public SegmentThread(List segments, int i, int j, HashMap resultMap) {
            this.segments = segments;
            this.startIndex = i;
            this.endIndex = j;
            this.resultMap = resultMap;
        }

        @Override
        public void run() {
            try {
                downloadRange(segments, startIndex, endIndex, resultMap);
            } finally {
                // Decremented in finally so the polling loop in download() ends even when a range
                // throws.
                rangesRunning.decrementAndGet();
            }
        }
    }

    /**
     * 下载单个文件
     * @param locationUrl 远端文件URL
     * @param savePath 本地保存路径
     * @return 1:成功 0:连接失败 2:4xx 等无效链接
     * @throws IOException
     */
    private int downloadFile(String locationUrl, String savePath) throws IOException {
        // 如果本地文件已存在，跳过下载
        if (MediaFileUtils.isValidPath(savePath)) {
            // An existing final file counts as done, so a restarted task does not fetch finished
            // segments again.
            sizeDone += MediaFileUtils.getPathSize(savePath);
            return 1;
        }
        // 使用临时文件名（.download后缀），下载完成后再重命名
        String temp = savePath + ".download";
        // A leftover .download file is a partial copy from an interrupted run and is discarded
        // before starting over.
        if (MediaFileUtils.isValidPath(temp)) {
            MediaFileUtils.deleteFile(temp);
        }

        // 打开HTTP连接并开始下载
        HttpURLConnection connection = HttpConnections.openConnection(locationUrl, "GET");
        // A null connection returns 0, which downloadRange records as a connection failure.
        if (connection == null) {
            return 0;
        }

        // Only 4xx counts as a dead link (return 2). Other error codes fall through to
        // getInputStream, which HttpURLConnection makes throw for status 400 and above, and
        // downloadRange turns that exception into 0.
        int code = connection.getResponseCode();
        // 如果返回错误，标记该任务无法下载
        if (code >= 400 && code < 500) {
            DownloadVideoDb.disableDownload(playlistUrl);
            connection.disconnect();
            return 2;
        }

        // 读取响应内容写入文件
        InputStream input = null;
        FileOutputStream fos = null;
        // Data goes to the .download name first, so an aborted transfer never leaves a file that
        // the existence check at the top would accept.
        try {
            input = connection.getInputStream();
            fos = new FileOutputStream(temp);
            byte[] fullData = new byte[1204];
            int i = 0;
            while ((i = input.read(fullData)) != -1) {
                fos.write(fullData, 0, i);
                // 累计读取字节数
                bytesRead += i;
            }
        } finally {
            // Nested finally blocks close the file, the input and the connection each in turn,
            // even if an earlier close throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        }
        // 下载完成后重命名为正式文件
        MediaFileUtils.renameFile(temp, savePath);
        // 更新已完成大小
        sizeDone += MediaFileUtils.getPathSize(savePath);
        return 1;
    }

    private long lastBytes = 0;     // 上次计算速度时的累计字节数
    private long lastTime = 0;      // 上次计算速度时的时间戳
    private String speedText = "0KB/s";  // 当前速度显示文本

    // 计算下载速度，每2秒更新一次，避免频繁刷新
    private String computeSpeed() {
        long currentTime = System.currentTimeMillis();
        // 距离上次计算不足2秒，直接返回上次结果
        if (currentTime - lastTime < 2000) {
            return speedText;
        }
        // 速度 = (当前累计字节 - 上次累计字节) * 1000 / 时间差(ms) = bytes/s
        long speed = (bytesRead - lastBytes) * 1000 / (currentTime - lastTime);
        lastTime = currentTime;
        lastBytes = bytesRead;
        speedText = FormatUtils.formatByteSize(speed + "", "0KB") + "/s";
        return speedText;
    }

    // 发送下载进度更新
    private void sendProgress(int count) {
        // 未设置handler或进度对象则跳过
        if (handler == null || progressInfo == null) {
            return;
        }
        String sizeDoneStr = FormatUtils.formatByteSize(sizeDone + "", "");
        // 创建Message，what=47，arg1=当前下载进度百分比
        Message msg = handler.obtainMessage(47, count, 0, progressInfo);
        Bundle b = new Bundle();
        // The task id and saveDir in the bundle tell the receiver which download this update
        // belongs to.
        b.putString("msg_id", taskId);
        b.putString("url", saveDir);
        b.putString("progress", count + "%");
        b.putString("progress_size", sizeDoneStr);
        b.putString("speed", computeSpeed());
        msg.setData(b);
        handler.sendMessage(msg);
    }

    // 从m3u8播放列表内容中解析出所有ts分片文件名
    // 正则匹配每行中以"ts"结尾的部分
    public List parseSegments(String html) {
        // The dot does not match line breaks, so each match stays within one line and runs
        // greedily to the last "ts" on that line; lines without "ts" give no match.
        Pattern pattern = Pattern.compile(".*ts");
        Matcher m = pattern.matcher(html);
        List list = new ArrayList();

        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    /**
     * 合并所有下载的分片文件为一个文件（保存到saveDir）
     * @param stats 结果映射：分片下标 -> 本地ts文件路径
     * @return 1:合并成功 2:没有分片
     * @throws IOException
     */
    public int mergeSegments(HashMap stats) throws IOException {
        // 没有分片结果，无法合并
        if (stats.isEmpty()) {
            return 2;
        }
        // 先写到临时文件，完成后重命名
        String temp = saveDir + ".download";
        FileOutputStream fos = new FileOutputStream(new File(temp));
        try {
            // 按顺序遍历每个分片，顺序写入合并文件
            byte[] fullData = new byte[1024];
            // Keys are Integer indexes put by downloadRange, so get(i) with an autoboxed int finds
            // them. Counting 0 to size-1 writes segments in playlist order.
            for (int i = 0; i < stats.size(); i++) {
                String path = (String) stats.get(i);
                File sourceFile = new File(path);
                // Segment files that are missing are skipped instead of failing the merge.
                if (sourceFile.exists()) {
                    // 逐片读取并写入合并文件，read返回-1表示读完
                    FileInputStream fis = new FileInputStream(sourceFile);
                    try {
                        int bytesRead = 0;
                        while ((bytesRead = fis.read(fullData)) != -1) {
                            fos.write(fullData, 0, bytesRead);
                        }
                    } finally {
                        fis.close();
                    }
                }
            }
        } finally {
            fos.close();
        }
        // 更新下载大小到数据库
        DownloadVideoDb.updateDownloadSize(MediaFileUtils.getPathSize(temp), playlistUrl);
        // 删除旧的saveDir文件（如果有），然后将合并后的临时文件重命名为saveDir
        MediaFileUtils.deleteFileOrDir(saveDir);
        // saveDir was the directory holding the segments, so it is removed first and the merged
        // file takes over that path. That path is what the isNonEmptyFile check in download()
        // looks at on a later call.
        MediaFileUtils.renameFile(temp, saveDir);
        return 1;
    }

    /**
     * 下载指定范围的分片 [startIndex, endIndex)
     * @param segments 分片列表
     * @param startIndex 起始下标
     * @param endIndex 结束下标（不含）
     * @param resultMap 下载结果映射 下标 : 本地路径
     */
    public void downloadRange(List segments, int startIndex, int endIndex, HashMap resultMap) {
        int count = segments.size();

        int re = 1;
        // Bounded by both endIndex and the list size, so a range end past the list stops at the
        // last segment.
        for (int i = startIndex; i < count && i < endIndex; i++) {
            // 当前分片URL
            String target = (String) segments.get(i);
            String url = target;
            // An absolute http(s) address is fetched as given and saved under its last path
            // component. Anything else is relative to the playlist's directory: "seg/1.ts" is
            // fetched from baseUrl + "seg/1.ts" and stored as saveDir/seg/1.ts.
            String lowerCaseUrl = target.toLowerCase();
            // 如果是完整URL（https:// 或 http://）
            if (target.indexOf("/") > 0 && (lowerCaseUrl.startsWith("https:") || lowerCaseUrl.startsWith("http:"))) {
                // 截取文件名
                target = target.substring(target.lastIndexOf("/") + 1);
            } else {
                // 相对路径，拼接baseUrl
                url = baseUrl + target;
            }

            String path = segmentPath(target);
            // Parent folders are created because relative names may contain subdirectories.
            new File(path).getParentFile().mkdirs();
            // 记录下载路径
            synchronized (resultMap) {
                // The path is recorded before the download runs, so a failed segment still has an
                // entry, but merging only happens while state stays 1. The lock is needed because
                // parallel ranges share this HashMap.
                resultMap.put(i, path);
            }
            try {
                // 每下载成功一个分片发送一次进度和速度更新
                if ((re = downloadFile(url, path)) == 1) {
                    // Dividing by count+1 keeps the value below 100 here: index 4 of 9 segments
                    // gives 400/10 = 40.
                    sendProgress(i * 100 / (count + 1));
                    Log.e("HlsDown", "成功：" + (i + 1) + "/" + segments.size());
                }
            } catch (Exception e) {
                Log.e("HlsDown", "失败：" + (i + 1) + "/" + segments.size());
                re = 0;
                // The first failure stops this range. state keeps a failure result from any
                // range.
                break;
            }
            // A result of 2 (dead link) also ends this range; other ranges keep running.
            if (re != 1) {
                break;
            }
        }
        if (re != 1) {
            // Only failures are written, so a range that succeeds cannot turn another range's
            // failure back into 1.
            state = re;
        }
    }

    // 分片的本地保存路径，超出保存目录时只取文件名部分
    private String segmentPath(String name) {
        try {
            // Canonical paths resolve "..", so "../x.ts" lands outside saveDir and falls back to
            // "x.ts", while "sub/x.ts" keeps its subfolder.
            String base = new File(saveDir).getCanonicalPath() + File.separator;
            if (new File(dirPath + name).getCanonicalPath().startsWith(base)) {
                return dirPath + name;
            }
        } catch (IOException e) {
        }
        // Also reached when resolving the canonical path throws.
        return dirPath + name.substring(name.lastIndexOf("/") + 1);
    }

    /**
     * 多线程并行下载所有分片
     * 将分片列表平均分配给threadCount个线程并发下载
     */
    public void downloadParallel(List segments, HashMap resultMap) {
        int count = segments.size();
        // 每个线程负责的分片数量（向上取整，保证全部覆盖）
        int countPer = (count + threadCount - 1) / threadCount;
        // Zero only for an empty list, in which case the loop below starts no thread.
        if (countPer == 0) {
            countPer = count;
        }

        for (int i = 0; i < count;) {
            int j = i + countPer;
            // 最后一个线程下载范围到末尾
            if (j >= count) {
                j = count;
            }
            // 创建下载线程
            SegmentThread thread = new SegmentThread(segments, i, j, resultMap);
            // Incremented before start, so the counter is already positive when download() begins
            // polling, even if no thread has run yet.
            rangesRunning.incrementAndGet();
            thread.start();
            i += countPer;
        }
    }

    /**
     * 下载HLS的核心方法（自动判断单线程/多线程）
     * @param threadLoad 是否使用多线程：true=多线程，false=单线程
     * @return 1:成功 0:失败 2:无法下载
     */
    public int download(boolean threadLoad) throws IOException, InterruptedException {
        // 如果目标文件已存在且有效，直接返回成功
        if (MediaFileUtils.isNonEmptyFile(saveDir)) {
            // A non-empty file at saveDir is taken as an earlier finished merge, so no network
            // work is done.
            return 1;
        }
        // 第1步：获取m3u8播放列表内容
        String html = fetchPlaylist();
        if (html == null || html.length() == 0) {
            // fetchPlaylist may already have set 0 or 2. Only when it left 1, as with an empty
            // body, does the result become 2.
            state = state == 1 ? 2 : state;
            return state;
        }

        // 第2步：从播放列表中解析所有ts分片地址
        List segments = parseSegments(html);
        if (segments == null || segments.size() == 0) {
            // An empty segment list returns 2 without touching state.
            return 2;
        }
        // 下载结果映射：分片下标 -> 本地路径
        HashMap resultMap = new HashMap();
        // Reset after the playlist step so a failure from an earlier run does not stop this one.
        state = 1;

        // 第3步：根据threadLoad参数选择单线程或多线程下载
        if (threadLoad) {
            downloadParallel(segments, resultMap);
            // The poll ends once every download thread has finished, checked every 3 seconds.
            while (rangesRunning.get() > 0) {
                Thread.sleep(3000);
            }
        } else
            downloadRange(segments, 0, segments.size(), resultMap);

        // 如果下载时发现404等无效链接，标记为不可下载
        if (state == 2) {
            DownloadVideoDb.disableDownload(playlistUrl);
        }
        // 第4步：如果全部下载成功，合并所有分片为一个完整文件
        if (state == 1) {
            // The merge result, 2 for an empty map, is not used; the caller gets state.
            mergeSegments(resultMap);
        }

        return state;
    }

    // 获取m3u8播放列表内容（优先使用本地文件，无则网络下载）
    public String fetchPlaylist() throws IOException {
        File file;
        InputStream is = null;
        // fileName keeps any query string, so the cached copy is named after the whole last URL
        // component.
        String path = dirPath + fileName;
        // 临时文件路径
        String tmpPath = path + ".download";

        InputStreamReader reader = null;
        HttpURLConnection connection = null;
        file = new File(path);
        // A cached playlist is read instead of fetched, so a restarted task sees the same segment
        // list.
        if (file.isFile() && file.exists()) {
            reader = new FileReader(file);
        } else {
            // 本地不存在，从网络获取
            connection = HttpConnections.openConnection(playlistUrl, "GET");
            if (connection == null) {
                // state is set as well as returning null, so download() can tell a connection
                // failure (0) from a dead link (2).
                state = 0;
                return null;
            }

            int code = connection.getResponseCode();
            // 如果返回404等错误，标记不可下载
            if (code >= 400 && code < 500) {
                DownloadVideoDb.disableDownload(playlistUrl);
                connection.disconnect();
                state = 2;
                return null;
            }
            is = connection.getInputStream();
            reader = new InputStreamReader(is);
        }

        // 逐行读取播放列表内容
        BufferedReader br = new BufferedReader(reader);
        String line = null;
        String html = "";
        while ((line = br.readLine()) != null) {
            // Lines are joined with "\n", which keeps each pattern match inside one playlist line.
            html += line + "\n";
        }
        br.close();
        reader.close();

        if (is != null) {
            is.close();
        }
        // 如果是从网络获取的，将内容保存到本地缓存
        if (connection != null) {
            connection.disconnect();
            if (html.length() > 0) {
                // Written under tmpPath and then renamed, so a partial write never becomes the
                // cache read by the branch above.
                FileOutputStream fos = new FileOutputStream(tmpPath);
                fos.write(html.getBytes());
                fos.flush();
                fos.close();
                MediaFileUtils.renameFile(tmpPath, path);
            }
        }
        // Counted for both cached and fetched playlists, so the reported size includes the
        // playlist file.
        sizeDone += MediaFileUtils.getPathSize(path);
        return html;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
