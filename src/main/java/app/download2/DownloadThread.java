/*
 * Downloads one byte range of a URL into a shared target file on its own thread, so several
 * instances can fill different parts of the same file. run opens a GET connection and asks for the
 * inclusive range startOffset..endOffset. It then seeks the file to startOffset and copies reads
 * of up to 1024 bytes until the range is passed, the stream ends or the thread is interrupted. The
 * static downloadState is shared by every instance: 1 reads, and any other value makes the loop
 * spin without reading until the value changes or the thread is interrupted. getDownloaded and
 * isFinished expose this thread's progress.
 */
package app.download2;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import app.text.HttpConnections;

/**
 * 线程类
 */
public class DownloadThread extends Thread {
    // 下载状态：为1时读取数据，其他值时不读取
    public static int downloadState = 1;
    // 目前下载开始位置
    private long startOffset;
    // 当前线程下载位置
    private long currentOffset;
    // 当前线程下载结束位置
    private long endOffset;
    // 当前线程下载了多少数据
    private long downloaded = 0;
    // 下载URL地址
    private String url;
    // 保存文件
    private File targetFile;
    // 判断当前线程是否下载完毕
    private boolean finished = false;

    /**
     * 初始化下载线程
     */
    public DownloadThread(String url, File targetFile, long startOffset,
            long endOffset) {
        this.url = url;
        this.targetFile = targetFile;
        this.startOffset = startOffset;
        // currentOffset advances from startOffset as bytes are written, and the loop compares it
        // with the inclusive endOffset.
        this.currentOffset = startOffset;
        this.endOffset = endOffset;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void run() {
        URLConnection cn = null;
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[1024]; // 缓存
        try {
            cn = HttpConnections.openConnection(url, "GET");
            if (cn != null) {

                cn.setAllowUserInteraction(true);
                // 设置断点位置
                cn.setRequestProperty("Range", "bytes=" + startOffset + "-"
                        + endOffset);

                // Mode rw creates the file if it is absent and does not truncate it, so regions
                // written by other threads stay intact; the seek places this thread's writes at
                // its own offset.
                fos = new RandomAccessFile(targetFile, "rw");
                // 设置开始写文件的位置
                fos.seek(startOffset);
                bis = new BufferedInputStream(cn.getInputStream());

                // 判断下载位置以及线程是否被中断
                while (currentOffset <= endOffset && !isInterrupted()) {
                    if (downloadState == 2) {
                        // 状态为2时不读取，继续等待
                        continue;
                    }
                    if (downloadState == 1) {
                        // 状态为1时读取数据
                        int tmp = bis.read(buf, 0, 1024);
                        if (tmp > 0) {
                            fos.write(buf, 0, tmp);
                            currentOffset += tmp;
                            // The range is inclusive. With endOffset 1500 and currentOffset 1024
                            // before a 1024-byte read, currentOffset becomes 2048 and downloaded
                            // grows by 1024 - 548 + 1 = 477, which is bytes 1024..1500.
                            if (currentOffset > endOffset) {
                                // 超出结束位置时只计入区间内的数据
                                downloaded += tmp
                                        - (currentOffset - endOffset) + 1;
                            } else {
                                downloaded += tmp; // 当前线程下载进度
                            }
                        } else {
                            // A read of -1 (or 0) means the server sent nothing more, so the loop
                            // ends and the thread is marked finished.
                            break;
                        }
                    }
                }
                // 下载结束
                finished = true;
                bis.close();
                fos.close();
            }
        } catch (InterruptedIOException ie) {
            // 线程被中断，不做处理
        } catch (IOException ie) {
            // InterruptedIOException is a subclass of IOException and is caught before this
            // handler, so only other I/O errors are logged.
            Log.d(getName() + "Error:", "Error:"
                    + ie.getMessage());
        } finally {
            // finished is also set here, so a failed connection, an I/O error or an interruption
            // still reports the thread as done.
            finished = true;
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
