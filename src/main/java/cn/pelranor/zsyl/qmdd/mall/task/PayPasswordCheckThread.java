package cn.pelranor.zsyl.qmdd.mall.task;

import android.os.Handler;

import app.api.PersonalApi;

/**
 * Checks the (already encoded) pay password off the main thread; PersonalApi.checkPayPass
 * answers on the handler with the server's error code in arg1.
 */
public class PayPasswordCheckThread extends Thread {
    private final String password;
    private final Handler handler;
    private final int what;

    public PayPasswordCheckThread(String password, Handler handler, int what) {
        this.password = password;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        PersonalApi.checkPayPass(password, handler, what);
    }
}
