/*
 * Saves the file behind a URL into a directory on a background thread and posts the resulting path
 * back through a Handler.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import app.image.ImageCache;
import app.text.FileCopyUtil;
import app.text.MediaFileUtils;

/** 把 url 对应的文件保存到 dir+文件名 的异步任务 */
public class FileDownloader extends Thread {
    Handler handler;
    int what;
    String dir, url;

    public FileDownloader(String dir, String url, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.dir = dir;
        this.url = url;
    }

    @Override
    public void run() {
        // arg1 starts at 3 and becomes 1 only on success, when obj is also set to the saved path;
        // arg2 is fixed at 1.
        Message msg = handler.obtainMessage(what, 3, 1);
        ImageCache.cancelRequest(dir);
        // Plain string concatenation, so dir must already end with a path separator.
        String path = dir + MediaFileUtils.buildFileName(url);
        // 文件已存在：直接标成功；否则尝试从源路径拷过去
        boolean exists = MediaFileUtils.isValidPath(path);
        if (!exists) {
            exists = FileCopyUtil.copyFile(url, path);
        }
        if (exists) {
            msg.arg1 = 1;
            msg.obj = path;
        }
        handler.sendMessage(msg);
    }
}
