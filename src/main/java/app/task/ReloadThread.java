/*
 * Clears AppState.dataLoaded, fetches beans again for the current user id, then sends message 35
 * to the handler. The no-argument constructor leaves the handler null, so no message is sent in
 * that case.
 */
package app.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ImServerApi;

/**
 * 重新加载数据线程，完成后向 handler 发送消息 35
 *
 */
public class ReloadThread extends Thread  {

    private Handler handler;

    public ReloadThread(Handler handler) {
        this.handler = handler;
    }

    public ReloadThread() {
    }

    @Override
    public void run() {
        AppState.dataLoaded = false;
        ImServerApi.fetchBeans(AppState.userId);
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(35));
    }

}
