/*
 * Runs one of two PersonalApi calls on a worker thread, chosen by the constructor used. With a key
 * it calls checkPayPass; without one it calls checkSetPayPass. Each call receives the handler and
 * value passed in.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.PersonalApi;

public class MallCollectTask extends Thread {

    String key;
    int mode;
    Handler h;
    int value;

    public MallCollectTask(String key, Handler h, int value) {
        this.key = key;
        mode = 1;
        this.h = h;
        this.value = value;
    }

    public MallCollectTask(Handler h, int value) {
        mode = 0;
        this.h = h;
        this.value = value;
    }

    @Override
    public void run() {
        if(mode == 1)
            PersonalApi.checkPayPass(key, h, value);
        else
            PersonalApi.checkSetPayPass(h, value);
    }
}
