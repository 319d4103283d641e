/*
 * Runs in the background to load the album list for dataId through MediaLoader and post it as the
 * obj of a message with the given what code; with a null handler the list is loaded and dropped.
 */
package app.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;

import java.util.ArrayList;

/**
 * 加载缓存列表
 */
public class CachedListLoader extends Thread {
    private Handler handler;
    private int dataId;
    int what;

    public CachedListLoader(int dataId, Handler handler, int whatData) {
        this.dataId = dataId;
        this.handler = handler;
        this.what = whatData;
    }
    public static void reset() {
    }
    @Override
    public void run() {
        ArrayList list =
                MediaLoader.loadAlbums(QmddApplication.context, dataId);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, list));
        }
    }
}
