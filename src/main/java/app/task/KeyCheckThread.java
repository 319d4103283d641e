/*
 * Runs PersonalApi.helpFriendGetPassword with the key on a background thread, passing the handler
 * along, and sends message 0 to the handler only when that call returns true.
 */
package app.task;

import android.os.Handler;

import app.api.PersonalApi;

/**
 * 用 key 向服务器发出请求，成功时向 handler 发送消息 0
 */
public class KeyCheckThread extends Thread {

    String key;
    Handler handler;

    public KeyCheckThread(String key, Handler hand) {
        this.key = key;
        this.handler = hand;
    }

    @Override
    public void run() {
        if (PersonalApi.helpFriendGetPassword(key, handler))
            handler.sendMessage(handler.obtainMessage(0));
    }

}
